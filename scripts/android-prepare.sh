#!/usr/bin/env bash
# Run by exec-maven-plugin in the generate-sources phase (see pom.xml). Does what AGP would do
# before compiling, with Debian's aapt:
#   1. unpack every AAR's classes.jar (and libs/*.jar) into target/classes (test-only AARs into
#      target/test-classes): both directories are on Maven's compile/test class paths;
#   2. link app + library resources with aapt2 (or aapt, AAPT=aapt) against Debian's
#      framework-res.apk (API 29)
#      -> target/generated-sources/aapt/**/R.java (app package + every library package)
#      -> target/resources.ap_ (binary resources + manifest, what Robolectric loads);
#   3. generate ViewBinding classes (scripts/ViewBindingGen.java) if androidx.viewbinding is used;
#   4. write com/android/tools/test_config.properties (Robolectric's "build system API").
# Env (set by the pom): BASEDIR TARGET FRAMEWORK_RES APP_PACKAGE MIN_SDK TARGET_SDK;
#   AAPT = aapt2 (default) or aapt. Both come from Debian's package "aapt" (Android 10 build tools).
#   aapt2 understands res/navigation, aapt (v1) does not.
set -euo pipefail

: "${BASEDIR:?}" "${TARGET:?}" "${APP_PACKAGE:?}"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MIN_SDK=${MIN_SDK:-23}
TARGET_SDK=${TARGET_SDK:-35}
AAPT=${AAPT:-aapt2}
# framework-res.apk from Debian's android-framework-res is Android 10
FRAMEWORK_API=${FRAMEWORK_API:-29}

die() { echo "android-prepare: $*" >&2; exit 1; }
command -v "$AAPT" >/dev/null || die "'$AAPT' not found: apt-get install -y aapt android-framework-res"
command -v aapt >/dev/null || die "'aapt' not found: apt-get install -y aapt android-framework-res"
[ -f "$FRAMEWORK_RES" ] || die "$FRAMEWORK_RES not found: apt-get install -y android-framework-res"
# unzip is much faster than one JVM per archive; jar (JDK) is the fallback
if command -v unzip >/dev/null; then extract() { unzip -q -o "$1" -d "$2"; }
else command -v jar >/dev/null || die "neither unzip nor jar on PATH"; extract() { (cd "$2" && jar xf "$1"); }; fi

MAIN_AARS=$TARGET/aars/main
TEST_AARS=$TARGET/aars/test
EXP=$TARGET/aar-exploded
GEN=$TARGET/generated-sources/aapt
CLASSES=$TARGET/classes
TEST_CLASSES=$TARGET/test-classes
TEST_CONFIG_DIR=$TARGET/generated-test-resources/android/com/android/tools
RES_APK=$TARGET/resources.ap_

rm -rf "$EXP" "$GEN"
mkdir -p "$EXP" "$GEN" "$CLASSES" "$TEST_CLASSES" "$TEST_CONFIG_DIR"

# --- public android:attr names of the framework we link against -------------------------------
FW_ATTRS=$TARGET/framework-public-attrs.txt
aapt dump resources "$FRAMEWORK_RES" 2>/dev/null \
  | awk '$1=="spec" && $3 ~ /^0x0101/ && $5=="flags=0x40000000" {sub(/^android:attr\//,"",$4); sub(/:$/,"",$4); print $4}' \
  | sort -u > "$FW_ATTRS"
[ -s "$FW_ATTRS" ] || die "could not read attributes from $FRAMEWORK_RES"
FW_COLORS=$TARGET/framework-public-colors.txt
aapt dump resources "$FRAMEWORK_RES" 2>/dev/null \
  | awk '$1=="spec" && $4 ~ /^android:color\// && $5=="flags=0x40000000" {sub(/^android:color\//,"",$4); sub(/:$/,"",$4); print $4}' \
  | sort -u > "$FW_COLORS"

