#!/usr/bin/env bash
# Maven's generate-sources step: unpacks the AARs that dependency:copy-dependencies put in
# target/aars onto the class paths, compiles the app's and the libraries' resources with Debian's
# aapt into one resource APK with an R class for every package, and writes the file through which
# Robolectric finds them (com/android/tools/test_config.properties).
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t=${1:-$base/target}
framework=/usr/share/android-framework-res/framework-res.apk
exec 9>"$t/.resources.lock"; flock 9

rm -rf "$t/aar" "$t/libres" "$t/generated-sources/r" "$t/lstar"
mkdir -p "$t/aar" "$t/libres" "$t/generated-sources/r" "$t/classes" "$t/test-classes" "$t/assets" "$t/lstar/res/values"

packages=()
unpack() { # $1 = folder of AARs, $2 = class output folder
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar); dir=$t/aar/$name
    [ -e "$dir" ] && continue
    mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2" -x 'META-INF/*' >/dev/null 2>&1 || unzip -q -o "$jar" -d "$2"; fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      cp -r "$dir/res" "$t/libres/$name"
    fi
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
}
unpack "$t/aars/main" "$t/classes"
unpack "$t/aars/test" "$t/test-classes"

# What aapt 10 does not take in these libraries' resources (copies only).
python3 - "$t/libres" <<'EOF'
import os, re, sys, glob, shutil
root = sys.argv[1]
macros = {}
for f in glob.glob(root + '/*/values*/*.xml'):
    for n, v in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
        macros[n] = v
fractions = set()
for f in glob.glob(root + '/*/values*/*.xml'):
    fractions |= set(re.findall(r'<dimen name="([^"]+)">[\d.]+%</dimen>', open(f, encoding='utf-8').read()))
for lib in os.listdir(root):
    for d in os.listdir(os.path.join(root, lib)):
        m = re.search(r'-v(\d+)', d)
        if m and int(m.group(1)) >= 30:
            shutil.rmtree(os.path.join(root, lib, d)); continue
        for f in glob.glob(os.path.join(root, lib, d, '*.xml')):
            s = open(f, encoding='utf-8').read(); o = s
            s = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', s)
            s = re.sub(r'@macro/([\w.]+)', lambda x: macros[x.group(1)], s)
            s = re.sub(r'"@id/', '"@+id/', s)
            s = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', s)
            s = re.sub(r'<attr format="[^"]*" name="(android:\w+)"', r'<attr name="\1"', s)
            s = re.sub(r'(<attr name="android:\w+")\s+format="[^"]*"', r'\1', s)
            s = re.sub(r'<dimen name="([^"]+)">([\d.]+)%</dimen>', r'<item name="\1" type="fraction">\2%</item>', s)
            for n in fractions: s = s.replace('@dimen/' + n + '<', '@fraction/' + n + '<')
            if s != o: open(f, 'w', encoding='utf-8').write(s)
EOF

# android:lStar (API 31) for the API 29 framework-res: a tiny extra "android" package.
cat > "$t/lstar/res/values/public.xml" <<'EOF'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010547"/>
</resources>
EOF
cat > "$t/lstar/AndroidManifest.xml" <<'EOF'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
EOF
aapt package -f -x -M "$t/lstar/AndroidManifest.xml" -S "$t/lstar/res" -I "$framework" -F "$t/lstar/lstar.apk" 2> >(grep -v 'ResourceType W' >&2)

resdirs=(-S "$base/src/main/res")
[ -d "$t/libres/material-1.9.0" ] && resdirs+=(-S "$t/libres/material-1.9.0")
for d in "$t"/libres/*; do
  [ "$(basename "$d")" = material-1.9.0 ] || resdirs+=(-S "$d")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^com.obvatra.vts.infomobil$' | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${resdirs[@]}" \
  -I "$framework" -I "$t/lstar/lstar.apk" --extra-packages "$extra" \
  -J "$t/generated-sources/r" -F "$t/resources.apk" 2> >(grep -v 'ResourceType W' >&2)

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_resource_apk=$t/resources.apk
android_custom_package=com.obvatra.vts.infomobil
EOF
