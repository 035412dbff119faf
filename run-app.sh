#!/bin/sh
# The start: builds, starts the backend stand-in (stubs/server) on 127.0.0.1, points the app at it (backend.url) and
# launches the manifest's LAUNCHER activity under Robolectric; prints the visible texts and saves
# target/screenshots/start.png. Extra arguments go to Maven (e.g. -o).
set -e
cd "$(dirname "$0")"
mvn -B -Dstyle.color=never "$@" test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
    | grep -E '^\[(launch|server|screen|visible|screenshot|host)\]|Tests run:|BUILD|ERROR|Exception'