# --- AAR order: as listed in pom.xml (tools/flatten-deps.py writes dependents before dependencies,
#     so a library's resources take precedence over those of the libraries it depends on) --------
ordered=()
while IFS= read -r f; do ordered+=("$f"); done < <(
  sed -n '/BEGIN flattened android deps/,/END flattened android deps/p' "$BASEDIR/pom.xml" \
  | grep '<type>aar</type>' \
  | sed -E 's#.*<groupId>([^<]+)</groupId><artifactId>([^<]+)</artifactId><version>([^<]+)</version>.*#\1.\2-\3.aar#')
for f in "$MAIN_AARS"/*.aar; do            # any AAR not in the list (declared by hand) goes last
  [ -e "$f" ] || continue
  b=$(basename "$f"); [[ " ${ordered[*]} " == *" $b "* ]] || ordered+=("$b")
done

unpack_classes() {   # $1 = exploded AAR dir, $2 = destination class dir
  local d=$1 dest=$2 j
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    extract "$j" "$dest"
  done
  rm -f "$dest/module-info.class"
}

# filtered copy of a library's res/ that aapt 10 + API-29 framework-res accepts
filter_res() {       # $1 = src res dir, $2 = dest res dir
  local src=$1 dst=$2
  mkdir -p "$dst"
  cp -r "$src"/. "$dst"/
  # aapt2-isms that aapt (v1) rejects: the short <id name="x"/> form, and a format="" on a
  # framework attribute inside a declare-styleable (<attr format="dimension" name="android:translationX"/>)
  { grep -rlsE '<id name=|<attr format="[^"]*" name="android:|<attr name="android:[^"]*" format=' "$dst" || true; } \
    | xargs -r sed -i -E \
        -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="([^"]+)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
  # ... and a <dimen> whose value is a fraction (Material: <dimen name="m3_fab_corner_size">30%</dimen>)
  { grep -rlsE '<dimen name="[^"]+">[-0-9.]+%p?</dimen>' "$dst" || true; } \
    | xargs -r sed -i -E 's#<dimen name="([^"]+)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
  # aapt (v1) rejects a forward "@id/x" that the same layout defines further down ("@+id/x"):
  # in XML files outside values*, make every id reference a "@+id/" one (same resulting ids)
  { find "$dst" -type f -name '*.xml' ! -path '*/values*' -exec grep -lsE '"@id/' {} + 2>/dev/null || true; } \
    | xargs -r sed -i -E 's#"@id/#"@+id/#g'
  # <macro> resources (aapt2-only, used by Material >= 1.7 for its M3 tokens): aapt 10 does not
  # know them, so substitute every @macro/NAME by its value and drop the definitions
  if grep -rqs '<macro name=' "$dst"; then
    local sedf=$dst/../macros.sed i
    grep -rhoE '<macro name="[^"]+">[^<]*</macro>' "$dst" \
      | sed -E 's#<macro name="([^"]+)">([^<]*)</macro>#\1\t\2#' \
      | awk -F'\t' '{ v=$2; gsub(/[\\&#]/, "\\\\&", v); printf "s#@macro/%s\\b#%s#g\n", $1, v }' > "$sedf"
    for i in 1 2 3; do   # macros may refer to macros
      { grep -rlsE '@macro/' "$dst" || true; } | xargs -r sed -i -E -f "$sedf"
    done
    { grep -rlsE '<macro name=' "$dst" || true; } | xargs -r sed -i -E '/<macro name="[^"]+">[^<]*<\/macro>/d'
    if grep -rqs '@macro/' "$dst"; then die "unresolved @macro/ reference in $src"; fi
  fi
  # framework colors newer than the framework we link against (@android:color/system_accent1_600 ...,
  # API 31/34, used by Material's values-v31/-v34 dynamic-color resources): a fixed grey instead
  local fwcolors
  fwcolors=$( { grep -rhoE '@android:color/[A-Za-z0-9_]+' "$dst" || true; } | sed 's#@android:color/##' | sort -u \
              | comm -23 - "$FW_COLORS" || true)
  if [ -n "$fwcolors" ]; then
    echo "android-prepare:   $(basename "$(dirname "$src")"): $(echo "$fwcolors" | wc -l) @android:color/* not in API $FRAMEWORK_API -> #ff808080" >&2
    local c sedc=$dst/../fwcolors.sed
    for c in $fwcolors; do echo "s#@android:color/$c\\b#\\#ff808080#g"; done > "$sedc"
    { grep -rlsE '@android:color/' "$dst" || true; } | xargs -r sed -i -E -f "$sedc"
  fi
  # android:* attributes the framework does not define (e.g. android:lStar, API 31, declared in
  # androidx.core's <declare-styleable name="ColorStateListItem">): turn the styleable entry into
  # a library-local attr "android_X" so R.styleable.<Styleable>_android_X still exists for the
  # library's compiled code (it then simply never has a value), and drop such attributes elsewhere.
  local unknown
  unknown=$(grep -rhoE '(name="android:[A-Za-z0-9_]+"|android:[A-Za-z0-9_]+=)' "$dst" 2>/dev/null \
            | sed -E 's/^name="android:([^"]+)"$/\1/; s/^android:([^=]+)=$/\1/' | sort -u \
            | comm -23 - "$FW_ATTRS" || true)
  [ -n "$unknown" ] || return 0
  local a files
  for a in $unknown; do
    echo "android-prepare:   $(basename "$(dirname "$src")"): android:$a is not in API $FRAMEWORK_API, rewritten" >&2
    files=$(grep -rlE "android:$a\b" "$dst" || true)
    [ -n "$files" ] || continue
    # <attr name="android:X"/> inside declare-styleable -> local attr android_X
    # <item name="android:X">..</item> -> removed;  android:X="..." attribute -> removed
    sed -i -E \
      -e "s#<attr name=\"android:$a\"[[:space:]]*/>#<attr name=\"android_$a\" format=\"float|integer|reference|color|boolean|dimension|string\"/>#g" \
      -e "s#<item name=\"android:$a\">[^<]*</item>##g" \
      -e "s#[[:space:]]android:$a=\"[^\"]*\"##g" \
      $files
    # the same <item> written over several lines
    perl -0pi -e "s#<item name=\"android:$a\">[^<]*</item>##g" $files
  done
}

