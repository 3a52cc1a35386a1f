#!/usr/bin/env bash
# bash app.sh test            installs what is missing, starts the servers (stubs/server), builds, runs the tests
# bash app.sh start [preview] the same, then starts the app under Robolectric (store app, or the preview app)
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update -q && DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res unzip
fi
bash stubs/server/run.sh start
trap 'bash stubs/server/run.sh stop' EXIT
case "${1:-test}" in
    test) mvn -B test ;;
    start) mvn -B test -Dtest=LaunchApp -Dbelvirex.production="$([ "${2:-}" = preview ] && echo false || echo true)" ;;
    *) echo "usage: bash app.sh test | start [preview]" >&2; exit 2 ;;
esac
