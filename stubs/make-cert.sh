#!/usr/bin/env bash
# Stand-ins' TLS and name set-up, run by the build (generate-test-resources) into target/stubs:
#  - hosts: every *.example host that src/main/java, src/main/res or stubs/ names, pointed at this machine
#    (the tests' JVM reads it through -Djdk.net.hosts.file);
#  - stub.p12: a fresh self-signed certificate for those names, the key that StubHttps serves with;
#  - trust.p12: that certificate alone, the tests' JVM trust store (-Djavax.net.ssl.trustStore).
# No pin of the app is made or touched here.
set -euo pipefail
out=$1; pass=changeit
mkdir -p "$out"; rm -f "$out/stub.p12" "$out/trust.p12" "$out/stub.crt"
names=$(grep -rhoE '\b[a-z0-9-]+(\.[a-z0-9-]+)*\.example\b' src/main/java src/main/res stubs | sort -u)
{ echo "127.0.0.1 localhost ${HOSTNAME:-}"; for h in $names; do echo "127.0.0.1 $h"; done; } > "$out/hosts"
san=$(printf 'dns:%s,' localhost $names)
keytool -genkeypair -alias stub -keyalg EC -groupname secp256r1 -dname CN=stand-in -ext "SAN=${san%,}" \
  -validity 3650 -storetype PKCS12 -keystore "$out/stub.p12" -storepass $pass -keypass $pass 2>/dev/null
keytool -exportcert -alias stub -keystore "$out/stub.p12" -storepass $pass -file "$out/stub.crt" 2>/dev/null
keytool -importcert -noprompt -alias stub -file "$out/stub.crt" -storetype PKCS12 -keystore "$out/trust.p12" \
  -storepass $pass 2>/dev/null
