#!/usr/bin/env bash
# Packs src/main/res with Debian's aapt into the resource apk that Robolectric loads.
# res/values/public.xml is written first: every resource res/ defines, pinned to the id R.java gives it.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
out=${1:-$base/target/android}
main=$base/src/main
mkdir -p "$out/config/com/android/tools" "$main/assets"
python3 "$base/build/public.py" "$main/java/com/lorbevex/R.java" "$main/res"
aapt package -f --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" -A "$main/assets" \
	-I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
cat > "$out/config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$main/AndroidManifest.xml
android_merged_assets=$main/assets
android_custom_package=com.lorbevex
PROPS
shopt -s nullglob
for aar in "$out"/*.aar; do
	python3 -m zipfile -e "$aar" "${aar%.aar}"
done
