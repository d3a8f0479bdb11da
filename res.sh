#!/usr/bin/env bash
# Called by pom.xml (generate-sources): unpacks the AAR libraries that Maven resolved, compiles the
# resources with Debian's aapt into target/resources.ap_ with an R class per library, and tells
# Robolectric where the manifest and resources are.
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target A=$PWD/target/aars R=$PWD/target/generated-sources/r
rm -rf "$A" "$R"; mkdir -p "$A" "$R" "$T/classes" "$T/test-classes/com/android/tools"
res=() pkgs=()
# unpack LIST CLASSES: each AAR's classes go to CLASSES; the main ones' res and package to aapt.
unpack() {
  for aar in $(tr ':' ' ' < "$1"); do
    d=$A/$(basename "$aar" .aar)
    [ -d "$d" ] && continue
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi; done
    [ "$2" = "$T/classes" ] || continue
    if [ -d "$d/res" ]; then
      # aapt v10 lacks the <id/> shorthand and API 31's lStar.
      find "$d/res" -name '*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/; /<attr name="android:lStar"/d; s/android:lStar="[^"]*"//' {} +
      res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
  done
}
unpack "$T/aars-main.txt" "$T/classes"
unpack "$T/aars-test.txt" "$T/test-classes"
rm -rf "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --custom-package "${pkgs[0]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]:1}")" -F "$T/resources.ap_" -J "$R"
javac -nowarn -d "$T/classes" $(find "$R" -name '*.java')
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$T/resources.ap_" \
  > "$T/test-classes/com/android/tools/test_config.properties"
