#!/usr/bin/env bash
# Android side of the Maven build: unpacks the AndroidX AARs' classes onto the class path and
# makes R (the SDK's and the AARs') and the resource table with Debian's aapt. It also writes
# the config through which Robolectric finds the manifest and resources.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=$base/target
rm -rf "$t/aar-res" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/aar-res" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=()
packages=()
for aar in "$t"/aar/*.aar; do
    dir=$t/aar-res/$(basename "$aar" .aar)
    unzip -qo "$aar" classes.jar AndroidManifest.xml R.txt 'res/*' -d "$dir" 2>/dev/null || true
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -x 'META-INF/*' -d "$t/classes" >/dev/null 2>&1
    if [ -d "$dir/res" ]; then
        # aapt (v1) takes ids only as <item type="id">.
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    -F "$t/resources.ap_" --extra-packages "$extra"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=
android_merged_assets=
android_resource_apk=$t/resources.ap_
android_custom_package=com.payu.upisdk
PROPS
