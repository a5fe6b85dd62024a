#!/usr/bin/env bash
# Unpacks the support library AARs (classes into target/classes, res for aapt) and makes R with
# Debian's aapt (see README). Run by Maven in generate-sources.
set -euo pipefail
cd "$(dirname "$0")"
out=target; mkdir -p $out/classes $out/generated-sources/r $out/aar-x
res=(-S src/main/res); pkgs=()
for aar in $out/aar/*.aar; do
    d=$out/aar-x/$(basename "$aar" .aar)
    if [ ! -d "$d" ]; then
        mkdir -p "$d"; (cd "$d" && jar xf "../../aar/$(basename "$aar")")
        if [ -f "$d/classes.jar" ]; then (cd $out/classes && jar xf "../aar-x/$(basename "$d")/classes.jar"); fi
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $out/generated-sources/r -F $out/resources.ap_ --extra-packages "$extra"
