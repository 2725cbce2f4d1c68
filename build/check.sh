#!/usr/bin/env bash
# Developer aid: compiles the whole tree (no exclusions) with javac into a scratch folder and prints
# the errors, so work on one part can be checked without touching target/classes.
# Usage: build/check.sh [OUTDIR]   (needs one `mvn generate-sources` first)
set -uo pipefail
cd "$(dirname "$0")/.."
OUT=${1:-$(mktemp -d)}
mkdir -p "$OUT"
[ -s target/cp.txt ] || mvn -q -o dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >/dev/null
CP=$(cat target/cp.txt):$(ls target/android/aar/main/*/classes.jar target/android/aar/main/*/libs/*.jar 2>/dev/null | tr '\n' ':')
find src/main/java stubs target/generated-sources/r -name '*.java' ! -name 'R$*.java' > "$OUT/files.txt"
javac -nowarn -proc:none -encoding UTF-8 -Xmaxerrs 100000 -d "$OUT/classes" -cp "$CP" @"$OUT/files.txt" 2>&1
