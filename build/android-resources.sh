#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aar (their classes into
# target/classes, androidx.test's into target/test-classes), then makes R for the app and the
# libraries, and the resource apk Robolectric loads, with Debian's aapt.
set -euo pipefail
T=target
rm -rf "$T/aar-unpacked" "$T/generated-sources/r"
mkdir -p "$T/aar-unpacked" "$T/generated-sources/r" "$T/classes" "$T/test-classes"
res=()
for aar in $(find "$T/aar" -name '*.aar' | sort); do
    d="$T/aar-unpacked/$(dirname "${aar#$T/aar/}" | tr / .)"
    python3 -m zipfile -e "$aar" "$d"
    case "$aar" in */androidx/test/*) out="$T/test-classes" ;; *) out="$T/classes" ;; esac
    for jar in "$d/classes.jar" "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then python3 -m zipfile -e "$jar" "$out"; fi
    done
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
rm -rf "$T/classes/META-INF" "$T/test-classes/META-INF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets \
    --extra-packages android.support.compat:android.support.coordinatorlayout:android.support.design:android.support.mediacompat:android.support.transition:android.support.v7.appcompat:android.support.v7.cardview:android.support.v7.recyclerview:com.balysv.materialripple:com.github.amlcurran.showcaseview:fr.ganfra.materialspinner \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
