#!/usr/bin/env bash
# Starts one of the project's programs: ./run.sh MAIN_CLASS [ARGS...]
# Builds first when target/classpath.txt is missing; puts the classpath and the JDK 17 flags together.
here=$(cd "$(dirname "$0")" && pwd)
[ -f "$here/target/classpath.txt" ] || (cd "$here" && mvn -q -B -DskipTests package) || exit 1
exec java --limit-modules java.se,jdk.crypto.cryptoki,jdk.crypto.ec,jdk.localedata,jdk.charsets,jdk.httpserver,jdk.unsupported \
  --add-modules jdk.crypto.cryptoki \
  --add-exports jdk.crypto.cryptoki/sun.security.pkcs11=ALL-UNNAMED \
  --add-exports jdk.crypto.cryptoki/sun.security.pkcs11.wrapper=ALL-UNNAMED \
  --add-opens java.base/java.security=ALL-UNNAMED \
  --add-exports java.xml.crypto/org.jcp.xml.dsig.internal.dom=ALL-UNNAMED \
  -Djava.security.properties="$here/stubs/standin/windows-store.security" \
  $JAVA_OPTS -cp "$here/target/classes:$(cat "$here/target/classpath.txt")" "$@"
