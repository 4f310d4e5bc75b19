#!/usr/bin/env bash
# Builds each stubs/native/<name>.c into target/native/lib<name>.so (JNI headers of the JDK).
set -euo pipefail
cd "$(dirname "$0")/../.."
mkdir -p target/native
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in stubs/native/*.c; do
	[ -e "$c" ] || continue
	gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "target/native/lib$(basename "$c" .c).so" "$c" -lm
done
