#!/bin/bash
# Starts the Eclipse 4.38 IDE (Java 17), assembled from Maven Central jars, with Ralsalor Studio installed:
# the plug-in and its IPAS fragment (as folders), the project bundle, the stand-ins of ../stubs and the IPAS data.
#   prerequisite: the bundles are built (mvn -B -DskipTests package in the project root)
#   usage: ide/launch.sh [extra-bundle.jar ...]   extra jars are installed too, at start level 4, and started
#   Without a display it starts Xvfb on :99 (apt-get install -y xvfb libgtk-3-0).
#   env:   DISPLAY (default :99), JAVA_HOME (default /usr/lib/jvm/java-17-openjdk-*), IDE_DATA (workspace, default ./ws),
#          JAVA_OPTS (extra JVM options), ARCH (x86_64|aarch64, default from uname -m), NO_START=1 (only write conf/config.ini)
set -e
H=$(dirname "$(readlink -f "$0")"); cd "$H"
JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/java-17-openjdk-* | head -1)}   # Eclipse 4.38 bundles: JavaSE-17
export DISPLAY=${DISPLAY:-:99}
mvn -B -q dependency:copy-dependencies -DoutputDirectory=plugins
[ -f tools/biz.aQute.bnd-7.1.0.jar ] || mvn -B -q dependency:copy -Dartifact=biz.aQute.bnd:biz.aQute.bnd:7.1.0 -DoutputDirectory=tools
if ! xdpyinfo >/dev/null 2>&1 && command -v Xvfb >/dev/null && [ ! -e /tmp/.X11-unix/X${DISPLAY#:} ]; then
  Xvfb "$DISPLAY" -screen 0 1280x1024x24 -nolisten tcp >/dev/null 2>&1 & echo $! > xvfb.pid; sleep 1
fi
[ -n "$ARCH" ] || case $(uname -m) in x86_64|amd64) ARCH=x86_64;; aarch64|arm64) ARCH=aarch64;; *) ARCH=$(uname -m);; esac

# 1. plain jars (no Bundle-SymbolicName) -> OSGi bundles with bnd (batik-X gets Orbit's name org.apache.batik.X,
#    which org.eclipse.e4.ui.css.core requires); exports carry the Maven version.
mkdir -p wrapped
for j in plugins/*.jar; do
  unzip -p "$j" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | grep -q '^Bundle-SymbolicName' && continue
  n=$(basename "$j" .jar); a=${n%-*}; v=${n##*-}
  [ -f "wrapped/$n.jar" ] && continue
  pk=$(unzip -Z1 "$j" | grep '\.class$' | grep '/' | sed 's#/[^/]*$##' | sort -u | tr / . | paste -sd,)
  [ -z "$pk" ] && continue          # resources only (batik-shared-resources)
  case $a in batik-*) bsn=org.apache.batik.${a#batik-};; ant) bsn=org.apache.ant;; *) bsn=$a;; esac
  printf 'Export-Package: %s;version="%s"\nImport-Package: !java.*,*;resolution:=optional\n' \
    "$(echo "$pk" | sed "s/,/;version=\"$v\",/g")" "$v" > "wrapped/$n.bnd"
  "$JAVA_HOME/bin/java" -jar tools/biz.aQute.bnd-7.1.0.jar wrap -b "$bsn" -v "$v" -p "wrapped/$n.bnd" -o "wrapped/$n.jar" "$j" >/dev/null
done

# 2. config.ini: every bundle jar; framework jar and foreign-platform fragments left out
rm -rf conf; mkdir -p conf
b=""
add() { b="$b,reference:file:$(readlink -f "$1")$2"; }
for j in plugins/*.jar wrapped/*.jar; do
  n=$(basename "$j")
  case $j in plugins/*) unzip -p "$j" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | grep -q '^Bundle-SymbolicName' || continue;; esac
  case $n in
    org.eclipse.osgi-[0-9]*|org.eclipse.equinox.launcher-*) continue;;  # the framework itself and its launcher
    osgi.annotation-*) continue;;                                        # compile-time annotations only
    org.eclipse.swt.gtk.linux.*) [[ $n == org.eclipse.swt.gtk.linux.$ARCH-* ]] || continue; add "$j";;
    org.apache.aries.spifly.dynamic.bundle-*) add "$j" "@1:start";;     # weaving hook must be there before jsvg/jetty/slf4j load
    org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) add "$j" "@2:start";;
    slf4j-simple-*) add "$j" "@2:start";;                                # SPI Fly registers the provider only once it is started
    org.eclipse.core.runtime-*|org.eclipse.equinox.http.jetty-*|org.eclipse.equinox.http.servlet-*) add "$j" "@start";;
    *) add "$j";;
  esac
done
# Ralsalor Studio: bundles of shape "dir" are unpacked, since the plug-in reads files under its folder
rm -rf bundles; mkdir -p bundles
for j in ../003_plugin/target/com.ralsalor.*.jar ../002_plugin/target/com.ralsalor.*.jar ../ipas/target/*.jar \
         ../001_project/target/com.ralsalor.*.jar ../stubs/*/target/*.jar; do
  case $j in *-sources.jar|*\**) continue;; esac
  m=$(unzip -p "$j" META-INF/MANIFEST.MF | tr -d '\r'); s=@start
  echo "$m" | grep -qE '^(Fragment-Host|Bundle-ActivationPolicy: lazy)' && s=""   # lazy: activated on first use (BootStarter)
  if echo "$m" | grep -q '^Eclipse-BundleShape: dir'; then
    d=bundles/$(basename "$j" .jar); unzip -q -o "$j" -d "$d"; add "$d" "$s"
  else add "$j" "$s"; fi
done
for j in "$@"; do add "$j" "@start"; done
cat > conf/config.ini <<EOF
osgi.bundles=${b#,}
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
org.osgi.service.http.port=0
org.eclipse.equinox.http.jetty.http.host=127.0.0.1
EOF

# 3. start (output to run.log, pid to pid) through the Equinox launcher, which stops the framework and ends the
#    process when the workbench closes (the framework's own main keeps it running: osgi.noShutdown=true)
[ -n "$NO_START" ] && exit 0
IDE_DATA=${IDE_DATA:-$H/ws}
"$JAVA_HOME/bin/java" -Xmx2g --add-modules=ALL-SYSTEM -Dosgi.framework=file:$(readlink -f plugins/org.eclipse.osgi-*.jar) $JAVA_OPTS \
  -jar plugins/org.eclipse.equinox.launcher-*.jar -configuration "file:$H/conf/" -data "$IDE_DATA" -consoleLog > run.log 2>&1 &
echo $! > pid
echo "started pid $(cat pid), log $H/run.log"
