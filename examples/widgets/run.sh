#!/usr/bin/env bash
# Runs the widgets example against the project's build and test classpath.
set -euo pipefail
cd "$(dirname "$0")/../.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/example.cp
cp="target/classes:target/test-classes:$(cat target/example.cp)"
mkdir -p target/example
javac -nowarn -d target/example -cp "$cp" examples/widgets/WidgetsExample.java
java -Djava.library.path=target/native -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/example:$cp" org.junit.runner.JUnitCore WidgetsExample
