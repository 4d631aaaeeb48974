#!/bin/sh
# Makes what the stand-in stories server and the test JVM need, under <build dir>/stories-server:
# a self-signed key pair for stories.example, a trust store holding its certificate, and a hosts
# file that points stories.example at this machine. Run by Maven in generate-test-resources as:
#   sh server-setup.sh <build dir>
set -eu
DIR=$1/stories-server
PASS=changeit
mkdir -p "$DIR"
if [ ! -f "$DIR/trust.p12" ]; then
    rm -f "$DIR/server.p12"
    keytool -genkeypair -alias stories -keyalg RSA -keysize 2048 -validity 3650 \
        -dname CN=stories.example -ext SAN=dns:stories.example \
        -storetype PKCS12 -keystore "$DIR/server.p12" -storepass $PASS -keypass $PASS
    keytool -exportcert -alias stories -keystore "$DIR/server.p12" -storepass $PASS -file "$DIR/server.crt"
    keytool -importcert -noprompt -alias stories -file "$DIR/server.crt" \
        -storetype PKCS12 -keystore "$DIR/trust.p12" -storepass $PASS
fi
printf '127.0.0.1 stories.example\n127.0.0.1 localhost\n127.0.0.1 %s\n' "$(hostname)" > "$DIR/hosts"
