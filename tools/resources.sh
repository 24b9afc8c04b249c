#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path (target/classes),
# fetches vconsole from npm and runs Debian's aapt over the app's and the AARs' resources and the assets: R for
# io.aigaia.call, uikit and each AAR's package, the resource apk and the config Robolectric reads to find them.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target
mkdir -p "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res=(-S src/main/res)
packages=uikit
for file in "$out"/aars/*.aar; do
  aar="$out/aars/$(basename "$file" .aar)"
  [ "$file" -nt "$aar" ] && rm -rf "$aar" && unzip -qo "$file" -d "$aar"
  [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$out/classes" -x 'META-INF/*'
  for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes" -x 'META-INF/*'; done
  [ -d "$aar/res" ] && res+=(-S "$aar/res")
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
  [ -n "$package" ] && packages="$packages:$package"
done
# vconsole.min.js, the H5 log console the web views inject when logging is on, comes from npm.
vconsole=3.15.1
npm_assets="$out/npm-assets"
if [ ! -f "$npm_assets/vconsole.min.js" ]; then
  mkdir -p "$out/npm" "$npm_assets"
  (cd "$out/npm" && npm pack --silent "vconsole@$vconsole" >/dev/null && tar -xzf "vconsole-$vconsole.tgz")
  cp "$out/npm/package/dist/vconsole.min.js" "$npm_assets/"
fi
assets=(-A "$npm_assets")
[ -d src/main/assets ] && assets+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  -F "$out/resources.ap_" --extra-packages "$packages"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$out/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=io.aigaia.call
PROPS
