#!/bin/bash
# Runs in generate-sources (exec-maven-plugin), after maven-dependency-plugin copied every AAR to target/aars/*.aar.
# 1) each AAR's classes.jar (+ libs/*.jar) is unzipped into target/classes (on the Kotlin, javac and Surefire class paths)
# 2) aapt: app res + every AAR's res -> target/app.ap_ (for Robolectric) and R.java for the app package and every
#    library package (--extra-packages; same ids everywhere), compiled into target/classes
# 3) target/test-classes/com/android/tools/test_config.properties tells Robolectric where manifest and .ap_ are
# 4) src/main/java and stubs/ are copied to target/sources, less the files named in $1 (the pom's left.out list)
set -euo pipefail
cd "$(dirname "$0")"
T=target; A=$T/aars; GEN=$T/generated-sources/r
FRAMEWORK=${FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}   # Debian: android-framework-res (API 29)
MANIFEST=src/main/AndroidManifest.xml
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $MANIFEST | head -1)
JAVAC=${JAVA_HOME:+$JAVA_HOME/bin/}javac

mkdir -p $T/classes
res=(); pkgs=()
for aar in $A/*.aar; do
  d=${aar%.aar}/
  rm -rf "$d"; unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  for j in "$d"classes.jar "$d"libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
  done
  if [ -d "$d"res ]; then res+=(-S "$d"res); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)
  if [ -n "$p" ]; then pkgs+=("$p"); fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)

assets=(); if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
rm -rf $GEN; mkdir -p $GEN
# first -S wins on conflicts (app first); --auto-add-overlay lets later -S dirs add new resources
aapt package -f -m --auto-add-overlay -M $MANIFEST -S src/main/res "${res[@]}" -I "$FRAMEWORK" "${assets[@]}" \
  --extra-packages "$extra" -J $GEN -F $T/app.ap_
$JAVAC -nowarn -encoding UTF-8 -d $T/classes $(find $GEN -name R.java)

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/$MANIFEST
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=$APP_PKG
P

rm -rf $T/sources; mkdir -p $T/sources
cp -r src/main/java/. $T/sources/
if [ -d stubs ]; then cp -r stubs/. $T/sources/; fi
for f in ${1:-}; do rm -f "$T/sources/$f"; done
