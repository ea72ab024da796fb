#!/bin/sh
# Stand-in browser: records the URL it is asked to open, one line each, instead of opening it.
# Used as BROWSER=<absolute path>/stubs/record-url.sh (xdg-open hands it the URL); the file is
# $RECORD_URL_FILE, default ${TMPDIR:-/tmp}/record-url.log.
printf '%s\n' "$1" >> "${RECORD_URL_FILE:-${TMPDIR:-/tmp}/record-url.log}"
