#!/usr/bin/env bash
# Starts the single-node test broker on 127.0.0.1:9092 (controller on 127.0.0.1:9093) in the background.
# Copies the broker jars into lib/ on first use; keeps its data and log under run/ (git-ignored).
set -euo pipefail
DIR="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
RUN="$DIR/run"
PORT=9092

listening() { (exec 3<>"/dev/tcp/127.0.0.1/$PORT") 2>/dev/null; }

if [ -f "$RUN/broker.pid" ] && kill -0 "$(cat "$RUN/broker.pid")" 2>/dev/null && listening; then
	echo "Kafka broker already running (pid $(cat "$RUN/broker.pid")) on 127.0.0.1:$PORT"
	exit 0
fi
if listening; then
	echo "Something already listens on 127.0.0.1:$PORT; not starting a second broker"
	exit 0
fi

if ! ls "$DIR"/lib/kafka_2.13-*.jar >/dev/null 2>&1; then
	echo "Copying the broker and its dependencies into $DIR/lib"
	mvn -B -q -f "$DIR/pom.xml" package
fi

rm -rf "$RUN"
mkdir -p "$RUN/data"
cp "$DIR/server.properties" "$RUN/server.properties"
echo "log.dirs=$RUN/data" >> "$RUN/server.properties"

CP="$DIR/lib/*"
CLUSTER_ID="$(java -cp "$CP" kafka.tools.StorageTool random-uuid 2>/dev/null | tail -n 1)"
java -cp "$CP" kafka.tools.StorageTool format -t "$CLUSTER_ID" -c "$RUN/server.properties" >"$RUN/format.log" 2>&1 \
	|| { cat "$RUN/format.log"; exit 1; }

nohup java -Xms128m -Xmx512m -XX:+UseSerialGC -Djava.awt.headless=true -cp "$CP" kafka.Kafka "$RUN/server.properties" \
	>"$RUN/broker.log" 2>&1 </dev/null &
echo $! > "$RUN/broker.pid"

for _ in $(seq 1 120); do
	if grep -q "Kafka Server started" "$RUN/broker.log"; then
		echo "Kafka broker started (pid $(cat "$RUN/broker.pid")) on 127.0.0.1:$PORT"
		exit 0
	fi
	if ! kill -0 "$(cat "$RUN/broker.pid")" 2>/dev/null; then
		echo "Kafka broker exited during start; last lines of $RUN/broker.log:"
		tail -n 30 "$RUN/broker.log"
		exit 1
	fi
	sleep 0.5
done
echo "Kafka broker did not start within 60 s; last lines of $RUN/broker.log:"
tail -n 30 "$RUN/broker.log"
kill "$(cat "$RUN/broker.pid")" 2>/dev/null || true
exit 1
