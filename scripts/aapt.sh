#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that copy-dependencies left in target/aars,
# puts their classes on the main or test class path, and makes R and target/resources.ap_ with
# Debian's aapt2 from the libraries' and the app's resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar" "$T/res-flat" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/res-flat" "$T/generated-sources/r" "$T/classes" "$T/test-classes"
libs=() packages=()
for scope in main test; do
  for f in "$T/aars/$scope"/*.aar; do
    [ -e "$f" ] || continue
    name=$(basename "$f" .aar)
    dir="$T/aar/$name"
    [ -d "$dir" ] && continue
    unzip -q -o "$f" -d "$dir"
    out="$T/classes"; [ "$scope" = test ] && out="$T/test-classes"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out"
    [ "$scope" = main ] || continue
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      aapt2 compile --dir "$dir/res" -o "$T/res-flat/$name.zip"
      libs+=(-R "$T/res-flat/$name.zip")
    fi
  done
done
aapt2 compile --dir src/main/res -o "$T/res-flat/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml -A src/main/assets \
  "${libs[@]}" -R "$T/res-flat/app.zip" --auto-add-overlay \
  --java "$T/generated-sources/r" --extra-packages "$extra" -o "$T/resources.ap_"
