#!/usr/bin/env bash
# Stands in for a smart card: makes a SoftHSM2 token (a real PKCS#11 token) in DIR with its own
# softhsm2.conf, and puts on it an RSA key with its certificate and the CA certificate made by standin.TestPki.
# Usage: stubs/softhsm-token.sh DIR [PIN]   (PIN defaults to 1234; needs softhsm2 and opensc)
# Then: export SOFTHSM2_CONF=DIR/softhsm2.conf; library /usr/lib/softhsm/libsofthsm2.so
set -eu
dir=$(mkdir -p "$1" && cd "$1" && pwd); pin=${2:-1234}
here=$(cd "$(dirname "$0")/.." && pwd)
lib=/usr/lib/softhsm/libsofthsm2.so
rm -rf "$dir/tokens" && mkdir -p "$dir/tokens"
printf 'directories.tokendir = %s/tokens\nobjectstore.backend = file\nlog.level = ERROR\n' "$dir" > "$dir/softhsm2.conf"
export SOFTHSM2_CONF="$dir/softhsm2.conf"
if [ ! -f "$dir/pki/card/key.pem" ]; then
  [ -f "$here/target/classpath.txt" ] || (cd "$here" && mvn -q -B -DskipTests package)
  java -cp "$here/target/classes:$(cat "$here/target/classpath.txt")" standin.TestPki "$dir/pki" "${PKI_PORT:-8080}" >/dev/null
fi
softhsm2-util --init-token --free --label "Karta Testowa" --pin "$pin" --so-pin 87654321 >/dev/null
softhsm2-util --import "$dir/pki/card/key.pem" --token "Karta Testowa" --label "Karta Testowa" --id 01 --pin "$pin" >/dev/null
pkcs11-tool --module "$lib" --token-label "Karta Testowa" --login --pin "$pin" --write-object "$dir/pki/card/cert.der" --type cert --id 01 --label "Karta Testowa" >/dev/null
pkcs11-tool --module "$lib" --token-label "Karta Testowa" --login --pin "$pin" --write-object "$dir/pki/card/ca.der" --type cert --id 02 --label "Test CA" >/dev/null
echo "SOFTHSM2_CONF=$dir/softhsm2.conf"
