#!/usr/bin/env bash
# The README's start: serves the stand-in club server (stubs/club-server) on 127.0.0.1:8765, then
# runs the app in its host, Robolectric (start/AppStart.java), after building it.
set -euo pipefail
cd "$(dirname "$0")"
python3 stubs/club-server/serve.py &
server=$!
trap 'kill $server' EXIT
sleep 1
mvn -q -Pstart test -Dsteps="$*"
