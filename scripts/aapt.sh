#!/usr/bin/env bash
# Build step (generate-sources): puts every AAR's classes on the class path (target/classes),
# makes R for the app and each library package with Debian's aapt, the resources APK that
# Robolectric reads, and Robolectric's test_config.properties pointing at them.
set -euo pipefail
B=$(cd "${1:-.}" && pwd)
T=$B/target
mkdir -p "$T/classes" "$T/gen" "$T/aar-x" "$T/test-classes/com/android/tools"
res=(-S "$B/src/main/res")
pkgs=()
for aar in "$T"/aars/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar-x/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    fi
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d "$B/src/main/assets" ] && assets=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay -J "$T/gen" -M "$B/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk ${extra:+--extra-packages "$extra"} -F "$T/mobilestore.ap_"
# The project keeps its own cy/brirovex/mobilestore/Manifest.java; aapt's copy must not reach javac.
rm -f "$T/gen/cy/brirovex/mobilestore/Manifest.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/mobilestore.ap_
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_custom_package=cy.brirovex.mobilestore
PROPS
