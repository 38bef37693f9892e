-- Prosody (Debian's prosody 0.12) for the push messages of MessageService / XmppConnManager:
-- loopback only, virtual host localhost.localdomain (XmppConnManager.SERVER_NAME), plain authentication
-- without TLS (the app disables TLS), in-band registration on.
-- @PROSODY_DIR@ stands for a writable folder (pid, accounts, log); the run script writes a copy of this
-- file with it filled in, e.g.  sed "s|@PROSODY_DIR@|$DIR|g" config/prosody.cfg.lua > "$DIR/prosody.cfg.lua"

pidfile = "@PROSODY_DIR@/prosody.pid"
data_path = "@PROSODY_DIR@/data"

interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }

modules_enabled = {
	"roster";
	"saslauth";
	"disco";
	"ping";
	"register";
	"posix";
}

allow_registration = true
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
authentication = "internal_plain"
run_as_root = true

log = {
	info = "@PROSODY_DIR@/prosody.log";
}

VirtualHost "localhost.localdomain"
