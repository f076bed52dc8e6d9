/*
 * Static entry point that casts the given context to GroupChat_AddMember and hands room creation
 * to a new CreateGroupTask, passing only the member list.
 */
package com.pelreria.core4voip.activity;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;

/**
 * Creates a group room for GroupChat_AddMember: the room is made, configured and the members are
 * invited by CreateGroupTask.createRoom. Returns "Success" or the error text. The room name is
 * built there from the group name and the time, so roomId is not used; image has no upload.
 */
final class CreateGroupChat {

	static String createGroupChatRoom(Context context, String name, String roomId, ArrayList<String> jids, Uri image) {
		// Any other context type throws ClassCastException here, and name, roomId and image are
		// not passed on.
		return new CreateGroupTask((GroupChat_AddMember) context).createRoom(jids);
	}
}
