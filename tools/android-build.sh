#!/usr/bin/env bash
# Android build step that Maven lacks (see shared BUILD-NOTES): unpacks the AARs that Maven
# resolves but puts on no class path, and runs aapt over the app's, the stand-ins' and every
# AAR's resources to make com.qw.game.R, each library's R and the packaged resources that
# Robolectric loads.
set -euo pipefail
target=$1
aars=$target/aars
rdir=$target/generated-sources/r
librdir=$target/generated-sources/libr
mkdir -p "$aars" "$target/classes" "$target/test-classes/com/android/tools"

res_args=()
packages=()
unpack() { # list-file classes-dir
    [ -f "$1" ] || return 0
    tr ':' '\n' < "$1" | while IFS= read -r aar || [ -n "$aar" ]; do
        [ -n "$aar" ] || continue
        name=$(basename "$(dirname "$(dirname "$(dirname "$aar")")")")-$(basename "$aar" .aar)
        if [ ! -d "$aars/$name" ]; then
            unzip -q -o "$aar" -d "$aars/$name"
        fi
        if [ -f "$aars/$name/classes.jar" ]; then
            unzip -qq -o "$aars/$name/classes.jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]
        fi
        for jar in "$aars/$name"/libs/*.jar; do
            [ -f "$jar" ] && { unzip -qq -o "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]; }
        done
        echo "$name"
    done
}
mapfile -t main_aars < <(unpack "$target/aars-main.txt" "$target/classes")
unpack "$target/aars-test.txt" "$target/test-classes" > /dev/null

for name in "${main_aars[@]}"; do
    if [ -d "$aars/$name/res" ] && [ -n "$(ls -A "$aars/$name/res")" ]; then
        res_args+=(-S "$aars/$name/res")
    fi
    if [ -s "$aars/$name/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aars/$name/AndroidManifest.xml" | head -n 1)")
    fi
done
if [ -d stubs/libs/res ]; then
    res_args=(-S stubs/libs/res "${res_args[@]}")
    [ -f stubs/libs/res-packages ] && while IFS= read -r p || [ -n "$p" ]; do
        [[ -n "$p" && "$p" != \#* ]] && packages+=("$p")
    done < stubs/libs/res-packages
fi

rm -rf "$rdir" "$librdir" && mkdir -p "$rdir" "$librdir"
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$librdir" --custom-package com.qw.game \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.ap_"
# The app's R goes to the root that the ButterKnife pass sees; the library R files only to the
# main compile. com.qw.game.Manifest is committed, so aapt's copy is dropped.
mkdir -p "$rdir/com/qw/game"
mv "$librdir/com/qw/game/R.java" "$rdir/com/qw/game/R.java"
rm -f "$librdir/com/qw/game/Manifest.java"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.qw.game
PROPS
