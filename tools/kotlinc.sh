#!/usr/bin/env bash
# Runs the Kotlin compiler (the embeddable build in target/kotlinc) and copies its classes into
# the output directory. It writes to a directory of its own first: when its output directory is
# also on its class path, kotlinc 1.7 cannot see the nested classes of the AARs unpacked there.
#   tools/kotlinc.sh <kotlinc dir> <output dir> <kotlinc arguments...>
set -euo pipefail
kotlinc=$1; out=$2; shift 2
tmp=$out-kotlin
rm -rf "$tmp"
java -cp "$kotlinc/*" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler "$@" -d "$tmp"
mkdir -p "$out" && cp -r "$tmp/." "$out/"
