#!/usr/bin/env bash
# Called by Maven (pom.xml, generate-sources): unpacks every AAR that maven-dependency-plugin
# copied to target/aars, puts their classes into target/classes, and runs Debian's aapt to make
# R (the app's package and each library's) and target/resources.ap_ for Robolectric.
# Usage: aapt.sh TARGET_DIR APP_PACKAGE FRAMEWORK_RES_APK
set -euo pipefail
target=$1 app_package=$2 framework=$3
base=$(cd "$target/.." && pwd)
unpacked=$target/aar
mkdir -p "$unpacked" "$target/classes" "$target/generated-sources/r"

res_args=() asset_args=() packages=()
for aar in "$target"/aars/*/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # Debian's aapt (v1) does not read two aapt2 spellings of the libraries' values.
        find "$dir/res" -path '*/values*/*.xml' -type f -exec sed -i -E \
            -e 's|<id name="([^"]+)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
            -e 's|(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"|\1|g' \
            -e 's|<attr format="[^"]*"[[:space:]]+name="android:|<attr name="android:|g' {} + 2>/dev/null || true
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
    done
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    [ -d "$dir/assets" ] && asset_args+=(-A "$dir/assets")
    if [ -s "$dir/R.txt" ]; then
        package=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        # The first commit holds these two packages' R classes itself.
        case "$package" in
            androidx.lifecycle.runtime|androidx.browser|"") ;;
            *) packages+=("$package") ;;
        esac
    fi
done

# android:lStar (API 31) is missing from Debian's API 29 framework-res.apk: a tiny second
# "android" package declares it with its real id.
fwext=$target/fwext
mkdir -p "$fwext/res/values"
echo '<manifest package="android"/>' > "$fwext/AndroidManifest.xml"
cat > "$fwext/res/values/attrs.xml" <<'EOF'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
aapt package -f -x -M "$fwext/AndroidManifest.xml" -S "$fwext/res" -I "$framework" -F "$fwext/fwext.apk" \
    2> >(grep -v 'ResourceType' >&2)

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework" -I "$fwext/fwext.apk" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" "${asset_args[@]}" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$extra" 2> >(grep -v 'ResourceType' >&2)
