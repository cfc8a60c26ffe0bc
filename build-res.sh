#!/usr/bin/env bash
# Links the app's resources and the AARs' resources with aapt2, writes R for the app and for every
# library package, puts the AARs' classes on the class path and writes Robolectric's test config.
set -e
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/flat $T/generated-sources/r
mkdir -p $T/flat $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
packages=()
flats=()
for aar in $T/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o $T/flat/$name.zip
    flats+=(-R $T/flat/$name.zip)
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt2 compile --dir src/main/res -o $T/app-res.zip
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I $FRAMEWORK --manifest src/main/AndroidManifest.xml --java $T/generated-sources/r \
  -o $T/resources.ap_ --auto-add-overlay "${assets[@]}" --extra-packages "$extra" \
  "${flats[@]}" $T/app-res.zip
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.myApp.mazala.quarterlyLesson
PROPS
