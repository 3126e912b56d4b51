#!/usr/bin/env bash
# Runs Debian's aapt over src/main/res and the unpacked libraries' res: writes R for the app, for
# com.zenlelio.slprovider and for each library package (androidx.recyclerview keeps the R of the
# source tree), the resource package target/app.ap_ and Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
aars=libs/target/aar
gen=target/generated-sources/r
mkdir -p "$gen" target/test-classes/com/android/tools
res_args=() packages=(com.zenlelio.slprovider)
for dir in "$aars"/*/; do
    name=$(basename "$dir")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ "$package" = androidx.recyclerview ] || packages+=("$package")
    # lifecycle and savedstate declare ids as <id name=…/>, which aapt 1 refuses; the app declares them
    case "$name" in lifecycle-*|savedstate) continue ;; esac
    if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F target/app.ap_ \
    --extra-packages "$extra"
root=$(pwd)
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/target/app.ap_
android_custom_package=com.zenlelio.app.a1
PROPS
