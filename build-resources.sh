#!/usr/bin/env bash
# Build step run by Maven (pom.xml, generate-sources): unpacks the AARs that Maven copied into
# target/aars and target/test-aars onto the class paths, has aapt make R for the app and every AAR
# package plus the resource package that Robolectric loads, and writes Robolectric's test config.
set -euo pipefail
target=$1
mkdir -p "$target/aar" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

# unpack AAR_FOLDER CLASSES_FOLDER: each AAR's classes.jar and libs/*.jar go into CLASSES_FOLDER
unpack() {
    for aar in "$1"/*.aar; do
        # the test folder also holds the compile AARs, which are on the class path already
        [ "$1" != "$target/aars" ] && [ -e "$target/aars/$(basename "$aar")" ] && continue
        dir=$target/aar/$(basename "$aar" .aar)
        [ -d "$dir" ] || unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -q -o "$jar" -x 'META-INF/*' -d "$2"; fi
        done
    done
}
unpack "$target/aars" "$target/classes"
unpack "$target/test-aars" "$target/test-classes"

res=(-S src/main/res)
packages=()
for aar in "$target"/aars/*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -J "$target/generated-sources/r" -M src/main/AndroidManifest.xml \
    "${res[@]}" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.norbedex.transactionsmanager
PROPERTIES
