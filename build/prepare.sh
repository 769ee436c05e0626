#!/usr/bin/env bash
# Build step run by Maven in generate-sources (see pom.xml):
#  1. npm ci for the engine page's libraries (pdf.js, SheetJS), copied with src/main/assets into
#     target/assets, which aapt packs into the resource APK that the app and Robolectric read;
#  2. unpacks every AAR that dependency:build-classpath listed: classes into target/classes (main)
#     or target/test-classes (test only), res into a sanitized copy for aapt;
#  3. runs Debian's aapt once over the app's res and every library's res, writing the libraries'
#     R classes (target/generated-sources/aapt) and resources.ap_;
#  4. fails when a field of the hand-written R.java differs from aapt's table.
set -euo pipefail
base="$(cd "$(dirname "$0")/.." && pwd)"
t="$base/target"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/aapt"

# 1. engine libraries and assets
if [ -f "$base/package.json" ]; then
  if [ ! -d "$base/node_modules" ] || [ "$base/package-lock.json" -nt "$base/node_modules/.stamp" ]; then
    (cd "$base" && npm ci --no-audit --no-fund --loglevel=error) && touch "$base/node_modules/.stamp"
  fi
fi
rm -rf "$t/assets" && mkdir -p "$t/assets"
[ -d "$base/src/main/assets" ] && cp -r "$base/src/main/assets/." "$t/assets/"
if [ -d "$base/node_modules/pdfjs-dist" ]; then
  mkdir -p "$t/assets/engine/lib"
  cp "$base/node_modules/pdfjs-dist/legacy/build/pdf.min.mjs" \
     "$base/node_modules/pdfjs-dist/legacy/build/pdf.worker.min.mjs" \
     "$base/node_modules/xlsx/dist/xlsx.full.min.js" "$t/assets/engine/lib/"
fi

# 2. AARs (the path lists are ':'-joined)
tr ':' '\n' < "$t/aar-main.txt" | sed '/^$/d' | sort -u > "$t/aar-main.list"
tr ':' '\n' < "$t/aar-test.txt" | sed '/^$/d' | sort -u | comm -23 - "$t/aar-main.list" > "$t/aar-test.list"
unpack() { # aar, classes dir
  local name d
  name="$(basename "$1" .aar)"; d="$t/aar/$name"
  if [ ! -f "$d/.done" ]; then
    rm -rf "$d" && mkdir -p "$d" && unzip -qo "$1" -d "$d"
    touch "$d/.done"
  fi
  if [ ! -f "$2/.$name" ]; then
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$2"; fi
    done
    rm -f "$2/META-INF/MANIFEST.MF" "$2/module-info.class" "$2"/META-INF/versions/*/module-info.class
    touch "$2/.$name"
  fi
}
res_args=(); pkgs=()
while read -r a; do
  unpack "$a" "$t/classes"
  d="$t/aar/$(basename "$a" .aar)"
  if [ -d "$d/res" ]; then
    if [ ! -d "$d/res-clean" ]; then
      cp -r "$d/res" "$d/res-clean"
      # API 31 attribute unknown to the API 29 framework; aapt2-only id syntax
      find "$d/res-clean" -name '*.xml' -exec sed -i -E \
        -e 's/ android:lStar="[^"]*"//g' -e '/<attr name="android:lStar"\/>/d' \
        -e 's/<id name="([^"]*)"\/>/<item type="id" name="\1"\/>/g' {} +
    fi
    res_args+=(-S "$d/res-clean")
  fi
  p="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  [ -n "$p" ] && pkgs+=("$p")
done < "$t/aar-main.list"
while read -r a; do unpack "$a" "$t/test-classes"; done < "$t/aar-test.list"

# 3. aapt
gen="$t/generated-sources/aapt"
rm -rf "$gen" && mkdir -p "$gen"
extra="$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -vx com.torvarel.app | paste -sd:)"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res_args[@]}" -A "$t/assets" \
  --extra-packages "$extra" --non-constant-id \
  -J "$gen" --output-text-symbols "$t/aapt" -F "$t/aapt/resources.ap_"

# 4. R.java must match aapt's table
python3 - "$base/src/main/java/com/torvarel/app/R.java" "$t/aapt/R.txt" <<'EOF'
import re, sys
src = open(sys.argv[1]).read()
table = {}
for line in open(sys.argv[2]):
    f = line.split()
    if len(f) == 4 and f[0] == "int":
        table[(f[1], f[2])] = int(f[3], 16)
bad = []
for cls, body in re.findall(r"static final class (\w+) \{(.*?)\n    \}", src, re.S):
    for name, val in re.findall(r"int (\w+)\s*=\s*(0x[0-9a-fA-F]+)", body):
        if table.get((cls, name)) != int(val, 16):
            bad.append(f"R.{cls}.{name} = {val}, aapt: {hex(table[(cls, name)]) if (cls, name) in table else 'missing'}")
if bad:
    sys.exit("R.java differs from the resources:\n  " + "\n  ".join(bad))
EOF
rm -f "$gen/com/torvarel/app/R.java"
