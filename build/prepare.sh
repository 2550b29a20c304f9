#!/usr/bin/env bash
# Build step run by Maven at generate-sources: copies the sources that are in the build
# (all of src/main/java less the files named in the excludes file), unpacks the AARs onto the
# class path, compiles src/main/res with Debian's aapt and checks the ids against R.java.
set -euo pipefail
base=$1 target=$2 framework=$3 excludes=$4
cd "$base"

# sources in the build
rm -rf "$target/src-main"
mkdir -p "$target/src-main"
cp -r src/main/java/. "$target/src-main/"
# stand-ins and stub servers of stubs/ (a package tree) compile with the app
if [ -d stubs ]; then
  (cd stubs && find . \( -name '*.java' -o -name '*.kt' \) -exec cp --parents {} "$target/src-main/" \;)
fi
grep -v '^\s*\(#\|$\)' "$excludes" | while read -r f; do rm -f "$target/src-main/$f"; done

# AARs: classes onto the class path, resources beside them
unpack() { # scope dir, classes dir
  local from=$target/aars/$1 into=$2
  mkdir -p "$into"
  for aar in "$from"/*.aar; do
    [ -e "$aar" ] || continue
    [ "$1" = test ] && [ -e "$target/aars/main/$(basename "$aar")" ] && continue
    local name; name=$(basename "$aar" .aar)
    local dir=$target/aar/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
      if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
          -e 's/<id name=/<item type="id" name=/g' \
          -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
        find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
      fi
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -q -o "$jar" -d "$into" -x 'META-INF/*'; fi
    done
  done
}
unpack main "$target/classes"
unpack test "$target/test-classes"

# resources
args=() packages=()
for dir in "$target"/aar/*/; do
  [ -d "$dir/res" ] || continue
  args+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
rm -rf "$target/r-raw" "$target/generated-sources/r"
mkdir -p "$target/r-raw" "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${args[@]}" -A src/main/assets --extra-packages "$extra" \
  -J "$target/r-raw" -F "$target/resources.ap_"
cp -r "$target/r-raw/." "$target/generated-sources/r/"
rm -f "$target/generated-sources/r/ch/quavivel/relaxsounds/R.java"
java build/ResourceTypeSwap.java "$target/resources.ap_" "$target/generated-sources/r" \
  src/main/java/ch/quavivel/relaxsounds/R.java "$target/r-raw/ch/quavivel/relaxsounds/R.java"
