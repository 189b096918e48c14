#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied to
# target/aars, makes R and the resources apk with aapt, the test config Robolectric reads, and the
# backend stub's TLS key.
set -e
T=target
X=$T/aar-unpacked
mkdir -p $X $T/classes $T/aar-test-classes $T/test-classes/com/android/tools $T/generated-sources/r
RES=()
PKGS=""
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$X/$name
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    dest=$T/classes
    # Robolectric's own AARs go beside the test classes (surefire's additionalClasspathElements)
    case $name in androidx.*) dest=$T/aar-test-classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -qo "$jar" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        RES+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        PKGS="$PKGS:$pkg"
    fi
done

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${RES[@]}" -A src/main/assets \
    --extra-packages "${PKGS#:}" -J $T/generated-sources/r -F $T/resources.ap_

ABS=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$ABS/src/main/AndroidManifest.xml
android_resource_apk=$ABS/$T/resources.ap_
android_custom_package=com.valbetia.vibrantwriter
EOF

# The backend stub serves TLS for www.backend.example; the test JVM trusts it through this store.
if [ ! -f $T/backend-trust.jks ]; then
    keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 \
        -dname CN=www.backend.example -ext SAN=dns:www.backend.example \
        -keystore $T/backend-key.jks -storepass changeit -keypass changeit -storetype JKS
    keytool -exportcert -alias backend -keystore $T/backend-key.jks -storepass changeit -file $T/backend.cer
    keytool -importcert -noprompt -alias backend -file $T/backend.cer \
        -keystore $T/backend-trust.jks -storepass changeit -storetype JKS
fi
