#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AARs' classes onto the class paths,
# makes R and the resource package with aapt, and writes Robolectric's test config.
# Usage: bash tools/android-resources.sh <build directory>
set -euo pipefail

ROOT="$( cd "$( dirname "$0" )/.." && pwd )"
OUT="$1"
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST="$ROOT/src/main/AndroidManifest.xml"

RES_ARGS=( -S "$ROOT/src/main/res" )
[ -d "$ROOT/src/test/assets" ] && RES_ARGS+=( -A "$ROOT/src/test/assets" )
PACKAGES=()

unpack()
{
	local aar="$1" classes="$2"
	local dir="$OUT/aars/$( basename "$aar" .aar )"
	if [ ! -f "$dir/.unpacked" ]
	then
		rm -rf "$dir" && mkdir -p "$dir" "$classes"
		unzip -q -o "$aar" -d "$dir"
		[ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -d "$classes" -x "META-INF/*" || [ $? -eq 11 ]; }
		touch "$dir/.unpacked"
	fi
	if [ "$classes" = "$OUT/classes" ] && [ -d "$dir/res" ] && [ -n "$( ls -A "$dir/res" )" ]
	then
		RES_ARGS+=( -S "$dir/res" )
		PACKAGES+=( "$( sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1 )" )
	fi
}

MAIN_AARS="$( cat "$OUT/aars-main.txt" 2>/dev/null || true )"
for aar in ${MAIN_AARS//:/ }
do
	unpack "$aar" "$OUT/classes"
done
for aar in $( tr ':' ' ' < "$OUT/aars-test.txt" 2>/dev/null || true )
do
	case ":$MAIN_AARS:" in *":$aar:"*) continue;; esac
	unpack "$aar" "$OUT/test-classes"
done

mkdir -p "$OUT/generated-sources/r"
EXTRA="$( IFS=:; echo "${PACKAGES[*]}" )"
aapt package -f -m --auto-add-overlay -M "$MANIFEST" "${RES_ARGS[@]}" \
	${EXTRA:+--extra-packages "$EXTRA"} -I "$FRAMEWORK" \
	-J "$OUT/generated-sources/r" -F "$OUT/resources.ap_"

mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$MANIFEST
android_merged_assets=$ROOT/src/test/assets
PROPS
