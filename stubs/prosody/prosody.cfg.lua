-- Configuration of the XMPP server the chat runs against in the tests and the README's start:
-- Debian's prosody on loopback, domain "localhost" (AppSettings.xmppDomain), rooms on
-- conference.localhost. Smack 3.2 knows no SCRAM and the loopback server has no certificate, so
-- plain passwords are stored and PLAIN is allowed without TLS. Accounts are made by in-band
-- registration (stubs: XmppAccounts) when the VoIP stand-in signs an account up.
-- Started by stubs/prosody/start.

run_as_root = true
pidfile = "/tmp/core4voip-prosody/prosody.pid"
data_path = "/tmp/core4voip-prosody/data"
plugin_paths = { "/tmp/core4voip-prosody/plugins" }
certificates = "/tmp/core4voip-prosody"
log = { info = "/tmp/core4voip-prosody/prosody.log" }

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
component_ports = { }
http_ports = { }
https_ports = { }

modules_enabled = {
	"roster"; "saslauth"; "disco"; "private"; "vcard"; "version"; "time"; "ping";
	"register"; "offline"; "posix";
}
modules_disabled = { "tls"; "s2s"; "http"; "bosh"; "websocket" }

authentication = "internal_plain"
allow_registration = true
min_seconds_between_registrations = 0
-- Smack 3.2's disconnect can stall until the server ends the stream; a connection that never logs
-- in (XmppAccounts' in-band registration) is closed after 10 s instead of prosody's 300.
c2s_timeout = 10
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
storage = "internal"

VirtualHost "localhost"

Component "conference.localhost" "muc"
	modules_enabled = { "muc_app" }
	restrict_room_creation = false
	muc_room_default_public = true
