#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpacks the AARs (classes onto the class
# paths, res/ to aapt), copies ECharts into the assets, runs Debian's aapt v1 to write R and
# target/resources.ap_, and writes the test config through which Robolectric finds them.
#   tools/android-build.sh <basedir> <target dir> <echarts webjar>
set -euo pipefail
base=$1; target=$2; echarts=$3
aars=$target/aar
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/assets"

unpack() {  # $1 aar file, $2 classes dir
  local dir=$aars/x/$(basename "$1" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  return 0
}

res_args=(); packages=()
for aar in "$aars"/main/*.aar; do
  unpack "$aar" "$target/classes"
  dir=$aars/x/$(basename "$aar" .aar)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
for aar in "$aars"/test/*.aar; do unpack "$aar" "$target/test-classes"; done
# some jars store their entries without permission bits
chmod -R u+rwX,go+rX "$target/classes" "$target/test-classes" "$aars/x"

rm -rf "$target/assets" && mkdir -p "$target/assets"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$target/assets/"
mkdir -p "$target/assets/echart"
unzip -q -o -j "$echarts" 'META-INF/resources/webjars/echarts/*/dist/echarts.min.js' -d "$target/assets/echart"

aapt package -f -m --auto-add-overlay --non-constant-id \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -M "$base/src/main/AndroidManifest.xml" \
  -A "$target/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$target/assets
android_resource_apk=$target/resources.ap_
android_custom_package=pw.calretec.app.books
PROPS
