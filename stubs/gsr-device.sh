#!/usr/bin/env bash
# Stand-in for the GSR device: serves stubs/GsrDevice.java on a pseudo-terminal that socat makes
# at PATH, for the program's own serial code to find (-Dserial.ports=PATH).
# Usage: stubs/gsr-device.sh PATH [READINGS]
set -u
dir=$(cd "$(dirname "$0")" && pwd)
classes=$(mktemp -d)
javac -d "$classes" "$dir/GsrDevice.java" || exit 1
device="java -cp $classes GsrDevice${2:+ $2}"
trap 'kill $(jobs -p) 2>/dev/null; rm -rf "$classes"' EXIT
trap 'exit 0' TERM INT
# should socat end, serve the port anew
while true; do
	socat PTY,link="$1",raw,echo=0 EXEC:"$device" &
	wait $!
done
