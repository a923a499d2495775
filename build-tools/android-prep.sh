#!/usr/bin/env bash
# Run by exec-maven-plugin in generate-sources, after dependency:copy-dependencies put every AAR in
# target/aar/{main,test}/. Needs: apt-get install aapt android-framework-res unzip
set -euo pipefail
T=$1; A=$T/aar; FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"
# 0. the sources that compile: src/main/java less the files named in build-tools/excluded.txt
rm -rf "$T/src-main"; cp -r src/main/java "$T/src-main"
sed '/^#/d' build-tools/excluded.txt | while read -r f; do [ -n "$f" ] && rm -f "$T/src-main/$f"; done
# the Xray core's binding, a native library that no registry serves: its stand-in (stubs/libXray)
cp -r stubs/libXray "$T/src-main/"
# 1. open each AAR; its classes.jar (and libs/*.jar) go onto the class path:
#    main AARs -> target/classes, test-only AARs -> target/test-classes
for s in main:classes test:test-classes; do
  for aar in "$A/${s%%:*}"/*.aar; do
    x=${aar%.aar}; rm -rf "$x"
    unzip -qo "$aar" classes.jar 'libs/*' 'res/*' AndroidManifest.xml -d "$x" 2>/dev/null || [ $? -eq 11 ]
    for j in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$T/${s#*:}"
    done
  done
done
# 2. R classes for the app and for every library package, with one merged resource table (resources.ap_)
res=(); for d in "$A"/*/*/res; do [ -d "$d" ] && res+=(-S "$d"); done
# Debian's aapt (v1, Android 10) predates the <id name=".."/> shorthand that newer AARs use: spell it out;
# and its framework-res (API 29) lacks android:lStar (API 31), named in androidx.core's ColorStateListItem: drop it
sed -i -e 's|<id name="\([^"]*\)"[[:space:]]*/>|<item type="id" name="\1"/>|g' -e 's|<attr name="android:lStar"[[:space:]]*/>||g' \
  "$A"/*/*/res/values*/*.xml
# the app's own R is imported from three packages as well
pkgs=$( (printf '%s\n' com.priravex.vpn.core app.vpn; sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$A"/*/*/AndroidManifest.xml) | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -I "$FW" \
  --extra-packages "$pkgs" -J "$T/generated-sources/r" -F "$T/resources.ap_"
javac -nowarn -d "$T/classes" $(find "$T/generated-sources/r" -name R.java)
# 3. tell Robolectric where the manifest and the binary resources are (what AGP writes for unit tests)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.priravex.vpn
PROPS
