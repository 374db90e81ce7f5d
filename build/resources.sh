#!/usr/bin/env bash
# Build step run by Maven in generate-sources: puts the AARs' classes on the class path and makes
# R and the resource package with Debian's aapt (v1) from src/main/res and the AARs' resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T="${BUILD_DIR:-target}"   # another folder lets a second build check resources beside this one
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/ids-res" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/ids-res/values" "$T/generated-sources/r"

res=(-S src/main/res -S "$T/ids-res")
pkgs=()
# material first: where two libraries define one resource, the leftmost -S wins
for aar in $(ls "$T"/aars/material-*.aar; ls "$T"/aars/*.aar | grep -v '/material-'); do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  unzip -qo "$aar" -d "$dir"
  dest="$T/classes"
  case "$name" in monitor-*|espresso-*) dest="$T/test-classes" ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$dest" -x 'META-INF/*' 2>/dev/null || true
  done
  if [ -d "$dir/res" ]; then
    # aapt v1 reads neither <id name=".."/> nor format= on android: attributes
    find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -pi -e \
      's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g; s/<attr format="[^"]*" (name="android:)/<attr $1/g' {} +
    res+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  case "$pkg" in
    androidx.lifecycle.runtime|androidx.lifecycle.viewmodel.savedstate) ;;   # their R is in src/main/java
    *) [ -s "$dir/R.txt" ] && pkgs+=("$pkg") ;;
  esac
done

# every @id/.. named in any res folder, declared up front (aapt v1 refuses forward references)
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  for r in "${res[@]}"; do [ "$r" = -S ] || [ ! -d "$r" ] || grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "$r" || true; done \
    | sed -E 's/.*id\///' | sort -u | sed -E 's/(.*)/  <item type="id" name="\1"\/>/'
  echo '</resources>'
} > "$T/ids-res/values/ids.xml"

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$T" && pwd)/resources.ap_
android_custom_package=com.Renvenix.MuApp
PROPS
