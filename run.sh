#!/bin/sh
# Builds the game and starts it in MicroEmulator, with the stand-ins of stubs/: the HTTP stand-in
# server on 127.0.0.1:$PORT serves as the phone's proxy, so the game's URLs reach it.
cd "$(dirname "$0")"
PORT=${PORT:-8089}
mvn -q -DskipTests package dependency:copy-dependencies -DincludeScope=provided -DoutputDirectory=target/lib || exit 1
java stubs/http/HttpStub.java "$PORT" &
STUB=$!
trap 'kill $STUB' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" \
  -cp target/lib/microemulator-2.0.4.jar:target/arkanoid.jar \
  org.microemu.app.Main pl.calmetix.arkanoid.ArkanoidGame "$@"
