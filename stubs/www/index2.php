Stand-in quick-registration reply (served for /index2.php?..., whatever is asked): it always refuses.
ERROR: The test server refuses every registration.
