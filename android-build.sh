#!/usr/bin/env bash
# The Android steps Maven has no plugin for, run by pom.xml:
#   main: unpack the AARs, compile all resources with aapt (R classes + target/resources.ap_),
#         put the AARs' classes into target/classes (the project's own classes win);
#   test: put the test AARs' classes into target/test-classes and write Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
T=${2:-target}

unpack() { # $1 = folder of .aar files, $2 = class output folder
  for aar in "$1"/*.aar; do
    d=$T/aar/x/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$aar" -d "$d"; fi
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qn "$jar" -d "$2"; fi
    done
  done
}

case "$1" in
main)
  mkdir -p $T/classes $T/generated-sources/r
  unpack $T/aar/main $T/classes
  res=(-S src/main/res); pkgs=com.quarinor.widgets:android.support.v7.app
  for aar in $T/aar/main/*.aar; do
    d=$T/aar/x/$(basename "$aar" .aar)
    if [ -d "$d/res" ]; then
      res+=(-S "$d/res"); pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
  done
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$pkgs"
  ;;
test)
  mkdir -p $T/test-classes/com/android/tools
  unpack $T/aar/test $T/test-classes
  cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(realpath $T)/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=ai.ele.com.ebrainassistota
PROPS
  ;;
esac
