#!/bin/sh
# Does what an app's build would: takes the classes and R.txt out of each Android library (aar),
# runs aapt on the app's resources and writes the libraries' R classes.
# Usage: android.sh REACT_NATIVE_VERSION AARS_DIR GENERATED_SOURCES_DIR RESOURCE_PACKAGE
set -e
version=$1
aars=$2
out=$3
resources=$4

# React Native's Android library ships in its npm package
(cd "$aars" && npm pack --silent "react-native@$version" > /dev/null &&
    tar xzOf "react-native-$version.tgz" \
        "package/android/com/facebook/react/react-native/$version/react-native-$version-release.aar" > react-native.aar)
for aar in "$aars"/*.aar; do
    unzip -q -o "$aar" classes.jar R.txt -d "${aar%.aar}"
done

mkdir -p "$out"
aapt package -f -m -J "$out" -M src/main/AndroidManifest.xml -S src/main/res \
    -I /usr/share/android-framework-res/framework-res.apk -F "$resources"

# The ids in a library's R.txt are 0: each gets a unique one here.
r_class() { # R.txt, package, id prefix
    dir="$out/$(echo "$2" | tr . /)"
    mkdir -p "$dir"
    awk -v package="$2" -v prefix="$3" '
        BEGIN { print "package " package "; public final class R {" }
        $2 != type { if (type) print "}"; type = $2; print "public static final class " type " {" }
        {
            value = $1 == "int[]" ? substr($0, index($0, "{")) : $2 == "styleable" ? $4 : sprintf("0x%s%04x", prefix, NR)
            print "public static " $1 " " $3 " = " value ";"
        }
        END { print "} }" }' "$1" > "$dir/R.java"
}
r_class "$aars/react-native/R.txt" com.facebook.react 7e00
r_class "$aars/core/R.txt" androidx.core 7d00
