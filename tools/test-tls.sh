#!/usr/bin/env bash
# The stand-in's certificate for https://community.example/ and a trust store that only the
# test and start JVMs use (-Djavax.net.ssl.trustStore). Made once per build directory.
set -euo pipefail
DIR=${1:?dir}; KEYTOOL=${2:-keytool}
[ -f "$DIR/trust.p12" ] && exit 0
mkdir -p "$DIR"
"$KEYTOOL" -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=community.example \
  -ext SAN=dns:community.example -keystore "$DIR/standin.p12" -storetype PKCS12 -storepass changeit -keypass changeit
"$KEYTOOL" -exportcert -alias standin -keystore "$DIR/standin.p12" -storepass changeit -rfc -file "$DIR/standin.crt"
"$KEYTOOL" -importcert -noprompt -alias standin -file "$DIR/standin.crt" -keystore "$DIR/trust.p12" -storetype PKCS12 -storepass changeit
