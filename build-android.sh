#!/usr/bin/env bash
# Android resource + AAR step for a plain-Maven build (no Gradle, no Android SDK).
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin:build-classpath
# has written the AAR lists target/aar/main.list and target/aar/test.list.
#
# It:
#  1. installs Debian's aapt, android-framework-res and unzip if they are missing;
#  2. unpacks every AAR (Maven puts none on a class path) into target/aar/exploded/<name>/;
#  3. copies the classes of compile/runtime AARs (classes.jar + libs/*.jar) into target/classes
#     (javac and surefire both see that folder) and those of test-only AARs into target/test-classes;
#  4. runs aapt over src/main/res plus every AAR's res/ (--auto-add-overlay), writing
#     R.java for the app package, for every package in EXTRA_R_PACKAGES and for every AAR that has
#     resources (--extra-packages), and the binary resource table target/android/resources.ap_;
#  5. writes com/android/tools/test_config.properties into target/test-classes so that
#     Robolectric loads that resource table and the manifest.
#
# Usage: build-android.sh <basedir> <build-directory> [extra R packages, colon separated]
set -euo pipefail

BASEDIR=$(cd "${1:-.}" && pwd)
TARGET=${2:-$BASEDIR/target}; mkdir -p "$TARGET"; TARGET=$(cd "$TARGET" && pwd)
EXTRA_R_PACKAGES=${3:-}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
RES=$BASEDIR/src/main/res
ASSETS=$BASEDIR/src/main/assets
FRAMEWORK_RES=/usr/share/android-framework-res/framework-res.apk

