#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the library AARs that pom.xml copied into target/aar,
# puts their classes into target/classes, runs Debian's aapt v1 to make R (app and libraries) and the
# resource apk, and writes the config that Robolectric reads to find them.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf "$T/aar-x" "$T/generated-sources/r" "$T/app.ap_"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"

# Puts a jar's classes into a folder; the jars without META-INF make unzip say so.
unjar() { unzip -q -o "$1" -x 'META-INF/*' -d "$2" 2>&1 | grep -v "caution: excluded" || true; }

res_dirs=()
packages=()
for aar in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unjar "$jar" "$T/classes"
  done
  if [ -d "$d/res" ]; then
    # aapt v1 does not know these aapt2 forms.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_dirs+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$T/generated-sources/r" -F "$T/app.ap_" 2>&1 | grep -v "Invalid ID 0x00000000" || true
[ -f "$T/app.ap_" ]

# androidx.test monitor and espresso-idling-resource, which Robolectric brings as AARs.
for aar in "$T"/test-aar/*.aar; do
  [ -f "$aar" ] || continue
  d="$T/aar-x/test-$(basename "$aar" .aar)"
  unzip -q -o "$aar" classes.jar -d "$d"
  unjar "$d/classes.jar" "$T/test-classes"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/app.ap_
android_custom_package=apps.com.lucren.soccerlibrary
EOF
