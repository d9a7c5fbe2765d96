#!/bin/sh
# Build step (Maven has no AAR support): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the class path and makes R with Debian's aapt from the app's manifest and
# res plus the AARs' res. Usage: aars.sh PROJECT_DIR TARGET_DIR
set -e
base="$1"
cd "$2"
rm -rf aar-unpacked generated-sources/r
mkdir -p aar-unpacked classes test-classes generated-sources/r
res=""
packages=""
for aar in aars/*.aar test-aars/*.aar; do
  [ -f "$aar" ] || continue
  # the test AARs that the app's own AARs hold already are skipped
  case "$aar" in test-aars/*) [ -f "aars/${aar#test-aars/}" ] && continue ;; esac
  dir="aar-unpacked/$(basename "$aar" .aar)"
  unzip -qo "$aar" -d "$dir"
  case "$aar" in test-aars/*) out=test-classes ;; *) out=classes ;; esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
  done
  [ "$out" = classes ] || continue
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # framework-res.apk is API 29: drop what aapt v1 can't read
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i \
      -e '/android:lStar/d' -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' {} +
    res="$res -S $dir/res"
  fi
  if [ -s "$dir/R.txt" ]; then
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
  fi
done
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" $res \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F res.apk \
  --extra-packages "${packages#:}"
