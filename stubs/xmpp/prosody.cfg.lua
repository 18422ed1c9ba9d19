-- Stand-in XMPP set-up: the config of Debian's prosody (the real server) for the app's chat, on this machine only.
-- Start: sh stubs/xmpp/certs.sh, then prosody --config stubs/xmpp/prosody.cfg.lua (the port is c2s_ports below, the
-- market.xmpp.port setting). Clients must use TLS; certs.sh makes the certificate.
run_as_root = true
pidfile = "/tmp/market-xmpp/prosody.pid"
data_path = "/tmp/market-xmpp"
log = { info = "/tmp/market-xmpp/prosody.log" }
c2s_ports = { 15222 }
modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "ping"; "register"; "presence"; "message"; "iq" }
modules_disabled = { "s2s" }
allow_registration = true
c2s_require_encryption = true
authentication = "internal_plain"
VirtualHost "localhost"
ssl = { key = "/tmp/market-xmpp/localhost.key"; certificate = "/tmp/market-xmpp/localhost.crt" }
