#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs (classes into target/classes, or
# target/test-classes for test-only ones; res/ for aapt), builds R and the resource table with
# Debian's aapt, writes Robolectric's test_config.properties and the hosts file, and builds the
# native stand-in libraries.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
T=target
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r $T/test-config/com/android/tools $T/native
res_args=()
pkgs=(cc.velroro.circle com.velroro.circle com.velroro.circle.ui com.velroro.utils)
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  d=$T/aar/$name
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"; fi
  dest=$T/classes
  case $name in androidx.test*) dest=$T/test-classes;; esac
  for to in "$dest" $T/aar-classes; do  # target/aar-classes: the AARs alone, for scripts/compile-set.py
    [ -f "$d/classes.jar" ] && { unzip -q -o "$d/classes.jar" -d "$to" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; }
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && [ "$dest" = $T/classes ]; then
    res_args+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $T/resources.ap_
cat > $T/test-config/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$T/resources.ap_
android_custom_package=com.altetro.rebirth
EOT
# the hosts-file setting (surefire's argLine): the app's server address resolves to a loopback
# address of this checkout's own, where the server stand-in listens
h=$(printf %s "$base" | cksum | cut -d' ' -f1)
addr="127.$(( (h >> 16) % 250 + 1 )).$(( (h >> 8) % 250 + 1 )).$(( h % 250 + 1 ))"
printf '127.0.0.1 localhost\n%s www.school-portal.example\n' "$addr" > $T/hosts
if [ -d stubs/native ]; then bash stubs/native/build.sh "$base/$T/native"; fi
