#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to <build dir>/aar: their classes go to <build dir>/classes,
# their res/ joins the app's, and aapt makes R for the app and for each library that reads its own R.
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p "$T/classes" "$T/generated-sources/r"
res=(-S src/main/res) pkgs=()
for aar in "$T"/aar/*.aar; do
    d=${aar%.aar}
    rm -rf "$d" && unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
    # androidx.core's attributes clash with the support library's: only its classes are needed
    [ -d "$d/res" ] && [[ $d != */androidx.* ]] && res+=(-S "$d/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    if [ -f "$d/classes.jar" ] && grep -aq "${pkg//.//}/R\\$" <(unzip -p "$d/classes.jar"); then
        pkgs+=("$pkg")
    fi
done
pkgs_list=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs_list" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
