/*
 * Creates a multi-user chat room on the XMPP server for a new group, stores it locally, invites
 * the chosen members and opens the group chat screen. onPreExecute flips the add-member page to
 * its second child. doInBackground hands the first ArrayList of member JIDs to createRoom, which
 * writes the generated room JID into addMember.groupJid as a side effect. onPostExecute reads that
 * field, together with the group-name input, to build the GroupChatActivity intent. createRoom
 * returns the exact string "Success" or failure text, and onPostExecute branches on that string.
 */
package com.pelreria.core4voip.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Iterator;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.muc.MultiUserChat;

final class CreateGroupTask extends AsyncTask {

    /**
     * The owning screen; this task reads its name input, flipper, database and notice helper, and
     * writes its groupJid.
     */
    final GroupChat_AddMember addMember;

    protected final Object doInBackground(Object params[]) {
        return createRoom((ArrayList[]) params);
    }

    protected final void onPostExecute(Object obj) {
        String result = (String) obj;
        super.onPostExecute(result);
        // Any other string is createRoom's failure text (an exception message, or no connection)
        // and is shown as a notice.
        if (result.equals("Success")) {
            Intent intent = new Intent(addMember,
                    GroupChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("groupName", addMember.groupNameInput
                    .getText().toString());
            // groupJid was set by createRoom on the background thread before it returned
            // "Success".
            bundle.putString("groupJID", addMember.groupJid);
            intent.putExtras(bundle);
            addMember.startActivity(intent);
            addMember.closeActivity();
        } else {
            addMember.voipManager.showNotice(addMember, result);
        }
    }

    protected final void onPreExecute() {
        addMember.pageFlipper.setDisplayedChild(1);
    }

    CreateGroupTask(GroupChat_AddMember addMember) {
        super();
        this.addMember = addMember;
    }

    /**
     * Only jidLists[0] is used, and each of its entries is cast to String for an invite. The
     * result is "Success", an XMPPException message, or the not-connected text.
     */
    final String createRoom(ArrayList... jidLists) {
        ArrayList jids = jidLists[0];
        XMPPConnection xMPPConnection = AppState.getXmppConnection();
        if (null != xMPPConnection) {
            if (xMPPConnection.isConnected()) {
                MultiUserChat multiuserchat;
                Form form;
                String groupName = addMember.groupNameInput
                        .getText().toString();
                try {
                    StringBuilder builder = new StringBuilder(String.valueOf(groupName));
                    // Example: name "My Team", timestamp t and domain example.org give "My Team" +
                    // t + "@conference.example.org". Hyphens, spaces and colons are then stripped
                    // from the whole string and the rest is lowercased, so the room starts with
                    // "myteam".
                    String time = GroupChat_AddMember.getUtcTimestamp();
                    // Lower case, as the server writes the room in what it sends back, and the
                    // chats and the stored group are keyed by that text.
                    addMember.groupJid = builder.append(time).append("@conference." + AppSettings.getInstance().getXmppDomain()).toString().replace("-",
                            "").replace(" ", "").replace(":", "").toLowerCase();
                    multiuserchat = new MultiUserChat(xMPPConnection,
                            addMember.groupJid);
                    // The user joins the new room with their XMPP user name as the nickname.
                    multiuserchat.create(AppSettings.getInstance().getXmppUser());
                    multiuserchat.changeSubject(groupName);
                    // The group row is saved as soon as the room exists and has its subject,
                    // before configuration. A later configuration or send failure still leaves the
                    // stored row.
                    addMember.chatDatabase.insertGroupName(addMember.groupJid, groupName,
                            AppSettings.getInstance().getXmppUser());
                    form = null;
                } catch (XMPPException xmppexception) {
                    xmppexception.printStackTrace();
                    // Failures to create or configure the room are reported back as their message.
                    return xmppexception.getMessage();
                }
                try {
                    form = multiuserchat.getConfigurationForm();
                } catch (XMPPException xmppexception2) {
                    xmppexception2.printStackTrace();
                    return xmppexception2.getMessage();
                }

                // Without a configuration form the room is not configured and not stored through
                // registerChatListeners, but invites are still attempted.
                if (form != null) {

                    // Every non-hidden field that has a variable gets the server's default answer,
                    // so the setAnswer calls below change only the persistent flag and the room
                    // name.
                    Form answerForm = form.createAnswerForm();
                    Iterator<FormField> iterator = form.getFields();
                    do {
                        if (!iterator.hasNext()) {
                            break;
                        }

                        FormField field = iterator.next();

                        if ("hidden".equals(field.getType()) || field.getVariable() == null) {
                            continue;
                        }

                        answerForm.setDefaultAnswer(field.getVariable());
                    } while (true);

                    FormField persistentField = answerForm.getField("muc#roomconfig_persistentroom");

                    // A server form that lacks these fields, or gives them another type, makes
                    // createRoom throw IllegalArgumentException instead of returning failure text.
                    if (persistentField == null) {
                        throw new IllegalArgumentException("Field not found for the specified variable name.");
                    } else if (!"boolean".equals(persistentField.getType())) {
                        throw new IllegalArgumentException("This field is not of type boolean.");
                    }
                    // true marks the room as persistent.
                    answerForm.setAnswer("muc#roomconfig_persistentroom", true);

                    FormField roomNameField = answerForm.getField("muc#roomconfig_roomname");

                    if (roomNameField == null) {
                        throw new IllegalArgumentException("Field not found for the specified variable name.");
                    } else if (!"text-multi".equals(roomNameField.getType()) && !"text-private".equals(roomNameField.getType())
                            && !"text-single".equals(roomNameField.getType())
                            && !"jid-single".equals(roomNameField.getType())
                            && !"hidden".equals(roomNameField.getType())) {
                        throw new IllegalArgumentException("This field is not of type String.");
                    } else {
                        answerForm.setAnswer("muc#roomconfig_roomname", groupName);
                        try {
                            // sending ChatForm object to conference server
                            multiuserchat.sendConfigurationForm(answerForm);
                        } catch (XMPPException xmppexception1) {
                            xmppexception1.printStackTrace();
                            return xmppexception1.getMessage();
                        }
                        // Listeners are registered only after the configuration was accepted; a
                        // send failure returns its message before this line.
                        AppState.registerChatListeners(multiuserchat);
                    }
                }

                // The connection is checked again after the configuration round trips. If it has
                // dropped, the invites are skipped but "Success" is still returned.
                if (xMPPConnection.isConnected()) {
                    for (int i = 0; i < jids.size(); i++) {
                        multiuserchat.invite((String) jids
                                .get(i),
                                "Meet me in this excellent room");
                    }

                }
                return "Success";
            }
        }
        // Reached when AppState has no connection or the connection is closed.
        return "Not connected to the chat server.";
    }

}
