-- Lists a room's occupants (room@service/nick) in the room's disco#items, as XEP-0045 6.5 allows;
-- the app's member list (GroupMembersTask) reads them from there. Loaded on the MUC component of
-- stubs/prosody/prosody.cfg.lua.
local st = require "util.stanza";
local jid_resource = require "util.jid".resource;

local room_mt = module:depends("muc").room_mt;

function room_mt:get_disco_items(stanza)
	local reply = st.reply(stanza):query("http://jabber.org/protocol/disco#items");
	for occupant_jid in self:each_occupant() do
		reply:tag("item", { jid = occupant_jid, name = jid_resource(occupant_jid) }):up();
	end
	return reply;
end
