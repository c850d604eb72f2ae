#!/usr/bin/env bash
# Builds the app and the stand-ins (stubs/), starts the stand-ins, then MicroEmulator's window with
# the app's jar, its HTTP sent to the portal stand-in and the media stand-in ahead of the emulator.
set -e
cd "$(dirname "$0")"
mvn -q package -DskipTests
mvn -q dependency:build-classpath -Dmdep.includeScope=provided -Dmdep.outputFile=target/emulator.classpath
CLASSPATH_RUN="target/test-classes:$(cat target/emulator.classpath)"
java -cp "$CLASSPATH_RUN" standin.StandIns &
trap "kill $! 2>/dev/null" EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=18080 -Dspeaker.file=target/speaker.mp3 \
  -cp "$CLASSPATH_RUN" org.microemu.app.Main "$@" target/lavella-radio.jar
