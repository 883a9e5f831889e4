#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AAR dependencies that
# maven-dependency-plugin copied to target/aar, puts their classes into target/classes, and runs
# Debian's aapt over the app's and the libraries' resources and assets (merged in
# target/merged-assets, as an app build merges them). It writes the R classes to
# target/generated-sources/r, the resource package to target/resources.ap_, and the
# test_config.properties through which Robolectric loads them, and (scripts/viewbinding.py) the
# view binding classes of the layouts.
set -euo pipefail
framework_res=${1:-/usr/share/android-framework-res/framework-res.apk}
# The trial build (-Pall) adds the held resources, src/excluded/res.
extra_res=${2:-}
root=$(cd "$(dirname "$0")/.." && pwd)
target=$root/target
unpacked=$target/aar-unpacked
mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
assets=$target/merged-assets
rm -rf "$assets" && mkdir -p "$assets"

res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # aapt (v1) is stricter than aapt2, which newer AARs are built for: it knows no short
        # <id name="..."/> tag, no format on a redeclared android: attribute, and no @id/ that is
        # declared later in the same layout.
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
                -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
                -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' {} +
            find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's|="@id/|="@+id/|g' {} +
        fi
    fi
    if [ -f "$dir/classes.jar" ]; then
        (cd "$target/classes" && unzip -q -o "$dir/classes.jar")
    fi
    if [ -d "$dir/libs" ]; then
        for jar in "$dir"/libs/*.jar; do
            [ -e "$jar" ] && (cd "$target/classes" && unzip -q -o "$jar")
        done
    fi
    [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$assets/"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$package" ] && packages+=("$package")
done

[ -d "$root/src/main/assets" ] && cp -r "$root/src/main/assets/." "$assets/"
extra=$(IFS=:; echo "${packages[*]:-}")
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --non-constant-id \
    -M "$root/src/main/AndroidManifest.xml" \
    -S "$root/src/main/res" $( [ -d "$extra_res" ] && echo -S "$extra_res" ) "${res_args[@]}" \
    -A "$assets" \
    -I "$framework_res" \
    ${extra:+--extra-packages "$extra"} \
    -J "$target/generated-sources/r" \
    -F "$target/resources.ap_"
# The app's own ids are constants, as in an app build (holders name their layouts in @Layout);
# the libraries' R classes keep the same values, non-final.
sed -i 's/public static int /public static final int /' "$target/generated-sources/r/com/dorririo/matuan/R.java"
python3 "$root/scripts/viewbinding.py" "$target/generated-sources/r" "$root/src/main/res" \
    $( [ -d "$extra_res" ] && echo "$extra_res" )

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.dorririo.matuan
EOF
