#!/usr/bin/env bash
# The Android part of the Maven build (no Android SDK), run in generate-sources:
#  1. unpack every AAR that Maven resolved (target/aar/*-aars.txt) and put its classes.jar into
#     target/classes (test AARs: target/test-classes); unpack the apklib's Java sources into
#     target/generated-sources/apklib;
#  2. Debian's aapt v1: R.java for the app, for com.example.jack.jxshequ and for every library
#     with resources, and target/android/resources.ap_ (the resource apk Robolectric reads).
set -euo pipefail
BASEDIR=${1:?basedir}
TARGET=${2:?build dir}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
APP_PKG=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
OWN_PKGS=(com.example.jack.jxshequ)

command -v "$AAPT" >/dev/null || { echo "android-res.sh: no aapt: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-res.sh: no $FRAMEWORK: apt-get install -y android-framework-res" >&2; exit 1; }

xzip() { # xzip ARCHIVE DEST [exclude-pattern]
  local a=$1 d=$2 x=${3:-} rc=0 err
  mkdir -p "$d"
  if [ -n "$x" ]; then
    err=$(unzip -qo "$a" -d "$d" -x "$x" 2>&1) || rc=$?
    if [ $rc -ne 0 ] && [ $rc -ne 11 ]; then echo "$err" >&2; return $rc; fi  # 11: -x matched nothing
  else unzip -qo "$a" -d "$d"; fi
}

explode() { # explode LISTFILE KIND CLASSDIR
  local list=$1 kind=$2 classes=$3 i=0 a d j
  [ -s "$list" ] || return 0
  for a in $(tr ':' ' ' < "$list"); do
    i=$((i+1))
    # index prefix: android.arch.core:runtime and android.arch.lifecycle:runtime are both runtime-1.1.1.aar
    d="$TARGET/aar/$kind/$(printf '%02d' $i)-$(basename "$a")"
    xzip "$a" "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then xzip "$j" "$classes" 'META-INF/*'; fi
    done
    if [ -d "$d/src" ] && [[ $a == *.apklib ]]; then cp -r "$d/src/." "$TARGET/generated-sources/apklib/"; fi
  done
}

# --- 1. libraries (skipped while the lists are unchanged) ---
stamp="$TARGET/aar/.exploded"
lists() { cat "$TARGET/aar/main-aars.txt" "$TARGET/aar/test-aars.txt" 2>/dev/null; }
if [ -f "$stamp" ] && cmp -s "$stamp" <(lists) && [ -d "$TARGET/classes/android" ]; then
  echo "android-res.sh: libraries unchanged"
else
  rm -rf "$TARGET/aar/main" "$TARGET/aar/test" "$TARGET/generated-sources/apklib"
  mkdir -p "$TARGET/generated-sources/apklib"
  explode "$TARGET/aar/main-aars.txt" main "$TARGET/classes"
  explode "$TARGET/aar/test-aars.txt" test "$TARGET/test-classes"
  lists > "$stamp"
  echo "android-res.sh: unpacked $(ls "$TARGET/aar/main" | wc -l) main + $(ls "$TARGET/aar/test" 2>/dev/null | wc -l) test libraries"
fi

# --- the app's own classes are compiled afresh: a stale one must not stand in for a file left out ---
(cd "$BASEDIR" && find src/main/java stubs/libs -name '*.java' -printf '%h\n' | sed -E 's#^(src/main/java|stubs/libs)/##' | sort -u) |
  while read -r d; do rm -f "$TARGET/classes/$d"/*.class; done

# --- 2. aapt (skipped while no input is newer than the resource apk) ---
gen="$TARGET/generated-sources/r"; out="$TARGET/android"; apk="$out/resources.ap_"
inputs=("$MANIFEST" "$BASEDIR/src/main/res" "$stamp")
[ -d "$BASEDIR/src/main/assets" ] && inputs+=("$BASEDIR/src/main/assets")
if [ -f "$apk" ] && [ -d "$gen" ] && [ -z "$(find "${inputs[@]}" -newer "$apk" -print -quit)" ]; then
  echo "android-res.sh: resources unchanged"; exit 0
fi
res_args=(-S "$BASEDIR/src/main/res")      # the app first: with several -S the first one wins
pkgs=("${OWN_PKGS[@]}")
for d in "$TARGET"/aar/main/*/; do
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then
    res_args+=(-S "${d}res")
    p=$(grep -o 'package="[^"]*"' "${d}AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    if [ "$p" != "$APP_PKG" ] && [[ " ${pkgs[*]} " != *" $p "* ]]; then pkgs+=("$p"); fi
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
asset_args=(); [ -d "$BASEDIR/src/main/assets" ] && asset_args=(-A "$BASEDIR/src/main/assets")
rm -rf "$gen" "$apk"; mkdir -p "$gen" "$out"
echo "android-res.sh: aapt: $(( ${#res_args[@]} / 2 )) res dirs, ${#pkgs[@]} extra R packages"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK" \
  "${res_args[@]}" "${asset_args[@]}" \
  -J "$gen" --extra-packages "$extra" \
  -F "$apk"
