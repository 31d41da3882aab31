#!/bin/bash
# Puts each AAR's classes into target/classes, then makes R and target/app.apk (the resources
# Robolectric loads) from the app's res, which wins, and the AARs' res with Debian's aapt.
set -e
cd target
mkdir -p classes gen
res=(-S ../src/main/res)
packages=
for aar in aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -q "$aar" -d "$dir"
  unzip -qo "$dir/classes.jar" -d classes
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F app.apk --extra-packages "${packages#:}"
javac -nowarn -source 8 -target 8 -d classes $(find gen -name R.java)
