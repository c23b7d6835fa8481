#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the AARs' classes on the class paths, makes the
# app's and the libraries' R classes and the resource apk with Debian's aapt, copies the sources
# that compile (all but those in build/excluded-sources.txt) and builds the native stand-in.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

# 1. The sources that join the build.
rm -rf $T/compile-src && mkdir -p $T/compile-src
cp -rp src/main/java/. $T/compile-src/
{ grep -v '^\s*\(#\|$\)' build/excluded-sources.txt || true; } | while read -r f; do
  rm -f "$T/compile-src/$f"
done

# 2. AAR classes: main ones into target/classes, test-only ones into target/test-classes.
unpack() { # dir-of-aars, classes-dir
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    name=$(basename "$aar" .aar)
    out=$T/aar/unpacked/$name
    if [ ! -d "$out" ]; then
      mkdir -p "$out" && unzip -q -o "$aar" -d "$out"
      # aapt 1 reads neither <id name=".."/> nor android:lStar (API 29 lacks it).
      if [ -d "$out/res" ]; then
        { grep -rl '<id name=' "$out/res" || true; } | xargs -r sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g'
        { grep -rl 'android:lStar' "$out/res" || true; } | xargs -r sed -i '/android:lStar/d'
      fi
    fi
    for j in "$out"/classes.jar "$out"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$2"; fi
    done
  done
}
stamp=$T/aar/.unpacked
if [ ! -f $stamp ] || [ pom.xml -nt $stamp ] || [ ! -d $T/classes/androidx ]; then
  unpack $T/aar/main $T/classes
  mkdir -p $T/aar/test-only
  for aar in $T/aar/test/*.aar; do
    [ -f "$T/aar/main/$(basename "$aar")" ] || cp "$aar" $T/aar/test-only/
  done
  unpack $T/aar/test-only $T/test-classes
  touch $stamp
fi

# 3. R classes and the resource apk: the app's res linked with every library's res.
args=() ; pkgs=()
for aar in $T/aar/main/*.aar; do
  out=$T/aar/unpacked/$(basename "$aar" .aar)
  [ -d "$out/res" ] && args+=(-S "$out/res")
  if [ -s "$out/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf $T/generated-sources/aapt && mkdir -p $T/generated-sources/aapt $T/aapt
# API 29's framework-res lacks android:dataExtractionRules: aapt gets the manifest without it.
sed '/android:dataExtractionRules/d' src/main/AndroidManifest.xml > $T/aapt/AndroidManifest.xml
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M $T/aapt/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -A src/main/assets -I $FRAMEWORK --extra-packages "$extra" \
  -J $T/generated-sources/aapt -F $T/app.ap_ >/dev/null

# 4. The native library that DbEncryption loads: an empty stand-in (stubs/sqlcipher.c).
mkdir -p $T/native
[ $T/native/libsqlcipher.so -nt stubs/sqlcipher.c ] || gcc -shared -fPIC -o $T/native/libsqlcipher.so stubs/sqlcipher.c
