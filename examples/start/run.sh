#!/usr/bin/env bash
# Starts the game under Robolectric as the host does; arguments are touches "x,y" on a 900x1600
# screen and "back", e.g.: examples/start/run.sh 450,510 back 450,810
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/example.cp
cp="target/classes:target/test-classes:$(cat target/example.cp)"
mkdir -p target/example
javac -nowarn -d target/example -cp "$cp" examples/start/Play.java
java -Djava.library.path=target/native -Drobolectric.usePreinstrumentedJars=false -Dplay.input="$*" \
  -cp "target/example:$cp" org.junit.runner.JUnitCore Play
