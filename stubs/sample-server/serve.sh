#!/bin/bash
# Stand-in for the sample server: packs each folder of samples/ into <version>/<folder>/cpp.tar.gz
# next to the index <version>/cpp.json (the version from the oneAPI stand-in's version-tag file)
# and serves them on 127.0.0.1 with the JDK's jwebserver.
# Usage: serve.sh start PORT DIR      serve.sh stop DIR
set -eu
here=$(cd "$(dirname "$0")" && pwd)
if [ "$1" = stop ]; then kill "$(cat "$2/server.pid")" 2>/dev/null || true; exit 0; fi
port=$2; dir=$(mkdir -p "$3" && cd "$3" && pwd)
version=$(head -1 "$here/../oneapi/dev-utilities/latest/etc/samples-version-tag.txt")
out=$dir/$version; rm -rf "$out"; mkdir -p "$out"
for s in "$here"/samples/*/; do
  name=$(basename "$s"); mkdir -p "$out/$name"
  tar -czf "$out/$name/cpp.tar.gz" -C "$s" .
  cp "$s/README.md" "$out/$name/"
done
sed "s#@BASE@#http://127.0.0.1:$port/$version/#" "$here/cpp.json" > "$out/cpp.json"
"${JAVA_HOME:?}/bin/jwebserver" -b 127.0.0.1 -p "$port" -d "$dir" > "$dir/server.log" 2>&1 &
echo $! > "$dir/server.pid"
for i in $(seq 1 100); do (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null && exit 0; sleep 0.1; done
echo "sample server did not start on port $port" >&2; exit 1
