#!/bin/sh
# Unpacks the AARs that Maven copied to target/aar-files: their classes go into target/classes
# (Maven puts no AAR on a class path), and their resources join the app's when Debian's aapt
# makes R (target/generated-sources/r) and the resource package target/app.ap_ that Robolectric
# loads. $1 is the framework-res.apk to build against.
set -e
T=target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r"
RES=""
PKGS=""
for f in "$T"/aar-files/*.aar; do
    d="$T/aar/$(basename "$f" .aar)"
    mkdir -p "$d"
    unzip -qo "$f" -d "$d"
    if [ -f "$d/classes.jar" ]; then
        unzip -qqo "$d/classes.jar" -d "$T/classes"
    fi
    if [ -d "$d/res" ]; then
        RES="$RES -S $d/res"
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    PKGS="$PKGS:$pkg"
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res $RES \
    -I "$1" --extra-packages "${PKGS#:}" \
    -J "$T/generated-sources/r" -F "$T/app.ap_"
