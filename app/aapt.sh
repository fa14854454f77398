#!/usr/bin/env bash
# Generates R.java and the resources apk (.ap_, assets stored uncompressed) with Debian's aapt, for
# the app and for each exploded library whose resources a library reads through its own R.
# Usage: aapt.sh <project root> <app target dir> <exploded AARs dir>
set -euo pipefail
root=$1 target=$2 exploded=$3
libres="$target/lib-res"
rm -rf "$libres" "$target/generated-sources/r" && mkdir -p "$libres" "$target/generated-sources/r"
args=() packages=()
for dir in "$exploded"/*/; do
    name=$(basename "$dir")
    [ -s "$dir/R.txt" ] && [ -d "$dir/res" ] || continue
    cp -r "$dir/res" "$libres/$name"
    # aapt 1 knows API 29 at most: drop newer qualifiers and attributes, and use its id syntax.
    find "$libres/$name" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
    find "$libres/$name" -name '*.xml' -exec sed -i -e '/android:lStar/d' -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' {} +
    args+=(-S "$libres/$name")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -0 '' \
    -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" \
    -A "$root/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
