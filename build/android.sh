#!/usr/bin/env bash
# Android part of the Maven build: unpacks the AARs (classes onto the class path, res/ into aapt),
# pins every ViewIds name to its number, makes R with Debian's aapt and tells Robolectric where the
# manifest and the compiled resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$PWD
t=$root/target
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/generated-res/values"

res_args=(-S src/main/res -S "$t/generated-res")
packages=()
for aar in "$t"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar-unpacked/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir" && mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
    fi
    # Robolectric's own AARs (androidx.test) serve the tests alone
    case "$name" in androidx.test.*) classes=$t/test-aar-classes;; *) classes=$t/classes;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # 11: the jar holds nothing to unpack (support-v4 is only a set of dependencies)
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes" || [ $? = 11 ]; fi
    done
    [ "$classes" = "$t/classes" ] || continue
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

# ids.xml and public.xml from ViewIds, so that R.id and ViewIds agree
ids=$t/generated-res/values/ids.xml
pub=$t/generated-res/values/public.xml
{
    echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    sed -n 's/.*public static final int \([A-Za-z0-9_]*\) = \(0x[0-9a-fA-F]*\);.*/    <item type="id" name="\1"\/>/p' src/main/java/com/dranevex/qxh/ViewIds.java
    echo '</resources>'
} > "$ids"
{
    echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
    sed -n 's/.*public static final int \([A-Za-z0-9_]*\) = \(0x[0-9a-fA-F]*\);.*/    <public type="id" name="\1" id="\2"\/>/p' src/main/java/com/dranevex/qxh/ViewIds.java
    echo '</resources>'
} > "$pub"

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -F "$t/resources.ap_" ${extra:+--extra-packages "$extra"}

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=com.dranevex.qxh
PROPS