lib_res=()   # filtered library res dirs, highest priority first
SYMS=$EXP/lib-symbols
mkdir -p "$SYMS"
n=0
for b in "${ordered[@]}"; do
  aar=$MAIN_AARS/$b
  [ -f "$aar" ] || die "$b listed in pom.xml but not copied to $MAIN_AARS"
  d=$EXP/${b%.aar}
  mkdir -p "$d" && extract "$aar" "$d"
  unpack_classes "$d" "$CLASSES"
  n=$((n+1))
  # library package (R class package) from its manifest
  pkg=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | sed -E 's/package="([^"]+)"/\1/')
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    filter_res "$d/res" "$d/res-aapt"
    lib_res+=("$d/res-aapt")
  fi
  # a library with resource symbols gets an R class in its package, holding exactly the symbols
  # of its R.txt (what its classes were compiled against); several AARs may share a package
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && [ -s "$d/R.txt" ]; then
    cat "$d/R.txt" >> "$SYMS/$pkg.txt"
  fi
done

# test-only AARs (e.g. androidx.test:monitor brought by Robolectric): classes only
for aar in "$TEST_AARS"/*.aar; do
  [ -e "$aar" ] || continue
  b=$(basename "$aar"); [ -f "$MAIN_AARS/$b" ] && continue
  d=$EXP/test-${b%.aar}
  mkdir -p "$d" && extract "$aar" "$d"
  unpack_classes "$d" "$TEST_CLASSES"
done

assets=()
[ -d "$BASEDIR/src/main/assets" ] && assets=(-A "$BASEDIR/src/main/assets")
# library assets are merged into the APK as AGP does (pdfbox-android's fonts and cmaps, for one)
for a in "$EXP"/*/assets; do
  case "$a" in "$EXP"/test-*) continue ;; esac
  [ -d "$a" ] && assets+=(-A "$a")
done

