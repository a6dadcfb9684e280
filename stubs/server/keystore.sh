#!/bin/bash
# Makes the server replacement's TLS key and certificate with the JDK's keytool: one PKCS12 file holding the
# key and a self-signed certificate whose SAN names every host of stubs/hosts, 127.0.0.1 and the fixed IP
# addresses that the code's https URLs name (reached through the SOCKS relay). The server serves it on its https
# ports; the test JVM trusts it as its trust store (-Djavax.net.ssl.trustStore).
# Usage: keystore.sh <keytool> <output file>; remade only when stubs/hosts or this script is newer than the file.
set -e
keytool="$1"
out="$2"
hosts="$(dirname "$0")/../hosts"
# https://203.0.113.140:443/wlan/packageInfo (WLANBusinessHelper.java:245)
fixed="203.0.113.140"
if [ -f "$out" ] && [ "$out" -nt "$hosts" ] && [ "$out" -nt "$0" ]; then
    exit 0
fi
san=$(awk '!/^#/ && NF > 1 { for (i = 2; i <= NF; i++) printf "dns:%s,", $i }' "$hosts")
mkdir -p "$(dirname "$out")"
rm -f "$out"
"$keytool" -genkeypair -keystore "$out" -storetype PKCS12 -storepass changeit -alias server \
    -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=server replacement" \
    -ext "SAN=${san}ip:127.0.0.1$(printf ',ip:%s' $fixed)" -noprompt
