#!/usr/bin/env bash
# Build step run by Maven at generate-sources: unpacks the AARs that Maven copied to target/aar,
# puts their classes on the class path (target/aar-classes, copied into target/classes), runs aapt2
# for R and target/resources.ap_, and writes Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$1" && pwd)
t=$base/target
rm -rf "$t/aar-unpacked" "$t/aar-classes" "$t/aapt2"
mkdir -p "$t/aar-unpacked" "$t/aar-classes" "$t/aapt2" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
res=()
pkgs=()
for aar in "$t"/aar/*.aar; do
    d=$t/aar-unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$t/aar-classes"; fi
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        aapt2 compile --dir "$d/res" -o "$t/aapt2/$(basename "$d").zip"
        res+=(-R "$t/aapt2/$(basename "$d").zip")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
done
cp -r "$t/aar-classes/." "$t/classes/"
extra=$(IFS=:; echo "${pkgs[*]}")
[ -d "$base/src/main/assets" ] && res+=(-A "$base/src/main/assets")
# aapt2, not aapt: aapt aborts ("First type is not attr!") when public.xml gives attr a type id
# other than 0x01, and the code's numeric attr ids are 0x7f04xxxx. The app's resources come last,
# so they override the libraries'.
aapt2 compile --dir "$base/src/main/res" -o "$t/aapt2/app.zip"
aapt2 link -o "$t/resources.ap_" --manifest "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk --java "$t/generated-sources/r" \
    --extra-packages "$extra" --auto-add-overlay "${res[@]}" -R "$t/aapt2/app.zip"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_custom_package=io.fendarex.hodler
PROPS
