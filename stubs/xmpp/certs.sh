#!/bin/sh
# Stand-in XMPP set-up: makes, once, the self-signed certificate for "localhost" that prosody.cfg.lua serves (its clients
# must use TLS) and a trust store holding it, which the tests' JVM trusts (javax.net.ssl.trustStore in pom.xml).
set -e
dir=/tmp/market-xmpp
mkdir -p $dir
[ -f $dir/truststore.p12 ] && exit 0
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost -addext subjectAltName=DNS:localhost \
    -keyout $dir/localhost.key -out $dir/localhost.crt 2>/dev/null
keytool -importcert -noprompt -alias localhost -file $dir/localhost.crt -keystore $dir/truststore.p12.tmp \
    -storetype PKCS12 -storepass market >/dev/null 2>&1
mv $dir/truststore.p12.tmp $dir/truststore.p12
