#!/usr/bin/env bash
# Android part of the Maven build (generate-sources). Unpacks the AARs that maven-dependency-plugin
# copied to target/aars, puts their classes on the class path (target/classes), and runs Debian's aapt
# once over the app's resources and the AARs': R sources for the app, every AAR package and the
# library packages given in $1 (colon-separated) go to target/generated-sources/r, the resource
# table to target/resources.ap_ (Robolectric reads it).
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aars-unpacked" "$t/generated-sources/r"
mkdir -p "$t/aars-unpacked" "$t/classes" "$t/generated-sources/r"
res=() pkgs=("$1")
for aar in "$t"/aars/*.aar; do
  d="$t/aars-unpacked/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$t/classes" || [ $? -eq 11 ]; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" -F "$t/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
