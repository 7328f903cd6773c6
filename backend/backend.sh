#!/usr/bin/env bash
# Local Parse Server on a private PostgreSQL cluster; files and logs go to backend/run.
#   backend.sh install   apt packages (when missing) and npm ci
#   backend.sh start     PostgreSQL + parse-server, waits until healthy (no-op when running)
#   backend.sh stop      parse-server (by pid file), then PostgreSQL
#   backend.sh reset     stop, then delete backend/run
set -euo pipefail
DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
RUN="$DIR/run"
PGBIN=/usr/lib/postgresql/15/bin
# The cluster lives in the postgres user's home, which it can reach wherever this checkout is.
PGDATA="/var/lib/postgresql/hundredin1-$(echo "$DIR" | md5sum | cut -c1-8)"
PGPORT="${PGPORT:-5432}"
export PGPORT
PID="$RUN/parse-server.pid"
as_pg() { (cd / && runuser -u postgres -- "$@"); }
sql() { as_pg "$PGBIN/psql" -h "$PGDATA" -p "$PGPORT" -U postgres -d postgres -XAtq -c "$1"; }

deps() {
    if ! dpkg -s postgresql >/dev/null 2>&1; then
        apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y postgresql
    fi
    (cd "$DIR" && npm ci --no-audit --no-fund)
}

start() {
    if [ -s "$PID" ] && kill -0 "$(cat "$PID")" 2>/dev/null; then echo "backend already running"; return; fi
    mkdir -p "$RUN"
    if [ ! -s "$PGDATA/PG_VERSION" ]; then
        install -d -o postgres -g postgres -m 0700 "$PGDATA"
        as_pg "$PGBIN/initdb" -D "$PGDATA" -U postgres -E UTF8 --auth-local=peer --auth-host=scram-sha-256 >/dev/null
    fi
    if ! as_pg "$PGBIN/pg_ctl" -D "$PGDATA" status >/dev/null 2>&1; then
        # Debian's package may have started its own "main" cluster on this port.
        pg_lsclusters -h 2>/dev/null | while read -r ver name port status _; do
            if [ "$port" = "$PGPORT" ] && [ "$status" = online ]; then pg_ctlcluster "$ver" "$name" stop; fi
        done
        as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -l "$PGDATA/postgres.log" -w \
            -o "-c listen_addresses=127.0.0.1 -p $PGPORT -k $PGDATA" start >/dev/null
    fi
    [ "$(sql "SELECT 1 FROM pg_roles WHERE rolname='parse'")" = 1 ] || sql "CREATE ROLE parse LOGIN PASSWORD 'parse'"
    [ "$(sql "SELECT 1 FROM pg_database WHERE datname='parse'")" = 1 ] || sql "CREATE DATABASE parse OWNER parse"
    (cd "$DIR" && exec node index.js >"$RUN/parse-server.log" 2>&1) &
    echo $! >"$PID"
    for _ in $(seq 120); do
        # index.js says it is ready once the app's columns exist.
        if grep -q '^parse-server ready' "$RUN/parse-server.log"; then echo "backend up"; return; fi
        kill -0 "$(cat "$PID")" 2>/dev/null || break
        sleep 0.5
    done
    echo "parse-server did not start; see $RUN/parse-server.log" >&2; tail -20 "$RUN/parse-server.log" >&2; exit 1
}

stop() {
    if [ -s "$PID" ]; then
        local pid; pid=$(cat "$PID")
        kill "$pid" 2>/dev/null || true
        for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
        rm -f "$PID"
    fi
    if [ -s "$PGDATA/postmaster.pid" ]; then as_pg "$PGBIN/pg_ctl" -D "$PGDATA" -m fast -w stop >/dev/null; fi
}

case "${1:-}" in
    install) deps ;;
    start) start ;;
    stop) stop ;;
    reset) stop; rm -rf "$RUN" "$PGDATA" ;;
    *) sed -n 2,6p "$0"; exit 2 ;;
esac
