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

/**
 * Creates a room named from groupNameInput, configures it and invites members. Execute it with one
 * list of invitee JID strings.
 */
final class CreateGroupTask extends AsyncTask {

    final GroupChat_AddMember addMember;

    protected final Object doInBackground(Object aobj[]) {
        return createRoom((ArrayList[]) aobj);
    }

    protected final void onPostExecute(Object obj) {
        String s = (String) obj;
        super.onPostExecute(s);
        // Any other string is createRoom's failure text (an exception message, or no connection)
        // and is shown as a notice.
        if (s.equals("Success")) {
            Intent intent = new Intent(addMember,
                    GroupChatActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putString("groupName", addMember.groupNameInput
                    .getText().toString());
            bundle.putString("groupJID", addMember.groupJid);
            intent.putExtras(bundle);
            addMember.startActivity(intent);
            addMember.closeActivity();
        } else {
            addMember.voipManager.showNotice(addMember, s);
        }
    }

    protected final void onPreExecute() {
        // Child 1 stays shown until onPostExecute either leaves this screen or shows the notice.
        addMember.pageFlipper.setDisplayedChild(1);
    }

    CreateGroupTask(GroupChat_AddMember addMember) {
        super();
        this.addMember = addMember;
    }

    final String createRoom(ArrayList... aarraylist) {
        ArrayList arraylist = aarraylist[0];
        XMPPConnection xMPPConnection = AppState.getXmppConnection();
        if (null != xMPPConnection) {
            if (xMPPConnection.isConnected()) {
                MultiUserChat multiuserchat;
                Form form;
                String s = addMember.groupNameInput
                        .getText().toString();
                try {
                    StringBuilder builder = new StringBuilder(String.valueOf(s));
                    String time = GroupChat_AddMember.getUtcTimestamp();
                    // Lower case, as the server writes the room in what it sends back, and the
                    // chats and the stored group are keyed by that text.
                    addMember.groupJid = builder.append(time).append("@conference." + AppSettings.getInstance().getXmppDomain()).toString().replace("-",
                            "").replace(" ", "").replace(":", "").toLowerCase();
                    multiuserchat = new MultiUserChat(xMPPConnection,
                            addMember.groupJid);
                    multiuserchat.create(AppSettings.getInstance().getXmppUser());
                    multiuserchat.changeSubject(s);
                    // The group is saved locally before configuration, so it stays saved even if
                    // configuring or inviting fails.
                    addMember.chatDatabase.insertGroupName(addMember.groupJid, s,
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

                    Form form1 = form.createAnswerForm();
                    Iterator<FormField> iterator = form.getFields();
                    do {
                        if (!iterator.hasNext()) {
                            break;
                        }

                        FormField formfield1 = iterator.next();

                        // Hidden fields and fields with no variable get no default answer.
                        if ("hidden".equals(formfield1.getType()) || formfield1.getVariable() == null) {
                            continue;
                        }

                        form1.setDefaultAnswer(formfield1.getVariable());
                    } while (true);

                    // The room must offer a boolean persistent-room field and a text-like
                    // room-name field. Otherwise an IllegalArgumentException is thrown, which the
                    // XmppException handlers here do not catch.
                    FormField formfield = form1.getField("muc#roomconfig_persistentroom");

                    if (formfield == null) {
                        throw new IllegalArgumentException("Field not found for the specified variable name.");
                    } else if (!"boolean".equals(formfield.getType())) {
                        throw new IllegalArgumentException("This field is not of type boolean.");
                    }
                    // true marks the room as persistent.
                    form1.setAnswer("muc#roomconfig_persistentroom", true);

                    FormField formfield2 = form1.getField("muc#roomconfig_roomname");

                    if (formfield2 == null) {
                        throw new IllegalArgumentException("Field not found for the specified variable name.");
                    } else if (!"text-multi".equals(formfield2.getType()) && !"text-private".equals(formfield2.getType())
                            && !"text-single".equals(formfield2.getType())
                            && !"jid-single".equals(formfield2.getType())
                            && !"hidden".equals(formfield2.getType())) {
                        throw new IllegalArgumentException("This field is not of type String.");
                    } else {
                        form1.setAnswer("muc#roomconfig_roomname", s);
                        try {
                            // sending ChatForm object to conference server
                            multiuserchat.sendConfigurationForm(form1);
                        } catch (XMPPException xmppexception1) {
                            xmppexception1.printStackTrace();
                            return xmppexception1.getMessage();
                        }
                        AppState.registerChatListeners(multiuserchat);
                    }
                }

                if (xMPPConnection.isConnected()) {
                    for (int i = 0; i < arraylist.size(); i++) {
                        // Every list entry must be a String, or the cast throws
                        // ClassCastException.
                        multiuserchat.invite((String) arraylist
                                .get(i),
                                "Meet me in this excellent room");
                    }

                }
                return "Success";
            }
        }
        return "Not connected to the chat server.";
    }

}
