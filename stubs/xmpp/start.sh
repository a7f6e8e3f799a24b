#!/usr/bin/env bash
# Starts the chat server stand-in (Debian's prosody, see prosody.cfg.lua) unless something already
# listens on 127.0.0.1:5222. DIR (default $BRIVANIA_XMPP_DIR or /tmp/brivania-xmpp) gets a new
# certificate for "localhost" and DIR/truststore.jks: the JDK's own roots plus that certificate,
# for -Djavax.net.ssl.trustStore=DIR/truststore.jks (password changeit).
set -euo pipefail
here="$(cd "$(dirname "$0")" && pwd)"
dir="${1:-${BRIVANIA_XMPP_DIR:-/tmp/brivania-xmpp}}"
listening() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
if listening; then echo "xmpp: 127.0.0.1:5222 already listening"; exit 0; fi
command -v prosody >/dev/null || { echo "xmpp: prosody is not installed (apt-get install prosody)" >&2; exit 1; }
mkdir -p "$dir/data"
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost -addext subjectAltName=DNS:localhost \
    -keyout "$dir/localhost.key" -out "$dir/localhost.crt" 2>/dev/null
java_home="$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")"
rm -f "$dir/truststore.jks.new"
keytool -importkeystore -noprompt -srckeystore "$java_home/lib/security/cacerts" -srcstorepass changeit \
    -destkeystore "$dir/truststore.jks.new" -deststorepass changeit -deststoretype jks >/dev/null 2>&1
keytool -importcert -noprompt -alias brivania-xmpp -file "$dir/localhost.crt" \
    -keystore "$dir/truststore.jks.new" -storepass changeit >/dev/null 2>&1
mv -f "$dir/truststore.jks.new" "$dir/truststore.jks"
BRIVANIA_XMPP_DIR="$dir" BRIVANIA_XMPP_STUBS="$here" prosody --config "$here/prosody.cfg.lua" -D >>"$dir/prosody.out" 2>&1
for i in $(seq 50); do listening && { echo "xmpp: prosody started, $dir"; exit 0; }; sleep 0.2; done
echo "xmpp: prosody did not start, see $dir/prosody.log" >&2; exit 1
