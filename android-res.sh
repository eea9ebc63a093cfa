#!/bin/sh
# Android resource step of the Maven build; pom.xml runs it in generate-sources as
#   sh android-res.sh <build dir>
# In:  <build dir>/aars.txt, the ':'-separated AAR files Maven resolved (dependency:build-classpath).
# Out: each AAR's classes.jar (and libs/*.jar) unpacked into <build dir>/classes, so they are on
#      Maven's compile and test class path; R.java for the app, for every AAR that has resources
#      and for the stand-in libraries of stubs/ in <build dir>/generated-sources/r; the compiled
#      resources and assets <build dir>/resources.ap_; com/android/tools/test_config.properties
#      in <build dir>/test-classes, read by Robolectric.
set -eu
T=$1
for tool in aapt unzip; do
  command -v $tool >/dev/null || { echo "$tool missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
done
libres= packages=:com.android.tu.loadingdialog:com.flyco.tablayout
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
for aar in $(tr ':' ' ' < "$T/aars.txt"); do
  d=$T/aar/$(basename "$aar" .aar)
  unzip -q "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ ! -f "$jar" ] || unzip -qo "$jar" -d "$T/classes"
  done
  if [ -n "$(find "$d/res" -type f 2>/dev/null)" ]; then
    # aapt v1 rejects some aapt2-isms of newer AARs: the <id name=".."/> shorthand, a format
    # on a framework attr in <declare-styleable> ("already been defined"), and @id/ forward
    # references in layouts (material)
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -e 's/<id name=/<item type="id" name=/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    libres="$libres -S $d/res"
    packages="$packages:$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
  fi
done
assets=
[ ! -d src/main/assets ] || assets="-A src/main/assets"
echo "aapt --extra-packages $packages"
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml -S src/main/res $libres $assets --extra-packages "$packages" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
PROPS
