#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes into target/classes, makes R for the app
# and every library package with Debian's aapt, packs the resources and assets into a resource APK
# (with the AARs' assets) and tells Robolectric where they are (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/r $T/classes/META-INF/services
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/classes/com/android/tools

support=() others=() otherdirs=() packages=() assets=(-A src/main/assets)
for a in $T/aars/*.aar; do
    n=$(basename "$a" .aar)
    d=$T/aar/$n
    mkdir -p "$d"
    unzip -oq "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] || continue
        unzip -oqq "$j" -x 'META-INF/*' -d $T/classes || [ $? -eq 11 ]  # 11: no META-INF
        # service registrations of several jars are merged, not overwritten
        for s in $(unzip -Z1 "$j" 'META-INF/services/*' 2>/dev/null | grep -v '/$'); do
            mkdir -p $T/classes/META-INF/services
            unzip -p "$j" "$s" >> "$T/classes/$s"
        done
    done
    [ -d "$d/assets" ] && assets+=(-A "$d/assets")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    packages+=("$p")
    if [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f)" ]; then
        case "$p" in android.*) support+=(-S "$d/res");; *) others+=(-S "$d/res"); otherdirs+=("$d/res");; esac
    fi
done
for s in stubs/acra/services/*; do
    cat "$s" >> "$T/classes/META-INF/services/$(basename "$s")"
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)

run_aapt() {
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res \
        "${support[@]}" "${others[@]}" "${assets[@]}" \
        -I /usr/share/android-framework-res/framework-res.apk \
        -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
}
# The support library and androidx both define some enum and flag attributes; the support
# library's definition (first on the list) is kept and androidx's becomes a plain reference.
for try in 1 2 3 4 5 6; do
    run_aapt 2> $T/aapt.log && break
    attrs=$(sed -n 's/.*Attribute "\([^"]*\)" already defined with incompatible format.*/\1/p' $T/aapt.log | sort -u)
    [ -n "$attrs" ] && [ $try -lt 6 ] || { cat $T/aapt.log >&2; exit 1; }
    for attr in $attrs; do
        for f in $(grep -rl --include=values.xml "<attr.* name=\"$attr\"" "${otherdirs[@]}"); do
            perl -0pi -e "s{<attr( format=\"[^\"]*\")? name=\"$attr\"( format=\"[^\"]*\")?(>.*?</attr>|/>)}{<attr name=\"$attr\"/>}gs" "$f"
        done
    done
done

cat > $T/classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.raltador.pdialer
EOF
