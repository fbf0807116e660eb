#!/bin/sh
# Unpacks the AARs that Maven copied into target/aar: their classes go into target/classes,
# their res/ folders and packages go to Debian's aapt, which writes the R classes and the
# binary resources (target/resources.ap_) that Robolectric reads.
set -e
cd "$(dirname "$0")/.."
out=target/aar-unpacked
mkdir -p "$out" target/classes target/generated-sources/r
res="" packages="com.lormevo.android.widgets"
for aar in target/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/$name"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  case "$name" in androidx.*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res="$res -S $dir/res"
    packages="$packages:$pkg"
  fi
done
assets=""
[ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res $assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -J target/generated-sources/r -F target/resources.ap_
