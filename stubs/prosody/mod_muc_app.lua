-- Two MUC behaviours the app's Smack 3.2 client relies on, loaded on the MUC component of
-- stubs/prosody/prosody.cfg.lua:
-- 1. a room's disco#items lists its occupants (room@service/nick), as XEP-0045 6.5 allows; the
--    member list (GroupMembersTask) reads them from there;
-- 2. Smack 3.2 keeps only the last <status/> of a muc#user presence, so status 201 (room created)
--    is moved after 110 (self presence), or MultiUserChat.create fails with "Missing acknowledge
--    of room creation".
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

local route_stanza = room_mt.route_stanza;
function room_mt:route_stanza(stanza)
	local x = stanza.name == "presence" and stanza:get_child("x", "http://jabber.org/protocol/muc#user");
	if x then
		local created = false;
		x:maptags(function (tag)
			if tag.name == "status" and tag.attr.code == "201" then
				created = true;
				return nil;
			end
			return tag;
		end);
		if created then
			x:tag("status", { code = "201" }):up();
		end
	end
	return route_stanza(self, stanza);
end
