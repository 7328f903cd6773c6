#!/usr/bin/env bash
# Starts the app under Robolectric against the local backend (which it starts and stops): the
# launcher activity, then MainActivity; prints the texts on the screen and the screenshot's path.
set -u
cd "$(dirname "${BASH_SOURCE[0]}")/.."
bash backend/backend.sh start || exit 1
trap 'bash backend/backend.sh stop' EXIT
mvn -B -q test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
