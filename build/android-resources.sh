#!/bin/bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
# unpacks the AARs that Maven resolved, puts their classes on the class path, links the app's
# and the libraries' resources with aapt v1 into target/resources.ap_ with the R classes, and
# writes Robolectric's test_config.properties for each flavour.
# Arguments: the application package of the flavour, the framework-res.apk to link against.
set -euo pipefail
APP_PACKAGE=$1
FRAMEWORK=$2
cd "$(dirname "$0")/.."
ROOT=$PWD
T=$ROOT/target
UNPACKED=$T/aar
GEN=$T/generated-sources/r
mkdir -p "$UNPACKED" "$T/classes" "$T/test-classes" "$GEN"

# aapt v1 refuses some forms that aapt2 takes: mend them in the unpacked copies
fix_resources() {
  find "$1" -path '*/values*' -name '*.xml' -exec perl -pi -e \
    's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g; s/(<attr name="android:[^"]*")\s+format="[^"]*"/$1/g' {} +
  find "$1" -path '*/layout*' -name '*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
}

RES_DIRS=()
EXTRA=(com.e510.libutils com.e510.libfirebase com.e510.libpush)

unpack() { # $1 aar, $2 classes directory
  local aar=$1 dest=$2 dir
  dir=$UNPACKED/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then fix_resources "$dir/res"; fi
    if [ -f "$dir/classes.jar" ]; then unzip -q -n "$dir/classes.jar" -d "$dest" > /dev/null; fi
    for jar in "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -n "$jar" -d "$dest" > /dev/null; fi
    done
  fi
  if [ "$dest" = "$T/classes" ]; then
    if [ -d "$dir/res" ]; then RES_DIRS+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
      local pkg
      pkg=$(perl -ne 'if (/package="([^"]+)"/) { print $1; exit }' "$dir/AndroidManifest.xml")
      # the first commit holds the R classes of some packages: compile those as given
      if [ ! -f "$ROOT/src/main/java/${pkg//.//}/R.java" ]; then EXTRA+=("$pkg"); fi
    fi
  fi
}

# once: the unpacked classes stay until 'mvn clean'
MAIN_AARS=$(tr ':' '\n' < "$T/aars-main.txt")
for aar in $MAIN_AARS; do unpack "$aar" "$T/classes"; done
for aar in $(tr ':' '\n' < "$T/aars-test.txt"); do
  if ! grep -qxF "$aar" <<< "$MAIN_AARS"; then unpack "$aar" "$T/test-classes"; fi
done

# attr is pinned at 0x03 (public.xml): aapt v1 then wants every other type that occurs pinned too,
# and type 0x01 empty or attr: anim and animator go after the others
PINS=$T/res-pins/values
rm -rf "$GEN" "$T/res-pins" && mkdir -p "$GEN" "$PINS"
perl -e '
  my %id = (anim=>23, animator=>24, bool=>4, drawable=>7, integer=>9, interpolator=>10, layout=>11,
            plurals=>12, string=>13, xml=>14, array=>15, font=>16, fraction=>18, menu=>19,
            mipmap=>20, raw=>21, transition=>22);
  my %seen;
  for my $dir (@ARGV) {
    for my $sub (glob("$dir/*")) {
      my ($type) = $sub =~ m{/([a-z]+)[^/]*$};
      if ($type ne "values") { $seen{$type} = 1; next; }
      for my $file (glob("$sub/*.xml")) {
        open(my $in, "<", $file) or next;
        local $/; my $xml = <$in>;
        $seen{$1} = 1 while $xml =~ /<(bool|integer|plurals|string|drawable|fraction|array|string-array|integer-array)[\s>]/g;
        $seen{$1} = 1 while $xml =~ /<item[^>]*type="([a-z]+)"/g;
      }
    }
  }
  $seen{array} = 1 if $seen{"string-array"} || $seen{"integer-array"};
  print "<resources>\n";
  printf "    <public-padding type=\"%s\" name=\"type_anchor_%s_\" start=\"0x7f%02x0000\" end=\"0x7f%02x0000\"/>\n",
    $_, $_, $id{$_}, $id{$_} for sort grep { $seen{$_} } keys %id;
  print "</resources>\n";
' src/main/res $(printf '%s\n' "${RES_DIRS[@]}" | grep -v '^-S$') > "$PINS/type_anchors.xml"
# the flavour is the application package; R stays com.e510.chill. The swinger build is linked
# too, so that its tests (*SwingerTest, surefire's second execution) run in the same command.
link() { # $1 flavour, $2 application package, then more aapt options
  local name=$1 package=$2
  shift 2
  mkdir -p "$T/flavours/$name/com/android/tools"
  perl -pe "s/package=\"com\.e510\.chill\"/package=\"$package\"/" src/main/AndroidManifest.xml > "$T/flavours/$name/AndroidManifest.xml"
  aapt package -f --auto-add-overlay \
    -M "$T/flavours/$name/AndroidManifest.xml" -I "$FRAMEWORK" \
    -S src/main/res -S "$T/res-pins" "${RES_DIRS[@]}" $( [ -d src/main/assets ] && echo -A src/main/assets ) \
    -F "$T/resources-$name.ap_" "$@"
  cat > "$T/flavours/$name/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources-$name.ap_
android_merged_manifest=$T/flavours/$name/AndroidManifest.xml
android_custom_package=com.e510.chill
EOF
}
link default "$APP_PACKAGE" -m -J "$GEN" --custom-package com.e510.chill \
  --extra-packages "$(IFS=:; echo "${EXTRA[*]}")"
link swinger com.e510.swinger
rm -f "$T/test-classes/com/android/tools/test_config.properties"  # of older builds: it would shadow the flavours' ones

# R classes are mostly javadoc: strip it to halve the compile time
find "$GEN" -name R.java -print0 | xargs -0 perl -0pi -e 's{/\*.*?\*/}{}gs; s/\n\s*\n/\n/g'
