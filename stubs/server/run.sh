#!/usr/bin/env bash
# Starts / stops the servers the app talks to, on loopback: the real Parse Server (npm parse-server on PostgreSQL 15,
# port 1337, /parse) and storefront.js, the stand-in of the Shopify Storefront API and the REST integrations (port 4000).
# Usage: run.sh start|stop   (installs PostgreSQL and the npm packages when missing; logs in .run/)
set -euo pipefail
cd "$(dirname "$0")"
RUN=.run

alive() { [ -f "$RUN/$1.pid" ] && kill -0 "$(cat "$RUN/$1.pid")" 2>/dev/null; }

wait_for() { # name, command: up to 90 s
  for _ in $(seq 180); do eval "$2" >/dev/null 2>&1 && return 0; sleep 0.5; done
  echo "$1 did not answer; see $RUN/" >&2; return 1
}

launch() { # name, command...
  local name=$1; shift
  alive "$name" && return 0
  nohup "$@" >"$RUN/$name.log" 2>&1 &
  echo $! >"$RUN/$name.pid"
}

start() {
  mkdir -p "$RUN"
  if [ ! -x /usr/lib/postgresql/15/bin/postgres ]; then
    export DEBIAN_FRONTEND=noninteractive
    apt-get install -y postgresql || { apt-get update && apt-get install -y postgresql; }
  fi
  [ -f node_modules/.package-lock.json ] || npm ci --no-audit --no-fund
  pg_ctlcluster 15 main status >/dev/null 2>&1 || pg_ctlcluster 15 main start
  wait_for PostgreSQL "pg_isready -q -h 127.0.0.1 -p 5432"
  psql_() { su postgres -c "psql -qtAc \"$1\""; }
  [ "$(psql_ "SELECT 1 FROM pg_roles WHERE rolname='parse'")" = 1 ] || psql_ "CREATE ROLE parse LOGIN PASSWORD 'parsepw'"
  [ "$(psql_ "SELECT 1 FROM pg_database WHERE datname='parsedb'")" = 1 ] || psql_ "CREATE DATABASE parsedb OWNER parse"
  launch parse env PARSE_SERVER_LOGS_FOLDER=$RUN/logs node node_modules/parse-server/bin/parse-server parse-config.js
  launch storefront node storefront.js
  wait_for "Parse Server" "curl -sf http://127.0.0.1:1337/parse/health"
  wait_for "Storefront stand-in" "curl -sf -H 'Content-Type: application/json' -d '{\"query\":\"{shop{name}}\"}' http://127.0.0.1:4000/api/graphql"
  node seed.js
  echo "Parse: http://localhost:1337/parse/  Storefront: http://localhost:4000/api/graphql"
}

stop() {
  for name in parse storefront; do
    if alive "$name"; then
      pid=$(cat "$RUN/$name.pid"); kill "$pid"
      for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.2; done
      kill -9 "$pid" 2>/dev/null || true
    fi
    rm -f "$RUN/$name.pid"
  done
}

case "${1:-}" in
  start) start ;;
  stop) stop ;;
  *) echo "usage: $0 start|stop" >&2; exit 2 ;;
esac
