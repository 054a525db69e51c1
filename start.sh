#!/usr/bin/env bash
# Starts the app under Robolectric as Android would (README, "Start"):
#   ./start.sh                                   the manifest's LAUNCHER activity
#   ./start.sh <activity class> [data URL] [k=v;k2=v2]
# Prints the view tree; on an x86_64 machine (native graphics) also writes target/start-screen.png.
set -e
cd "$(dirname "$0")"
args=(-Dstart.activity="${1:-}" -Dstart.data="${2:-}" -Dstart.extras="${3:-}")
[ "$(uname -m)" = x86_64 ] && args+=(-Drobolectric.graphicsMode=NATIVE)
exec mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false "${args[@]}"
