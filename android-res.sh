#!/bin/bash
# Run by Maven (generate-sources): unpacks the served AARs (their classes.jar onto the class path, their res/ to aapt),
# makes R with Debian's aapt, the resource apk and the test config that Robolectric's binary resource mode reads.
set -e
FRAMEWORK_RES=${1:-/usr/share/android-framework-res/framework-res.apk}
ROOT=$(pwd)
T=${2:-$ROOT/target}
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

unpack() { # aar, class output folder
    local d="$T/aar-x/$(basename "$1" .aar)"
    mkdir -p "$d"
    (cd "$d" && jar xf "$1")
    if [ -f "$d/classes.jar" ]; then
        (cd "$2" && jar xf "$d/classes.jar" && rm -rf META-INF)
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        RES+=(-S "$d/res")
        PKGS+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
}

RES=()
PKGS=""
for aar in "$T"/aars/main/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aars/test/*.aar; do unpack "$aar" "$T/test-classes"; done

aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" -A src/main/assets \
    -I "$FRAMEWORK_RES" --extra-packages "${PKGS#:}" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
# the first commit's Manifest.java stays the only Manifest class
find "$T/generated-sources/r" -name Manifest.java -delete

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_merged_assets=$ROOT/src/main/assets
android_custom_package=com.talriza.swiftback.driver
EOF
