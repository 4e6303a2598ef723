#!/bin/sh
# Run by the build in target/: unpacks the AARs onto the class path and runs aapt over the app's
# and the AARs' resources, writing R for every package and the resource table Robolectric loads.
# Arguments: the project folder, framework-res.apk.
set -e
base=$1; framework=$2
mkdir -p classes test-classes aar-x r
res=''; pk=''
for a in aar/*.aar test-aar/*.aar; do
  [ -f "$a" ] || continue
  d=aar-x/$(basename "$a" .aar); rm -rf "$d"; unzip -qo "$a" -d "$d"
  case $a in test-aar/*) out=test-classes;; *) out=classes;; esac
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$out" -x "META-INF/MANIFEST.MF" || [ $? -eq 11 ]
  case $a in test-aar/*|*core-ktx*) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
    res="$res -S $d/res"
    pk="$pk:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res -A assets \
  -I "$framework" -J r --extra-packages "com.calvonex.photo$pk" -F resources.ap_
mkdir -p test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_merged_resources=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.calvonex.photographer\n' \
  "$base/src/main/AndroidManifest.xml" "$base/src/main/res" "$PWD/assets" "$PWD/resources.ap_" \
  > test-classes/com/android/tools/test_config.properties
