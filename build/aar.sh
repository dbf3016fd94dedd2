#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies put in target/aar
# (their classes into target/classes, test-scope ones into target/test-classes), makes R and
# target/resources.ap_ with Debian's aapt, and tells Robolectric where the manifest and resources are.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
res=()
pkgs=()
for aar in "$T"/aar/*/*.aar; do
	scope=$(basename "$(dirname "$aar")")
	dir=$T/aar-unpacked/$scope/$(basename "$aar" .aar)
	rm -rf "$dir"
	mkdir -p "$dir"
	unzip -qo "$aar" -d "$dir"
	out=$T/classes
	[ "$scope" = test ] && out=$T/test-classes
	mkdir -p "$out"
	[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
	[ "$scope" = test ] && continue
	[ -d "$dir/res" ] && res+=(-S "$dir/res")
	pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
	[ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && pkgs+=("$pkg")
done
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
	--extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J "$T/generated-sources/r" -F "$T/resources.ap_"
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=isc.app.autocareplus
PROPS
