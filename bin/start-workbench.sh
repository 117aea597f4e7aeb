#!/usr/bin/env bash
# Starts the Eclipse IDE workbench (org.eclipse.ui.ide.workbench) with the nine ObdeTo bundles, the CDT
# stand-in and the Eclipse 4.34 platform on the workspace folder given, building them first if needed.
# Usage: bin/start-workbench.sh WORKSPACE [more Eclipse arguments]   (headless: xvfb-run -a bin/start-workbench.sh ...)
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
ws=${1:?usage: bin/start-workbench.sh WORKSPACE}
shift
repo=$root/releng/site/target/repository/plugins
[ -d "$repo" ] || (cd "$root" && mvn -B -q -DskipTests package)
conf=$root/target/workbench
rm -rf "$conf" && mkdir -p "$conf/configuration" "$conf/bundles"
# The repository leaves out the launcher and SWT's native fragment: take them from Maven's cache.
m2=${MAVEN_REPO:-$HOME/.m2/repository}/org/eclipse/platform
arch=$(uname -m); [ "$arch" = arm64 ] && arch=aarch64
swt=$(ls "$m2"/org.eclipse.swt.gtk.linux.$arch/3.128.0/*.jar)
bundles=
for jar in "$repo"/*.jar $swt; do
    name=$(basename "$jar" .jar)
    id=${name%%_*}
    case $id in
        org.eclipse.osgi) framework=$jar; continue ;;
        org.eclipse.equinox.common|org.apache.felix.scr|org.eclipse.equinox.event) start=@2:start ;;
        org.eclipse.core.runtime) start=@start ;;
        *) start= ;;
    esac
    # Bundles that read their own files (Eclipse-BundleShape: dir) run unpacked, in a folder named
    # without the version, so paths into them (the targets file's DTD) hold from build to build.
    if unzip -p "$jar" META-INF/MANIFEST.MF | tr -d '\r' | grep -q '^Eclipse-BundleShape: dir'; then
        unzip -q -o "$jar" -d "$conf/bundles/$id"
        jar=$conf/bundles/$id
    fi
    bundles="$bundles${bundles:+,}reference:file:$jar$start"
done
cat > "$conf/configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
INI
# The launcher stops the framework and ends the process when the workbench closes; -install keeps the
# install location on the repository's plugins folder, as the framework jar's own main gave it.
exec java -Dosgi.framework="file:$framework" -jar "$m2"/org.eclipse.equinox.launcher/1.6.900/*.jar \
    -install "$repo" -configuration "$conf/configuration" -data "$ws" "$@"
