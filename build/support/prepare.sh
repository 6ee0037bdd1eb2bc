#!/usr/bin/env bash
# Run by Maven (generate-sources) in build/support: unpacks the AARs, puts the classes of each into
# this module's classes, and runs aapt once over the app's resources and the support AARs'
# resources, writing the R classes of every package the code imports and the binary resources
# (resources.ap_) that Robolectric reads.
set -euo pipefail
out=$1
top=$(cd "$(dirname "$0")/../.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] || { echo "prepare.sh: needs Debian's aapt and android-framework-res" >&2; exit 1; }

for aar in "$out"/aar-files/*.aar; do
  dir="$out/aar/$(basename "$aar" .aar)"
  [ -d "$dir" ] || { mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"; }
done
mkdir -p "$out/classes"
aars=$(ls "$out"/aar-files)
if [ "$(cat "$out/classes/.aar-classes" 2>/dev/null)" != "$aars" ]; then
  for jar in "$out"/aar/*/classes.jar "$out"/aar/*/libs/*.jar; do
    [ -f "$jar" ] || continue
    (cd "$out/classes" && unzip -qqo "$jar" -x 'META-INF/*') || [ $? -eq 11 ]  # 11: nothing but META-INF
  done
  echo "$aars" > "$out/classes/.aar-classes"
fi

res=(-S "$top/src/main/res")
packages=com.galvonor.passcode:com.ibm.lotus.actioncenter:com.pelrara.android.common:org.sqlite.database
for dir in "$out"/aar/*/; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  case "$pkg" in android.support.*) ;; *) continue ;; esac
  packages="$packages:$pkg"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
done
assets=()
[ -d "$top/src/main/assets" ] && assets=(-A "$top/src/main/assets")
mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$top/src/main/AndroidManifest.xml" "${res[@]}" "${assets[@]}" \
  -I "$framework" -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --extra-packages "$packages"
