#!/bin/sh
# Unpacks the AARs in target/aar (classes into target/classes); makes R for the app, com.app and each
# AAR, and target/resources.ap_ for Robolectric, with Debian's aapt (which knows no <id/> or lStar).
set -e
cd "$(dirname "$0")"
res="-S src/main/res"; pkgs=com.app
for aar in target/aar/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; unzip -qo "$aar" -d "$d"
  [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d target/classes
  [ -d "$d/res" ] || continue
  for v in "$d"/res/values*/values*.xml; do
    [ ! -f "$v" ] || sed -i -e 's|<id name="\([^"]*\)"/>|<item name="\1" type="id"/>|g' -e '/android:lStar/d' "$v"
  done
  res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/resources.ap_ --extra-packages "$pkgs"
