#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run by pom.xml in generate-sources:
# 1. unpacks every AAR that Maven copied into target/aar and puts its classes onto the class path;
# 2. compiles src/main/res with the AARs' res through aapt into R.java (the app's five packages and
#    each AAR's own) and into the resource apk that Robolectric reads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
FRAMEWORK=$1
T=target
MANIFEST=src/main/AndroidManifest.xml

mkdir -p $T/classes $T/aar-res $T/generated-sources/r $T/test-config/com/android/tools
packages=(com.valsalix.chat com.valsalix.code com.valsalix.moment com.valsalix.userservice)
resdirs=()
for file in $T/aar/*.aar; do
  name=$(basename "$file" .aar)
  aar=$T/aar/$name
  if [ ! -f "$aar/.unpacked" ]; then
    rm -rf "$aar" && unzip -qo "$file" -d "$aar"
    for jar in "$aar"/classes.jar "$aar"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
    done
    touch "$aar/.unpacked"
  fi
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    # Debian's aapt is aapt 1 and framework-res.apk here is Android 10: lines naming newer
    # android: attributes are dropped, <id> tags become <item type="id">, and android:
    # attributes lose the format that aapt 1 takes as a second definition.
    rm -rf "$T/aar-res/$name" && cp -r "$aar/res" "$T/aar-res/$name"
    find "$T/aar-res/$name" -name '*.xml' -exec sed -i -E \
      -e '/android:(lStar|fontVariationSettings|ttcIndex|dialogCornerRadius|windowLayoutInDisplayCutoutMode)/d' \
      -e 's/<id name=/<item type="id" name=/' -e 's/<attr format="[^"]*" name="android:/<attr name="android:/' {} +
    resdirs+=(-S "$T/aar-res/$name")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && [ -f "$aar/R.txt" ] && [ -s "$aar/R.txt" ] && packages+=("$pkg")
done

extra=$(IFS=:; echo "${packages[*]}")
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay --no-version-vectors --min-sdk-version 21 \
  -M $MANIFEST -S src/main/res "${resdirs[@]}" -A src/main/assets -I "$FRAMEWORK" \
  -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_

cat > $T/test-config/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/$MANIFEST
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.valsalix.main
EOF
