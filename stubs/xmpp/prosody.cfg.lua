-- Stands in for the chat server (NetConfig.CHAT_SERVER, "chat.test.example" in release): Debian's
-- prosody serving the XMPP domain "localhost" on port 5222 with STARTTLS required, as the app's
-- XmppService asks. start.sh fills the directory: the certificate made at start, the data (the
-- session tokens that stubs/server writes as users log in; see mod_auth_brivania.lua).
local dir = ENV_BRIVANIA_XMPP_DIR

run_as_root = true
pidfile = dir .. "/prosody.pid"
data_path = dir .. "/data"
log = { info = dir .. "/prosody.log" }

modules_enabled = { "roster"; "saslauth"; "tls"; "disco"; "ping"; "offline"; "posix" }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = true
s2s_ports = {}
plugin_paths = { ENV_BRIVANIA_XMPP_STUBS }
authentication = "brivania"
storage = "internal"
allow_registration = false

certificates = dir
ssl = { key = dir .. "/localhost.key"; certificate = dir .. "/localhost.crt" }

VirtualHost "localhost"
