#!/usr/bin/env bash
# Part of the build (pom.xml, generate-sources): puts the AARs' classes.jar on the class path (target/classes),
# links the app's res with theirs through Debian's aapt, makes R for the app and the library packages, and
# packs the resource apk and the test_config.properties that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
S=(-S 001_com/src/main/res)
P=(com.cmcc.sso.sdk com.evledex.scanlib com.zentezo.yellowpage.main)
for f in "$T"/aar/*.aar; do
  d=${f%.aar}
  [ -d "$d" ] || (mkdir -p "$d" && cd "$d" && unzip -qo "$f")
  [ -f "$d/classes.jar" ] && (cd "$T/classes" && unzip -qo "$d/classes.jar" -x 'META-INF/*' 2>/dev/null || true)
  [ -d "$d/res" ] && S+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && P+=("$p")
done
A=()
[ -d 001_com/src/main/assets ] && A=(-A 001_com/src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M 001_com/src/main/AndroidManifest.xml "${S[@]}" "${A[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" -F "$T/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${P[*]}")"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/001_com/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.chinamobile.cmccwifi
PROPS
