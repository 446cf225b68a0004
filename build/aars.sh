#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): the AARs copied to target/aars, unpacked, put their classes into
# target/classes and their res/ into Debian's aapt run, which makes R.java (one per package) and the
# resource apk that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
gen=$target/generated-sources/r
config=$target/test-classes/com/android/tools
mkdir -p "$target/classes" "$gen" "$config"
res=(-S "$base/src/main/res")
pkgs=()
for aar in "$target"/aars/*.aar; do
    d=${aar%.aar}
    if [ ! -d "$d" ]; then
        mkdir -p "$d" && (cd "$d" && jar xf "$aar")
    fi
    if [ -f "$d/classes.jar" ]; then
        (cd "$target/classes" && jar xf "$d/classes.jar")
    fi
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
done
rm -rf "$target/classes/META-INF/MANIFEST.MF"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen" -F "$target/resources.ap_"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.ixtetix.flashloanzhdk
PROPS
