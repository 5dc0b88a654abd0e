#!/usr/bin/env bash
# Starts the mod in the stand-in host (host.Start): builds, then runs in the game directory $1 (default run/).
set -euo pipefail
cd "$(dirname "$0")/.."
export JAVA_HOME="$(echo /usr/lib/jvm/temurin-25-jdk-*)"
mvn -q -B -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >&2
exec "$JAVA_HOME/bin/java" -Djava.awt.headless=true -javaagent:target/tab_organizer-1.0.0-agent.jar \
    -cp "target/classes:$(cat target/classpath.txt)" host.Start "${1:-run}"
