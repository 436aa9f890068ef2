#!/usr/bin/env bash
# Starts the program under Robolectric against the server stand-in (see README): prints the screen's
# texts and saves a screenshot to target/start/screen.png.
cd "$(dirname "$0")/.." && mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
