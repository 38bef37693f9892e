#!/usr/bin/env bash
# Starts (or stops) the XMPP server of the push messages on 127.0.0.1:5222, from config/prosody.cfg.lua,
# with its pid, accounts and log under target/prosody.
set -e
cd "$(dirname "$0")/.."
DIR="$(pwd)/target/prosody"
case "${1:-start}" in
start)
	mkdir -p "$DIR/data"
	sed "s|@PROSODY_DIR@|$DIR|g" config/prosody.cfg.lua > "$DIR/prosody.cfg.lua"
	prosody --config "$DIR/prosody.cfg.lua" > "$DIR/console.log" 2>&1 &
	for i in $(seq 50); do
		(exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null && exit 0
		sleep 0.2
	done
	echo "prosody did not start: see $DIR" >&2
	exit 1
	;;
stop)
	[ -f "$DIR/prosody.pid" ] && kill "$(cat "$DIR/prosody.pid")" || true
	;;
esac
