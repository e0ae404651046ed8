#!/usr/bin/env bash
# Build steps Maven has no plugin for: puts each unpacked AAR's classes on the class path, makes R and
# the resource package with Debian's aapt, writes Robolectric's test_config.properties, makes the
# stand-in server's key and trust stores from stubs/hosts, and compiles the stand-in server.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

mkdir -p $T/aars $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/keys $T/server-classes
for f in $T/aar-files/*.aar; do
    dir=$T/aars/$(basename "$f" .aar)
    [ -d "$dir" ] || unzip -q -o "$f" -d "$dir"
done
res=(-S src/main/res)
pkgs=()
for aar in $T/aars/*/; do
    name=$(basename "$aar")
    if [ -f "$aar/classes.jar" ]; then
        if [ "$name" = monitor ] || [ "$name" = espresso-idling-resource ]; then dest=$T/test-classes; else dest=$T/classes; fi
        unzip -o -q "$aar/classes.jar" -d "$dest" -x 'META-INF/*'
    fi
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    if [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && [ "$dest" = $T/classes ]; then pkgs+=("$pkg"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")

aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
    "${res[@]}" -I $FRAMEWORK --extra-packages "$extra" -F $T/resources.ap_

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ralberex.ryann.equitytitle
PROPS

if [ ! -f $T/keys/truststore.p12 ]; then
    san=$(grep -v '^#' stubs/hosts | tr -s ' \t' '\n' | grep -v '^127\.' | grep . | sort -u | sed 's/^/dns:/' | paste -sd,)
    keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
        -ext "SAN=$san" -storetype PKCS12 -keystore $T/keys/server.p12 -storepass changeit -keypass changeit
    keytool -exportcert -alias standin -keystore $T/keys/server.p12 -storepass changeit -file $T/keys/server.cer
    keytool -importcert -noprompt -alias standin -file $T/keys/server.cer -storetype PKCS12 \
        -keystore $T/keys/truststore.p12 -storepass changeit
fi

javac -nowarn -encoding UTF-8 -cp "$T/server-lib/*" -d $T/server-classes $(find stubs/server -name '*.java')
