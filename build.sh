#!/usr/bin/env bash
# Builds the project and runs Maven.
#   ./build.sh test                      build and run the tests
#   ./build.sh drive examples/common.json start MainActivity with the host driver on a steps file
# Before Maven it merges the classes of the AAR dependencies into target/aar/classes.jar (the
# pom's aar-classes profile takes it) and links the app's and the AARs' resources with aapt into R
# classes and the resource package that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
root=$(pwd)
out=target/aar
framework=/usr/share/android-framework-res/framework-res.apk

rm -rf "$out"
mkdir -p "$out/files" "$out/classes"
mvn -q -B dependency:copy-dependencies -DincludeTypes=aar -DoutputDirectory="$out/files"

res_args=()
packages=()
for aar in "$out"/files/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$out/$name"
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -q -o "$dir/classes.jar" -d "$out/classes"
        rm -rf "$out/classes/META-INF"
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # Debian's aapt 1 reads no <id name="x"/> tag, and its framework-res has no android:lStar.
        find "$dir/res" -name '*.xml' -exec sed -i \
            -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
            -e '/android:lStar/d' {} +
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
(cd "$out/classes" && jar cf ../classes.jar .)

gen=target/generated-sources/r
rm -rf "$gen"
mkdir -p "$gen" target/generated-test-resources/com/android/tools
extra=()
if [ ${#packages[@]} -gt 0 ]; then
    extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml -S src/main/res \
    ${res_args[@]+"${res_args[@]}"} ${extra[@]+"${extra[@]}"} -I "$framework" -F target/resources.ap_

cat > target/generated-test-resources/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/target/resources.ap_
android_custom_package=com.axisera.tiaoyu
EOF

case "${1:-test}" in
    drive)
        steps=$(realpath "$2")
        mvn -q -B test -Dtest=HostDriver -Dsurefire.failIfNoSpecifiedTests=false -Dsteps="$steps"
        ;;
    *)
        mvn -B "$@"
        ;;
esac