# link app + all library resources -> resource APK, the app's R.java and R.txt
mkdir -p "$TARGET/aapt"
if [ "$(basename "$AAPT")" = aapt2 ]; then
  FLAT=$EXP/flat; mkdir -p "$FLAT"
  overlays=()      # aapt2: the last -R wins, so lowest priority (deepest dependency) first, app last
  i=0
  for r in "${lib_res[@]}"; do
    i=$((i+1)); "$AAPT" compile --dir "$r" -o "$FLAT/lib$i.zip"
    overlays=(-R "$FLAT/lib$i.zip" "${overlays[@]}")
  done
  "$AAPT" compile --dir "$BASEDIR/src/main/res" -o "$FLAT/app.zip"
  "$AAPT" link -o "$RES_APK" \
    -I "$FRAMEWORK_RES" \
    --manifest "$BASEDIR/src/main/AndroidManifest.xml" \
    --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK" \
    "${overlays[@]}" -R "$FLAT/app.zip" --auto-add-overlay \
    "${assets[@]}" \
    --java "$GEN" \
    --output-text-symbols "$TARGET/aapt/R.txt" 2> >(grep -v "generated id 'android:id/" >&2)
else
  res_args=(-S "$BASEDIR/src/main/res")   # aapt: the first -S wins, app first
  for r in "${lib_res[@]}"; do res_args+=(-S "$r"); done
  "$AAPT" package -f -m \
    --auto-add-overlay \
    --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK" \
    -M "$BASEDIR/src/main/AndroidManifest.xml" \
    "${res_args[@]}" "${assets[@]}" \
    -I "$FRAMEWORK_RES" \
    -J "$GEN" \
    --output-text-symbols "$TARGET/aapt" \
    -F "$RES_APK"
fi

# library R classes: the names from each library's R.txt, the ids from the app's final R.txt
# (what AGP does for non-namespaced libraries; aapt --extra-packages would put every symbol of
# the app into every library R class: 80 MB of Java for this demo)
nlib=0
for f in "$SYMS"/*.txt; do
  [ -e "$f" ] || continue
  pkg=$(basename "$f" .txt)
  out=$GEN/${pkg//.//}/R.java
  mkdir -p "$(dirname "$out")"
  sort -u -k2,2 -k3,3 "$f" | awk -v pkg="$pkg" -v lib="$f" '
    FNR == NR { k = $1 " " $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); V[k] = v; next }
    FNR == 1 { printf "/* generated by scripts/android-prepare.sh from the AAR R.txt */\npackage %s;\n\npublic final class R {\n    private R() {}\n", pkg }
    {
      k = $1 " " $2 " " $3
      if (!(k in V)) { miss++; if (miss <= 5) printf "android-prepare:   %s: %s not in the linked resources\n", pkg, k > "/dev/stderr"; next }
      if ($2 != cls) { if (cls != "") print "    }"; cls = $2; printf "    public static final class %s {\n        private %s() {}\n", cls, cls }
      printf "        public static %s %s = %s;\n", $1, $3, V[k]
    }
    END { if (cls != "") print "    }"; print "}"; if (miss > 5) printf "android-prepare:   %s: %d symbols missing in all\n", pkg, miss > "/dev/stderr" }
  ' "$TARGET/aapt/R.txt" - > "$out"
  nlib=$((nlib+1))
done

# ViewBinding classes (AGP's viewBinding=true) when androidx.databinding:viewbinding is a dependency
if [ -f "$CLASSES/androidx/viewbinding/ViewBinding.class" ]; then
  "${JAVA:-java}" "$BASEDIR/scripts/ViewBindingGen.java" "$BASEDIR/src/main/res" "$GEN" "$APP_PACKAGE"
fi

cat > "$TEST_CONFIG_DIR/test_config.properties" <<EOF
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_resource_apk=$RES_APK
android_custom_package=$APP_PACKAGE
EOF
echo "android-prepare: $n AARs unpacked, R classes for $APP_PACKAGE + $nlib library packages, $(basename "$RES_APK") $(stat -c %s "$RES_APK") bytes"
