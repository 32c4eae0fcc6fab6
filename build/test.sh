#!/bin/bash
# Builds the app and runs all its tests. Maven first fetches what the build and the test runner
# need; the tests then run with the loopback network alone (a network namespace of their own, where
# the machine allows one), so the server stand-in's port is theirs and no library reaches outside.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B test -Dtest=DateUtilsTest -Dsurefire.failIfNoSpecifiedTests=false
if unshare -n true 2> /dev/null; then
  unshare -n sh -c 'ip link set lo up && mvn -B -o test'
else
  mvn -B -o test
fi
