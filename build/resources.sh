#!/bin/bash
# Packages src/main/res and src/main/assets with Debian's aapt into target/resources.ap_,
# giving every resource the id that src/main/java/com/jalvaza/launcher/R.java gives it,
# and writes the test_config.properties through which Robolectric loads that package.
set -e -o pipefail
cd "$(dirname "$0")/.."
T=target/aapt
FW=/usr/share/android-framework-res/framework-res.apk
MANIFEST=src/main/AndroidManifest.xml
mkdir -p src/main/assets
rm -rf $T && mkdir -p $T/pass1 $T/res/values $T/gen $T/config/com/android/tools

# "type name id" lines of an R.java, ids in decimal; styleable indices left out.
ids() {
  awk 'function hex(s,  i, n) { n = 0; for (i = 3; i <= length(s); i++) n = n * 16 + index("0123456789abcdef", tolower(substr(s, i, 1))) - 1; return n }
       /static final class/ { t = $5 }
       t != "styleable" && /static final int / {
         sub(/.*static final int /, ""); gsub(/[ ;]/, ""); split($0, p, "=")
         v = p[2]; if (v ~ /^0x/) v = hex(v); print t, p[1], v }' "$1" | sort
}

# Pass 1 finds the resources that exist; the ones R.java names get its ids through public.xml.
aapt package -f -M $MANIFEST -S src/main/res -I $FW -J $T/pass1
ids src/main/java/com/jalvaza/launcher/R.java > $T/r.txt
ids $T/pass1/R.java > $T/found.txt
join -j1 <(awk '{ print $1 "/" $2, $3 }' $T/r.txt) <(awk '{ print $1 "/" $2 }' $T/found.txt) > $T/public.txt
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  awk '{ split($1, k, "/"); if (k[1] == "id") printf "  <item type=\"id\" name=\"%s\"/>\n", k[2]
         printf "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", k[1], k[2], $2 }' $T/public.txt
  echo '</resources>'
} > $T/res/values/public.xml

aapt package -f -M $MANIFEST -S $T/res -S src/main/res --auto-add-overlay -A src/main/assets \
  -I $FW -F target/resources.ap_ -J $T/gen
ids $T/gen/R.java > $T/made.txt
if ! diff <(join -j1 <(awk '{ print $1 "/" $2, $3 }' $T/r.txt) <(awk '{ print $1 "/" $2, $3 }' $T/made.txt) \
      | awk '$2 != $3') /dev/null; then
  echo "aapt gave these resources (name, R.java's id, aapt's id) other ids than R.java" >&2
  exit 1
fi

cat > $T/config/com/android/tools/test_config.properties <<EOF
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/$MANIFEST
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.jalvaza.launcher
EOF
