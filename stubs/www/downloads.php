Stand-in download counter reply (served for /downloads.php?...); the program ignores the body.
