package com.pelreria.core4voip.activity;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jivesoftware.smackx.packet.DiscoverItems;

/**
 * Lists a group chat's members by discovering the items of groupJid, then shows them in
 * participantListView.
 */
final class GroupMembersTask extends AsyncTask {

    final GroupChatActivity activity;

    protected final Object doInBackground(Object aobj[]) {
        return loadMembers();
    }

    protected final void onPreExecute() {
        super.onPreExecute();
    }

    protected final void onPostExecute(Object obj) {
        List alist = (List) obj;
        // An empty result leaves the list and its adapter as they were.
        if (alist.size() > 0) {
            BitmapLoader contactlistadapter = new BitmapLoader(activity,
                    alist);
            activity.participantListView.setFastScrollEnabled(true);
            activity.participantListView.setAdapter(contactlistadapter);
            activity.participantListView.setFocusableInTouchMode(true);
        }
    }

    private GroupMembersTask(GroupChatActivity groupchatactivity) {
        super();
        activity = groupchatactivity;
    }

    GroupMembersTask(GroupChatActivity groupchatactivity, byte byte0) {
        this(groupchatactivity);
    }

    /**
     * Returns an empty list when there is no XMPP connection or discovery fails. Failures are only
     * logged.
     */
    private List loadMembers() {
        ArrayList arraylist = new ArrayList();
        DialogHelper session = this.activity.session;

        if (session.getXmppConnection() != null) {
            DialogHelper session1 = this.activity.session;

            ServiceDiscoveryManager servicediscoverymanager = ServiceDiscoveryManager.getInstanceFor(DialogHelper.getXmppConnection());

            DiscoverItems discoveritems = null;

            try {
                discoveritems = servicediscoverymanager.discoverItems(this.activity.groupJid);
            } catch (XmppException xmppexception) {
                AppLog.logError(xmppexception);
            }

            if (discoveritems != null) {
                Iterator iterator = discoveritems.getItems();
                do {
                    if (!iterator.hasNext())
                        break;
                    DiscoveredItem discovereditem = (DiscoveredItem) iterator
                            .next();
                    Contact contact = new Contact();
                    // Only the user part of the member JID is matched against local contacts.
                    String s = JidUtils.parseUser(discovereditem.entityId);
                    String as[] = ContactUtils.lookupContactNameAndId(this.activity
                            .getContentResolver(), s);
                    // Index 0 is the display name and index 1 goes to label. A missing name
                    // becomes "Unknown".
                    contact.label = as[1];
                    if (as[0] != null)
                        contact.displayName = as[0];
                    else
                        contact.displayName = "Unknown";
                    // contactId holds the JID user part, not a contacts-provider id.
                    contact.contactId = s;
                    contact.photo = null;
                    arraylist.add(contact);
                } while (true);
            }
        }
        return arraylist;
    }
}
