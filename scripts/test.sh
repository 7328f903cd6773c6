#!/usr/bin/env bash
# Builds the app and runs the tests against the local backend, which it starts and stops.
set -u
cd "$(dirname "${BASH_SOURCE[0]}")/.."
bash backend/backend.sh start || exit 1
trap 'bash backend/backend.sh stop' EXIT
mvn -B test
