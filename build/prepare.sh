#!/usr/bin/env bash
# Run by Maven (generate-sources) from the project root. Fills what the compilers and Robolectric read:
#   target/java      src/main/java less the files named in build/excluded.txt, and stubs/
#   target/classes   the classes of every AAR (Maven puts no AAR on a class path), and the R classes
#   target/resources.ap_ and com/android/tools/test_config.properties for Robolectric's binary resources
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || { echo "needs Debian's aapt and android-framework-res" >&2; exit 1; }

# AARs: classes into target/classes, res and manifest kept per AAR.
res_args=()
packages=com.renvozo.library.account:com.renvozo.library.analytics.sdk:com.renvozo.library.mtsubxml
packages=$packages:com.renvozo.library.vchatbeauty.camera:com.renvozo.library.media.camera:com.renvozo.webview
packages=$packages:com.renvozo.vchatbeauty.album:com.renvozo.vchatbeauty.basecamera:com.renvozo.vchatbeauty.framework
packages=$packages:com.renvozo.vchatbeauty.subscribe
# These three hold only an <id name=.../> form that aapt can't read: their ids are in the app's res.
packages=$packages:androidx.savedstate:androidx.lifecycle.runtime:androidx.lifecycle.viewmodel
# A removed target/classes takes the unpacked AARs and the compiled R classes with it.
[ -f $T/classes/.aars ] || rm -rf $T/aar $T/r.md5
mkdir -p $T/classes
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    # META-INF comes too: Kotlin finds a library's top-level functions (viewModelScope) through its .kotlin_module.
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
  fi
  case "$name" in savedstate-1*|lifecycle-runtime-2*|lifecycle-viewmodel-2*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages=$packages:$pkg
  fi
done

touch $T/classes/.aars

# R classes and the resource APK, in one aapt run.
mkdir -p $T/r
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J $T/r -F $T/resources.ap_ --extra-packages "$packages"
# R classes are compiled here, once for each change of resources: their sources are too large to recompile each time.
r_sum=$(find $T/r -name R.java -print0 | sort -z | xargs -0 cat | md5sum | cut -d' ' -f1)
if [ "$(cat $T/r.md5 2>/dev/null)" != "$r_sum" ]; then
  find $T/r -name R.java > $T/r.list
  javac -nowarn -encoding UTF-8 -d $T/classes @$T/r.list
  echo "$r_sum" > $T/r.md5
fi

# Sources: the exclusion list holds "path  reason" lines; '#' starts a comment.
# A developer's untracked build/included.local names paths to build although the list still names them.
touch build/included.local
grep -v '^\s*\(#\|$\)' build/excluded.txt | awk '{print $1}' | grep -vxFf <(awk '{print $1}' build/included.local) \
  | sed 's|^src/main/java/|/|' > $T/excluded.rsync || true
stubs=(); [ -d stubs ] && stubs=(stubs/)
mkdir -p $T/java
rsync -rlc --delete --delete-excluded --exclude-from=$T/excluded.rsync src/main/java/ "${stubs[@]}" $T/java/

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.renvozo.vchatbeauty
EOF
