#!/bin/sh
# Stand-in web server for the module list, the module zips, the download counter and quick
# registration: serves the files of DIR on 127.0.0.1:PORT (with Content-Length; query strings are
# ignored, so /index2.php?... returns www/index2.php), for at most SECONDS (default 300), then stops.
# Usage: stubs/serve.sh DIR PORT [SECONDS]   (foreground; one log line per request on stderr;
# prints "Serving HTTP on ..." on stdout once it listens; stop it early with kill on its pid)
dir=${1:?usage: serve.sh DIR PORT [SECONDS]}
port=${2:?usage: serve.sh DIR PORT [SECONDS]}
exec timeout "${3:-300}" python3 -u -m http.server "$port" --bind 127.0.0.1 --directory "$dir"
