#!/usr/bin/env bash
# Builds every module and runs all tests, with the local Kafka broker (stubs/kafka-broker) up meanwhile.
set -eu
cd "$(dirname "$0")"
bash stubs/kafka-broker/start.sh
trap 'bash stubs/kafka-broker/stop.sh' EXIT
mvn -B install "$@"
