/*
 * Lists the occupants of a group chat room in the activity's participant list. loadMembers
 * discovers the items of activity.groupJid through service discovery. It turns each occupant into
 * a Contact matched against the device contacts and returns the list. onPostExecute attaches a new
 * ContactAdapter only when that list has entries. With no connection, or after a failed discovery,
 * the list is empty and the participant view is left as it was.
 */
package com.pelreria.core4voip.activity;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.packet.DiscoverItems;

final class GroupMembersTask extends AsyncTask {

    final GroupChatActivity activity;

    protected final Object doInBackground(Object params[]) {
        return loadMembers();
    }

    protected final void onPreExecute() {
        super.onPreExecute();
    }

    protected final void onPostExecute(Object obj) {
        List members = (List) obj;
        // An empty list leaves any earlier adapter in place rather than clearing the view.
        if (members.size() > 0) {
            ContactAdapter contactlistadapter = new ContactAdapter(activity,
                    members);
            activity.participantListView.setFastScrollEnabled(true);
            activity.participantListView.setAdapter(contactlistadapter);
            activity.participantListView.setFocusableInTouchMode(true);
        }
    }

    GroupMembersTask(GroupChatActivity groupchatactivity) {
        super();
        activity = groupchatactivity;
    }

    private List loadMembers() {
        // Always returned non-null, so onPostExecute can call size without a check.
        ArrayList members = new ArrayList();

        if (AppState.getXmppConnection() != null) {

            ServiceDiscoveryManager servicediscoverymanager = ServiceDiscoveryManager.getInstanceFor(AppState.getXmppConnection());

            DiscoverItems discoveritems = null;

            try {
                // A discovery failure is only logged; it ends in an empty list, and the user sees
                // no error.
                discoveritems = servicediscoverymanager.discoverItems(this.activity.groupJid);
            } catch (XMPPException xmppexception) {
                AppLog.logError(xmppexception);
            }

            if (discoveritems != null) {
                Iterator iterator = discoveritems.getItems();
                do {
                    if (!iterator.hasNext())
                        break;
                    DiscoverItems.Item discovereditem = (DiscoverItems.Item) iterator
                            .next();
                    Contact contact = new Contact();
                    // Only the nick of the occupant JID (room@service/nick), the member's user, is
                    // matched against local contacts.
                    String user = StringUtils.parseResource(discovereditem.getEntityID());
                    String nameAndId[] = ContactUtils.lookupContactNameAndId(this.activity
                            .getContentResolver(), user);
                    // Index 0 is the display name and index 1 goes to contactId. A missing name
                    // becomes "Unknown".
                    contact.contactId = nameAndId[1];
                    if (nameAndId[0] != null)
                        contact.displayName = nameAndId[0];
                    else
                        contact.displayName = "Unknown";
                    // number holds the member's user, not a contacts-provider id.
                    contact.number = user;
                    contact.photo = null;
                    members.add(contact);
                } while (true);
            }
        }
        return members;
    }
}
