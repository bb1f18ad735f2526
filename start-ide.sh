#!/bin/bash
# Starts the Eclipse IDE built by `mvn verify` with the plug-in and the stand-ins installed, the
# sample server stand-in running on 127.0.0.1 and the oneAPI stand-in as ONEAPI_ROOT.
# Usage: ./start-ide.sh [workspace-dir] [extra eclipse args...]
here=$(cd "$(dirname "$0")" && pwd)
export JAVA_HOME=${JAVA_HOME:-$(ls -d /usr/lib/jvm/temurin-25-jdk-* | head -1)}
port=${SAMPLE_SERVER_PORT:-18732}
served=$(mktemp -d)
"$here/stubs/sample-server/serve.sh" start "$port" "$served" || exit 1
trap '"$here/stubs/sample-server/serve.sh" stop "$served"; rm -rf "$served"' EXIT
export ONEAPI_ROOT=$here/stubs/oneapi
export PATH=$ONEAPI_ROOT/dev-utilities/latest/bin:$PATH
export CORE_EXAMPLE_SERVER_URL=http://127.0.0.1:$port/ IOT_CONNECT_TEST_URL=http://127.0.0.1:$port/
install=$(ls -d "$here"/product/target/products/com.intel.samples.ide/linux/gtk/*/ | head -1)
ws=${1:-$here/target/workspace}; shift
"$JAVA_HOME/bin/java" -Dosgi.requiredJavaVersion=21 -jar "$install"/plugins/org.eclipse.equinox.launcher_*.jar \
  -data "$ws" -consoleLog "$@"
