#!/bin/bash
# Unzips the AARs that Maven copied to target/aar-files, makes their resources readable for Debian's aapt (v1),
# puts their classes on the class path (target/classes) and compiles them with src/main/res into
# target/resources.ap_, writing the R classes to target/generated-sources/aapt. Run by the pom (generate-sources).
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aars $T/generated-sources/aapt
mkdir -p $T/aars $T/generated-sources/aapt $T/classes $T/test-classes/com/android/tools
pkgs=()
res=()
for aar in $T/aar-files/*.aar; do
    d=$T/aars/$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA'
    done
    [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
    rm -rf "$d"/res/*-v3[1-6]
    find "$d/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    res+=(-S "$d/res")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/aapt -F $T/resources.ap_ \
    --extra-packages "$(printf "%s\n" "${pkgs[@]}" | sort -u | paste -sd:)"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=net.ralsadex.telegramwatch
PROPS
