#!/usr/bin/env bash
# Builds the native cipher stand-in (libcloudtool.so) for this machine's architecture into $1.
set -euo pipefail
out=${1:?usage: build.sh OUTPUT_DIR}
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out"
[ "$out/libcloudtool.so" -nt "$here/cloudtool.c" ] && exit 0
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" "$here/cloudtool.c" -o "$out/libcloudtool.so"
