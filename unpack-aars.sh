#!/usr/bin/env bash
# Called by pom.xml at generate-sources with the AAR paths, one a line. Maven puts no AAR on a
# class path: each AAR goes to its own numbered folder (two share a name), its jars join
# target/classes, and aapt builds R for the app and every AAR from one resource table, plus the
# resources.ap_ that Robolectric reads (src/test/resources/com/android/tools/test_config.properties).
set -e
t=target
rm -rf $t/aars $t/generated-sources/r
mkdir -p $t/aars $t/classes $t/generated-sources/r
n=0; res=(); pkgs=()
while read -r aar; do
    n=$((n+1)); d=$t/aars/$n; mkdir -p $d
    (cd $d && jar xf "$aar")
    for j in $d/classes.jar $d/libs/*.jar; do
        if [ -f $j ]; then (cd $t/classes && jar xf ../../$j); fi
    done
    if [ -d $d/res ]; then res+=(-S $d/res); fi
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done <<< "$1"
rm -rf $t/classes/META-INF
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$2" \
    -J $t/generated-sources/r -F $t/resources.ap_ -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
