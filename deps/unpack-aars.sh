#!/usr/bin/env bash
# Explodes each AAR in $1/aars into $1/aar-exploded/<name>/ (res/, R.txt and the manifest stay there
# for aapt) and unpacks its classes.jar and libs/*.jar into $1/classes.
set -euo pipefail
target=$1
mkdir -p "$target/classes" "$target/aar-exploded"
for aar in "$target"/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$target/aar-exploded/$name"
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        (cd "$target/classes" && jar xf "$jar")
    done
done
rm -f "$target/classes/META-INF/MANIFEST.MF"
