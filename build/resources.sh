#!/usr/bin/env bash
# Run by maven-antrun in generate-sources: unpacks the AARs that copy-dependencies put in target/aars,
# puts their classes into target/classes, compiles the app's and the libraries' resources with aapt
# into R.java and target/resources.ap_, and writes the test_config that Robolectric reads.
set -e
cd "$1"
for a in target/aars/*/*.aar; do (cd "$(dirname "$a")" && unzip -qo "$(basename "$a")" -x 'jni/*'); done
mkdir -p target/classes target/generated-sources/r target/test-classes/com/android/tools
for j in target/aars/*/classes.jar target/aars/*/libs/*.jar; do
  if [ -f "$j" ]; then unzip -qo "$j" -d target/classes -x 'META-INF/*'; fi
done
pkgs=""; res=""
for d in target/aars/*/; do
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # androidx.cardview's R is kept in src/main/java as the first commit has it.
    if [ "$p" != androidx.cardview ]; then pkgs="$pkgs:$p"; fi
  fi
  if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
  --extra-packages "${pkgs#:}" -J target/generated-sources/r -F target/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.talroza.newhometv\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/target/resources.ap_" > target/test-classes/com/android/tools/test_config.properties
