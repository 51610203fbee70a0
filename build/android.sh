#!/usr/bin/env bash
# Unpacks the AARs that Maven copied under target/aars (main and test), puts their classes on the
# class path (target/classes, target/test-classes) and has aapt make R.java and the resource
# package (target/aps.ap_) from the app's res first, then each AAR's res.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r $t/tmp
res=(-S src/main/res)
pkgs=()
for scope in main test; do
  dest=$t/classes; [ $scope = test ] && dest=$t/test-classes
  [ -d $t/aars/$scope ] || continue
  for aar in $(find $t/aars/$scope -name '*.aar' | sort); do
    dir=$t/aar/$(basename "$aar" .aar)-$(echo "$aar" | md5sum | cut -c1-6)
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $dest -x 'META-INF/*'
    done
    if [ $scope = main ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      if [ -s "$dir/R.txt" ]; then
        pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
      fi
    fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  "${res[@]}" -I "$framework" -J $t/generated-sources/r --extra-packages "$extra" -F $t/aps.ap_
# The app keeps its own Manifest class.
rm -f $t/generated-sources/r/com/pelrerix/aps/Manifest.java
