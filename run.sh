#!/usr/bin/env bash
# The start: builds the app, starts the backend stand-in on this machine (the port that base_url
# names), and runs the app in its host, Robolectric, reading commands from the keyboard.
set -e
cd "$(dirname "$0")"
mvn -B -q test-compile
cp="target/test-classes:target/classes:$(cat target/classpath.txt)"
java -cp "$cp" com.alvedor.backend.RiderBackend 8089 stubs/backend/data.json &
backend=$!
trap 'kill $backend' EXIT
sleep 1
java -Drobolectric.usePreinstrumentedJars=false -cp "$cp" com.alvedor.host.RunApp