# ---- 1. tools -----------------------------------------------------------------------------
need=()
command -v aapt  >/dev/null 2>&1 || need+=(aapt)
command -v unzip >/dev/null 2>&1 || need+=(unzip)
[ -f "$FRAMEWORK_RES" ]          || need+=(android-framework-res)
if [ ${#need[@]} -gt 0 ]; then
  echo "build-android.sh: installing ${need[*]} with apt-get" >&2
  SUDO=""; [ "$(id -u)" = 0 ] || SUDO="sudo"
  $SUDO apt-get update -qq >/dev/null
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq "${need[@]}" >/dev/null
fi

# ---- 2./3. AARs ---------------------------------------------------------------------------
AAR=$TARGET/aar
EXPLODED=$AAR/exploded
# AAR classes are copied into target/classes and target/test-classes, so a change of AAR versions
# would leave the old ones there: when the lists differ from the last run, start those folders anew.
if [ -f "$AAR/lists.last" ] && ! cat "$AAR/main.list" "$AAR/test.list" 2>/dev/null | cmp -s - "$AAR/lists.last"; then
  echo "build-android.sh: AAR set changed; clearing target/classes, target/test-classes" >&2
  rm -rf "$TARGET/classes" "$TARGET/test-classes" "$TARGET/maven-status" "$EXPLODED"
fi
mkdir -p "$EXPLODED" "$TARGET/classes" "$TARGET/test-classes"

read_list() { [ -f "$1" ] && tr ':' '\n' < "$1" | sed '/^$/d' || true; }
mapfile -t MAIN_AARS < <(read_list "$AAR/main.list")
mapfile -t ALL_AARS  < <(read_list "$AAR/test.list")

explode() { # aar-file -> prints exploded dir
  local aar=$1 name dir
  name=$(basename "$aar" .aar)
  dir=$EXPLODED/$name
  if [ ! -f "$dir/.done" ] || [ "$aar" -nt "$dir/.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    fix_values "$dir"
    touch "$dir/.done"
  fi
  echo "$dir"
}

# AAR values.xml files are written for aapt2; Debian's aapt (aapt1) rejects two of its forms:
#  <id name="x"/>                                      -> <item type="id" name="x"/>
#  <attr format="dimension" name="android:translationX"/> (in a declare-styleable) -> drop format
fix_values() {
  local f
  [ -d "$1/res" ] || return 0
  find "$1/res" -path '*/values*' -name '*.xml' -print0 | while IFS= read -r -d '' f; do
    sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"[[:space:]]*/>#<attr name="\1"/>#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"[[:space:]]*/>#<attr name="\1"/>#g' \
      "$f"
  done
}

copy_classes() { # exploded-dir dest
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -q -o "$j" -d "$2"
  done
  rm -f "$2/META-INF/MANIFEST.MF"   # the jars' manifests mean nothing here; META-INF/services stays
}

declare -A IS_MAIN=()
RES_ARGS=()
PKGS=()
for aar in "${MAIN_AARS[@]}"; do
  IS_MAIN[$aar]=1
  dir=$(explode "$aar")
  copy_classes "$dir" "$TARGET/classes"
  # a res/ folder with at least one file goes to aapt as an overlay, in Maven's dependency order
  if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f -print -quit)" ]; then
    RES_ARGS+=(-S "$dir/res")
  fi
  # every AAR whose R.txt is non-empty gets its own R class (e.g. androidx.appcompat.R)
  if [ -s "$dir/R.txt" ]; then
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
done
for aar in "${ALL_AARS[@]}"; do
  [ -n "${IS_MAIN[$aar]:-}" ] && continue
  dir=$(explode "$aar")
  copy_classes "$dir" "$TARGET/test-classes"
done

# ---- 4. aapt -------------------------------------------------------------------------------
# framework-res.apk is Android 10 (API 29). Newer androidx (core >= 1.7) names framework attrs
# added later, e.g. android:lStar (API 31) in core's ColorStateListItem styleable, which aapt
# cannot resolve. A tiny extra "android" package (-x => package id 0x01) declares them at their
# real ids (from android.R.attr in org.robolectric:android-all) and is passed as a second -I.
# Add "name id" pairs here if aapt reports "unable to find attribute android:NAME".
NEWER_FRAMEWORK_ATTRS="lStar 0x01010647"
STUB=$TARGET/android/framework-extra
rm -rf "$STUB"; mkdir -p "$STUB/res/values"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>' > "$STUB/AndroidManifest.xml"
{
  echo '<resources>'
  while read -r name id; do
    [ -n "$name" ] || continue
    echo "  <attr name=\"$name\"/>"
    echo "  <public type=\"attr\" name=\"$name\" id=\"$id\"/>"
  done <<< "$NEWER_FRAMEWORK_ATTRS"
  echo '</resources>'
} > "$STUB/res/values/attrs.xml"
aapt package -f -x -M "$STUB/AndroidManifest.xml" -S "$STUB/res" -F "$STUB/framework-extra.apk"

GEN=$TARGET/generated-sources/r
OUT=$TARGET/android
rm -rf "$GEN"; mkdir -p "$GEN" "$OUT"
R_PKGS=(); [ -n "$EXTRA_R_PACKAGES" ] && IFS=: read -r -a R_PKGS <<< "$EXTRA_R_PACKAGES"
R_PKGS+=("${PKGS[@]}")
EXTRA=$(IFS=:; echo "${R_PKGS[*]}")   # e.g. com.example.lib:androidx.appcompat:androidx.core:...
ASSET_ARGS=(); [ -d "$ASSETS" ] && ASSET_ARGS=(-A "$ASSETS")

# -S order = precedence: the app's res first, then the AARs in Maven's dependency order.
# aapt logs "ResourceType W ... entry count inconsistent" for lookups through the two merged
# "android" packages; those lines are noise and are filtered out.
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -S "$RES" "${RES_ARGS[@]}" \
  "${ASSET_ARGS[@]}" \
  -I "$FRAMEWORK_RES" -I "$STUB/framework-extra.apk" \
  -J "$GEN" \
  ${EXTRA:+--extra-packages "$EXTRA"} \
  -F "$OUT/resources.ap_" 2> >(grep -v '^ResourceType W .*\(entry count inconsistent\|is beyond type entryCount\)' >&2)

cat "$AAR/main.list" "$AAR/test.list" 2>/dev/null > "$AAR/lists.last" || true

# ---- 5. Robolectric -----------------------------------------------------------------------
APP_PKG=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$OUT/resources.ap_
android_custom_package=$APP_PKG
EOF
