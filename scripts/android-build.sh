#!/usr/bin/env bash
# Does for Maven what the Android build would: unpacks the AARs' classes onto the class path,
# links src/main/res with the AARs' resources through Debian's aapt, writes R for the app and
# for each library package, and tells Robolectric where the manifest and resources are.
# Needs aapt, android-framework-res, unzip and perl.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
APP_PKG=com.velrolin.cginterior
GEN=$T/generated-sources/r
WORK=$T/android
rm -rf "$WORK" "$GEN"
mkdir -p "$WORK/aar" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

# Unzips an AAR's classes.jar and libs/*.jar into a class folder, Kotlin module files included.
unpack() {
    local aar=$1 dest=$2 dir
    dir=$WORK/aar/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$dest"
    done
    return 0
}

for aar in "$T"/aars/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/test-aars/*.aar; do [ -f "$aar" ] && unpack "$aar" "$T/test-classes"; done

# Material refers to macros by @macro/name, which aapt 10 doesn't know: collect them to inline.
MACROS=$WORK/macros.txt
cat "$WORK"/aar/*/res/values/*.xml 2>/dev/null | grep -oP '<macro name="[^"]+">[^<]*</macro>' > "$MACROS" || true

RES_ARGS=()
LIB_PKGS=()
for dir in "$WORK"/aar/*/; do
    dir=${dir%/}
    [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
    # aapt 10 (API 29) knows no qualifier above v29.
    find "$dir/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
    find "$dir/res" -name '*.xml' -print0 | MACROS=$MACROS xargs -0 -r perl -0pi -e '
        BEGIN { open my $f, "<", $ENV{MACROS}; local $/; my $t = <$f>; $m{$1} = $2 while $t =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g }
        s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
        s{<id name="([^"]+)"\s*>\s*</id>}{<item type="id" name="$1"/>}g;
        s{(<attr name="android:[^"]+")\s+format="[^"]*"}{$1}g;
        s{<attr format="[^"]*"\s+(name="android:[^"]+")}{<attr $1}g;
        s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item type="dimen" format="fraction" name="$1">$2</item>}g;
        s{<macro name="[^"]+">[^<]*</macro>\s*}{}g;
        s{\@macro/(\w+)}{exists $m{$1} ? $m{$1} : "\@macro/$1"}ge;
    '
    RES_ARGS+=(-S "$dir/res")
    LIB_PKGS+=("$(perl -ne 'print $1 if /package="([^"]+)"/' "$dir/AndroidManifest.xml")")
done

# Ids that the libraries refer to as @id/name without declaring them anywhere aapt 10 sees.
mkdir -p "$WORK/ids/values"
{
    echo '<resources>'
    grep -rhoP '@id/\K\w+' "$WORK"/aar/*/res | sort -u | sed 's/.*/    <item type="id" name="&"\/>/'
    echo '</resources>'
} > "$WORK/ids/values/ids.xml"
RES_ARGS+=(-S "$WORK/ids")

# Framework attribute android:lStar (API 31) is missing from Debian's framework-res: declare it.
LSTAR=$WORK/lstar
mkdir -p "$LSTAR/res/values"
cat > "$LSTAR/AndroidManifest.xml" <<'EOF'
<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="android"/>
EOF
cat > "$LSTAR/res/values/attrs.xml" <<'EOF'
<resources>
    <attr name="lStar" format="float"/>
    <public type="attr" name="lStar" id="0x01010647"/>
</resources>
EOF
aapt package -f -x -M "$LSTAR/AndroidManifest.xml" -S "$LSTAR/res" -I "$FRAMEWORK" -F "$LSTAR/lstar.apk"

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" -I "$LSTAR/lstar.apk" \
    -S src/main/res "${RES_ARGS[@]}" -J "$GEN" -F "$T/resources.ap_"

# The app's R with inner classes open, and one R per library package whose classes extend them.
APP_R=$GEN/${APP_PKG//.//}/R.java
perl -pi -e 's/public static final class (\w+)/public static class $1/' "$APP_R"
CLASSES=$(perl -ne 'print "$1\n" if /public static class (\w+)/' "$APP_R")
for pkg in $(printf '%s\n' "${LIB_PKGS[@]}" | sort -u); do
    [ "$pkg" = "$APP_PKG" ] && continue
    mkdir -p "$GEN/${pkg//.//}"
    {
        echo "package $pkg;"
        echo "public final class R {"
        for c in $CLASSES; do echo "    public static final class $c extends $APP_PKG.R.$c {}"; done
        echo "}"
    } > "$GEN/${pkg//.//}/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
EOF
