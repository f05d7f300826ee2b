#!/usr/bin/env bash
# Run by Maven (generate-sources). Unpacks the AARs that maven-dependency-plugin copied to
# target/aars/{main,test}, puts their classes on the class path (target/classes, target/test-classes),
# and compiles the project's res + all AAR res with aapt into target/resources.ap_,
# generating R.java for the AAR packages only (the project's own R.java files are hand-written).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/generated-sources/r && mkdir -p $T/aar $T/generated-sources/r $T/classes $T/test-classes
res=() pkgs=()
for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for a in $T/aars/$scope/*.aar; do
    [ -e "$a" ] || continue
    d=$T/aar/$(basename "$a" .aar); unzip -qo "$a" -d "$d"
    # pre-AndroidX AARs (android.support.*, no androidx): jetify their classes and layouts as Gradle's jetifier does
    if [ -e "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -ac 'android/support/' >/dev/null && ! unzip -p "$d/classes.jar" | grep -ac 'androidx/' >/dev/null; then
      java --add-exports java.base/jdk.internal.org.objectweb.asm=ALL-UNNAMED \
        --add-exports java.base/jdk.internal.org.objectweb.asm.commons=ALL-UNNAMED build/Jetify.java "$d/classes.jar"
      if [ -d "$d/res" ]; then find "$d/res" -name '*.xml' -exec sed -i -E -e 's#android\.support\.v7\.widget\.RecyclerView#androidx.recyclerview.widget.RecyclerView#g' \
        -e 's#android\.support\.v7\.#androidx.appcompat.#g' {} +; fi
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -qo "$j" -d $out -x 'META-INF/*'
      # Kotlin finds a library's top-level functions (extensions) through its META-INF/*.kotlin_module
      [ -e "$j" ] && { unzip -qo "$j" 'META-INF/*.kotlin_module' -d $out 2>/dev/null || true; }
    done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      # aapt2-era AAR values that aapt 1 rejects: <id name=x/> shorthand, format= on android: attrs
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
        -e 's#<dimen name="([^"]*)">([-0-9.]+%p?)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
      # resource dirs for API 30+ (-v30 .. -v39) reference framework resources that API 29's framework-res lacks
      find "$d/res" -maxdepth 1 -type d -regex '.*-v3[0-9]' -exec rm -rf {} +
      # newer AARs (core>=1.7, material>=1.5) use API 31 android:lStar, aapt 1 knows API 29: drop it
      find "$d/res" -name '*.xml' -exec sed -i -E -e 's#<attr name="android:lStar"[[:space:]]*/>##g' \
        -e 's#android:lStar="[^"]*"##g' {} +
      # aapt2 <macro> (material>=1.8): inline @macro/x references, drop the definitions
      if grep -rqs '<macro ' "$d/res"; then
        grep -rhs '<macro ' "$d/res" | sed -E 's#.*<macro name="([^"]*)">([^<]*)</macro>.*#s~@macro/\1([^A-Za-z0-9_]|$)~\2\\1~g#' > "$d/macros.sed"
        find "$d/res" -name '*.xml' -exec sed -i -E -f "$d/macros.sed" -e '/<macro /d' {} +
      fi
      res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
# aapt 1 compiles layouts in document order: forward @id refs fail. Declare every AAR id (from R.txt) up front.
mkdir -p $T/aar/_ids/res/values
{ echo '<resources>'; cat $T/aar/*/R.txt 2>/dev/null | awk '$2=="id"{print $3}' | sort -u |
  sed 's#.*#<item type="id" name="&"/>#'; echo '</resources>'; } > $T/aar/_ids/res/values/ids.xml
res+=(-S $T/aar/_ids/res)
own=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
# the project's packages that have no hand-written R.java get theirs from aapt (build/r-packages.txt)
pkgs+=($(grep -v '^#' build/r-packages.txt || true))
extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx "$own" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
  -I $FW -J $T/generated-sources/r ${extra:+--extra-packages $extra} \
  -F $T/resources.ap_
# core>=1.7 code reads R.styleable.ColorStateListItem_android_lStar (stripped above): alias it to app:lStar
find $T/generated-sources/r -name R.java -exec sed -i -E \
  's#^(\s*)public static int ColorStateListItem_lStar = ([0-9]+);#&\n\1public static int ColorStateListItem_android_lStar = \2;#' {} +
# keep the hand-written R of the project's package(s): drop aapt's copy of it
rm -f $T/generated-sources/r/${own//.//}/R.java
# and of the library packages whose R the first commit holds (e.g. com.google.android.play.corecommon)
for r in $(cd src/main/java && find . -name R.java); do rm -f $T/generated-sources/r/$r; done
echo "aapt: ${#pkgs[@]} AAR res dirs, R for: $extra"
