#!/usr/bin/env bash
# Android build step that Maven has no plugin for (run by pom.xml in the initialize phase):
# puts the AARs' classes on the class paths, makes the R classes and the resource package with
# Debian's aapt, and writes the test_config.properties through which Robolectric loads them.
# Arguments: target directory, aapt command, framework-res.apk.
set -euo pipefail
target=$1 aapt=$2 framework=$3
root=$(pwd)
gen=$target/generated-sources/r
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/aar-res" "$gen"

unpack_classes() { # aar, destination
    local tmp; tmp=$(mktemp -d)
    unzip -q -o "$1" classes.jar -d "$tmp" 2>/dev/null || true
    if [ -f "$tmp/classes.jar" ]; then
        unzip -q -o "$tmp/classes.jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ] # 11: nothing but META-INF
    fi
    rm -rf "$tmp"
}

resources=(-S "$root/src/main/res")
packages=()
for aar in "$target"/aars/main/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    unpack_classes "$aar" "$target/classes"
    dir=$target/aar-res/$name
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages+=("$package")
    [ -d "$dir/res" ] && resources+=(-S "$dir/res")
done
for aar in "$target"/aars/test/*.aar; do
    [ -e "$aar" ] && unpack_classes "$aar" "$target/test-classes"
done

extra=()
if [ ${#packages[@]} -gt 0 ]; then
    extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
"$aapt" package -f -m --auto-add-overlay "${extra[@]}" \
    -M "$root/src/main/AndroidManifest.xml" "${resources[@]}" -I "$framework" \
    -J "$gen" -F "$target/resources.ap_"
# src/main/java has its own Manifest.java
find "$gen" -name Manifest.java -delete

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=net.sollatra.mobileintra
PROPS
