#!/usr/bin/env bash
# Run by the pom at generate-sources, after the AARs are copied to target/aars: unpacks each
# AAR, puts the classes of its classes.jar into target/classes (those of the androidx.test AARs
# that Robolectric brings into target/test-classes), and compiles the app's resources with those
# of the AARs into R classes (target/generated-sources/r) and a resource package
# (target/suenos.ap_) that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=()
pkgs=()
for aar in "$t"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar/$name"
  unzip -qo "$aar" -d "$dir"
  dest="$t/classes"
  case $name in monitor-*|espresso-*) dest="$t/test-classes" ;; esac
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$dest" -x 'META-INF/*'; fi
  [ "$dest" = "$t/classes" ] || continue
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -F "$t/suenos.ap_"
