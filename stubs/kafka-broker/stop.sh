#!/usr/bin/env bash
# Stops the test broker started by start.sh and removes its data (run/).
set -uo pipefail
DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
RUN="$DIR/run"

if [ -f "$RUN/broker.pid" ]; then
	PID="$(cat "$RUN/broker.pid")"
	if kill -0 "$PID" 2>/dev/null; then
		kill "$PID"
		for _ in $(seq 1 60); do
			kill -0 "$PID" 2>/dev/null || break
			sleep 0.5
		done
		if kill -0 "$PID" 2>/dev/null; then
			echo "Kafka broker (pid $PID) did not stop within 30 s; killing it"
			kill -9 "$PID" 2>/dev/null
		fi
		echo "Kafka broker (pid $PID) stopped"
	fi
fi
rm -rf "$RUN"
