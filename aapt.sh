#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/ and links the resources with Debian's aapt:
# the AARs' classes go to target/classes (the test AARs' to target/test-classes), R to
# target/generated-sources/r, and Robolectric finds the manifest and resources through
# com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
top=$PWD
mkdir -p target/classes target/test-classes/com/android/tools target/generated-sources/r
res=(-S src/main/res)
packages=()
for aar in target/aars/*.aar target/test-aars/*.aar; do
	dir=target/aar/$(basename "$aar" .aar)
	rm -rf "$dir"
	mkdir -p "$dir"
	(cd "$dir" && jar xf "$top/$aar")
	case $aar in target/test-aars/*) out=target/test-classes ;; *) out=target/classes ;; esac
	(cd "$out" && jar xf "$top/$dir/classes.jar")
	case $aar in target/test-aars/*) continue ;; esac
	[ -d "$dir/res" ] && res+=(-S "$dir/res")
	[ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
	-F target/resources.ap_ --extra-packages "$(IFS=:; echo "${packages[*]}")"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
	"$top/src/main/AndroidManifest.xml" "$top/target/resources.ap_" \
	> target/test-classes/com/android/tools/test_config.properties
