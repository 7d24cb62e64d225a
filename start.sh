#!/bin/sh
# Builds the modules and starts them as bundles in Equinox (OSGi) with its console on standard
# input, frame.home at this folder. Type console commands there, e.g. "Svc START ALL=true"; "exit"
# stops the framework and leaves.  SKIP_BUILD=1 sh start.sh skips the Maven build.
set -e
HOME_DIR=$(cd "$(dirname "$0")" && pwd)
RUN="$HOME_DIR/target/equinox"
cd "$HOME_DIR"

[ -n "$SKIP_BUILD" ] || mvn -q -B install -DskipTests

# Class path: the framework, the core stand-in, the socket module and the third-party jars of the modules.
rm -rf "$RUN/lib" "$RUN/configuration"
mkdir -p "$RUN/lib" "$RUN/bundles" "$RUN/configuration"
mvn -q -B -pl command,kafka,socket,web dependency:copy-dependencies \
	-DincludeScope=runtime -DoutputDirectory="$RUN/lib"
cp socket/target/prilero-socket-1.0.0.jar "$RUN/lib/"

# Bundles only, kept off the class path: the console (gogo and its Equinox adapter), then the modules.
BUNDLES=""
for a in org.apache.felix:org.apache.felix.gogo.runtime:1.1.6 org.apache.felix:org.apache.felix.gogo.shell:1.1.4 \
	org.apache.felix:org.apache.felix.gogo.command:1.1.2 org.eclipse.platform:org.eclipse.equinox.console:1.4.700
do
	jar="$RUN/bundles/$(echo "$a" | cut -d: -f2)-$(echo "$a" | cut -d: -f3).jar"
	[ -f "$jar" ] || mvn -q -B -N dependency:copy -Dartifact="$a" -DoutputDirectory="$RUN/bundles"
	BUNDLES="$BUNDLES,reference:file:$jar@start"
done
for m in kafka/target/prilero-kafka web/target/prilero-web command/target/prilero-command
do
	cp "$m-1.0.0.jar" "$RUN/bundles/"
	BUNDLES="$BUNDLES,reference:file:$RUN/bundles/$(basename "$m")-1.0.0.jar@start"
done

cat > "$RUN/configuration/config.ini" <<EOF
osgi.bundles=${BUNDLES#,}
osgi.parentClassloader=app
org.osgi.framework.bootdelegation=*
eclipse.ignoreApp=true
osgi.noShutdown=true
EOF

exec java -Dframe.home="$HOME_DIR" -cp "$RUN/lib/*" org.eclipse.core.runtime.adaptor.EclipseStarter \
	-configuration "$RUN/configuration" -console
