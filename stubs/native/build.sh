#!/usr/bin/env bash
# Builds the native stand-ins (libcloudtool.so, libpl_droidsonroids_gif.so) for this machine's
# architecture into $1.
set -euo pipefail
out=${1:?usage: build.sh OUTPUT_DIR}
here=$(cd "$(dirname "$0")" && pwd)
mkdir -p "$out"
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for name in cloudtool pl_droidsonroids_gif; do
  [ "$out/lib$name.so" -nt "$here/$name.c" ] && continue
  gcc -shared -fPIC -O2 -Wall -I"$jdk/include" -I"$jdk/include/linux" "$here/$name.c" -o "$out/lib$name.so"
done
