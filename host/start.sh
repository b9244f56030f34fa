#!/bin/sh
# The start: builds the app and the host when their sources changed, then runs the host session
# (host/HostSession.kt) under Robolectric; it reads commands from standard input.
# APP_BUILD_DIR=<folder> builds into and runs from another folder; MVN_ARGS (e.g. -o) go to Maven;
# HOST_JAVA_ARGS to java (e.g. -Drobolectric.logging=stderr shows the app's log).
set -e
ROOT=$(cd "$(dirname "$0")/.." && pwd)
OUT=${APP_BUILD_DIR:-$ROOT/build/app/target}
CP=$OUT/host.classpath
if [ ! -s "$CP" ] || [ -n "$(find "$ROOT/src" "$ROOT/stubs/android" "$ROOT/host" "$ROOT/pom.xml" \
        "$ROOT/build/app" "$ROOT/build/aars/pom.xml" -path "$ROOT/build/app/target" -prune -o -type f ! -name '*.sh' -newer "$CP" -print | head -1)" ]; then
    (cd "$ROOT" && mvn -B -q $MVN_ARGS -Dapp.build.dir="$OUT" test-compile \
        org.apache.maven.plugins:maven-dependency-plugin:3.6.1:build-classpath \
        -Dmdep.includeScope=test -Dmdep.outputFile="$CP") </dev/null >&2
fi
REPO=$(tr ':' '\n' < "$CP" | grep '/junit/junit/' | sed 's#/junit/junit/.*##')
exec java $HOST_JAVA_ARGS -Xmx4g -Djava.awt.headless=true --add-opens=java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false \
    -Dmaven.repo.local="$REPO" \
    -cp "$OUT/test-classes:$OUT/classes:$(cat "$CP"):$ROOT/build/aars/target/test-aar-classes" \
    app.calvalix.timebooklogin.host.HostMain
