#!/bin/bash
# Android side of the Maven build (no Android SDK here): unpacks the AARs that copy-dependencies
# put in target/aar, makes the assets (the crossword database from src/main/db, Debian's hyphenation
# patterns), runs Debian's aapt for R and target/resources.ap_, and points Robolectric at them.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aars $T/assets $T/generated-sources/r
mkdir -p $T/aars $T/assets/hyphen $T/generated-sources/r $T/classes $T/test-classes/com/android/tools
for a in $T/aar/*.aar; do
  n=$T/aars/$(basename "$a" .aar)
  unzip -q -o "$a" -d "$n"
  for j in "$n"/classes.jar "$n"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qq -o "$j" -d $T/classes -x 'META-INF/*' 'module-info.class' 2>/dev/null || [ $? -eq 11 ]; fi
  done
  if [ -d "$n/assets" ]; then cp -r "$n/assets/." $T/assets/; fi
done
rm -rf $T/aar
# aapt v1 reads neither aapt2's <id name=".."/> nor the API 31 attribute android:lStar.
find $T/aars -path '*/res/values*' -name '*.xml' -exec sed -i \
  -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e '/<attr name="android:lStar"\/>/d' {} +
cp -r src/main/assets/. $T/assets/
sqlite3 $T/assets/com.facebook.katana.jar < src/main/db/crossword.sql
for p in EN_US:en_US RU:ru_RU FR:fr DE:de_DE ES:es_ES IT:it_IT; do
  cp "/usr/share/hyphen/hyph_${p#*:}.dic" "$T/assets/hyphen/${p%%:*}.dic"
done
res=()
pkgs=""
for d in $T/aars/*; do
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -n "$p" ]; then pkgs="$pkgs $p"; fi
done
pkgs=$(echo $pkgs | tr ' ' '\n' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A $T/assets -I $FW -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$pkgs"
# androidx.core reads ColorStateListItem_android_lStar on API 31+; the API 29 framework has none.
find $T/generated-sources/r -name R.java -exec sed -i \
  's/^\(\s*public static final int ColorStateListItem_lStar\s*=\s*\([0-9a-fx]*\);\)/\1 public static final int ColorStateListItem_android_lStar=\2;/' {} +
echo "android_resource_apk=$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
