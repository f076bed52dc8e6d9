/*
 * Binds ChatMessage entries to chat rows whose layout holds both a sent bubble and a received
 * bubble; the message direction decides which one shows. Rows are recycled through an
 * IndividualChatHolder kept in the view tag, so each bind sets the visibility of every layout it
 * relies on. The two-argument constructor suits one-to-one chats, and the three-argument one also
 * shows the sender's name above received messages. Text, time and avatar are filled here. The
 * image, video, caption, loading and message-box views are looked up but left as the layout sets
 * them.
 */
package com.pelreria.core4voip.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lifen.ims.R;

import java.util.ArrayList;

public final class IndividualChatAdapter extends ArrayAdapter<ChatMessage> {

	/**
	 * Stays false unless the three-argument constructor runs.
	 */
	private boolean showParticipant = false;
	private final Context context;
	private final ArrayList<ChatMessage> messages;

	public IndividualChatAdapter(Context context, ArrayList<ChatMessage> messages) {
		super(context, R.layout.indi_chat_each_item, messages);
		this.context = context;
		this.messages = messages;
	}

	/**
	 * Only the choice of this overload matters; the byte value itself is never read.
	 */
	public IndividualChatAdapter(Context context, ArrayList<ChatMessage> messages, byte flag) {
		super(context, R.layout.indi_chat_each_item, messages);
		this.context = context;
		this.messages = messages;
		showParticipant = true;
	}

	@Override
	public final int getCount() {
		return messages.size();
	}

	@Override
	public final long getItemId(int position) {
		// Ids are positions, so an id does not stay with a message when the list changes.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		final IndividualChatHolder holder;

		// Every view is found once, when a row is first inflated, and cached in the holder;
		// recycled rows skip these lookups.
		if (convertView == null) {
			holder = new IndividualChatHolder();

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.indi_chat_each_item, parent, false);

			holder.receiveMessage = (TextView) convertView
					.findViewById(R.id.textView_receive_message);
			holder.sendMessage = (TextView) convertView.findViewById(R.id.textView_send_message);
			holder.receiveTime = (TextView) convertView.findViewById(R.id.textView_receive_time);
			holder.sendTime = (TextView) convertView.findViewById(R.id.textView_send_time);

			holder.participant = (TextView) convertView.findViewById(R.id.textView_participant);
			holder.receivePhoto = (ImageView) convertView.findViewById(R.id.imageView_receiv_photo);
			holder.sendPhoto = (ImageView) convertView.findViewById(R.id.imageView_send_photo);
			holder.layoutSend = (RelativeLayout) convertView.findViewById(R.id.layout_send);
			holder.layoutReceive = (RelativeLayout) convertView.findViewById(R.id.layout_receive);
			holder.layoutReceiveComponent = (RelativeLayout) convertView
					.findViewById(R.id.layout_receive_component);
			holder.layoutSendComponent = (RelativeLayout) convertView
					.findViewById(R.id.layout_send_component);
			holder.selectedImageSend = (ImageView) convertView
					.findViewById(R.id.selected_image_send);
			holder.selectedImageReceived = (ImageView) convertView
					.findViewById(R.id.selected_image_received);
			holder.loadingPanel = (RelativeLayout) convertView.findViewById(R.id.loadingPanel);
			holder.sendTimeImage = (TextView) convertView
					.findViewById(R.id.textView_send_time_image);
			holder.receiveTimeImage = (TextView) convertView
					.findViewById(R.id.textView_receive_time_image);
			holder.caption = (TextView) convertView.findViewById(R.id.textView_caption);
			holder.captionReceive = (TextView) convertView
					.findViewById(R.id.textView_caption_receive);
			holder.captionReceiveVideo = (TextView) convertView
					.findViewById(R.id.textView_caption_receive_video);
			holder.layoutReceiveVideo = (RelativeLayout) convertView
					.findViewById(R.id.layout_receive_video);
			holder.layoutSendVideo = (RelativeLayout) convertView
					.findViewById(R.id.layout_send_video);
			holder.selectedVideoReceived = (ImageView) convertView
					.findViewById(R.id.selected_video_received);
			holder.selectedVideoSend = (ImageView) convertView
					.findViewById(R.id.selected_video_send);
			holder.receiveTimeVideo = (TextView) convertView
					.findViewById(R.id.textView_receive_time_video);
			holder.sendTimeVideo = (TextView) convertView
					.findViewById(R.id.textView_send_time_video);
			holder.captionVideo = (TextView) convertView.findViewById(R.id.textView_caption_video);
			holder.messageBox = (EditText) convertView.findViewById(R.id.editText_message_box);

			convertView.setTag(holder);
		} else {
			holder = (IndividualChatHolder) convertView.getTag();
		}

		final ChatMessage message = messages.get(position);

		// direction must be non-null, since equals is called on it. A value other than "Receive"
		// or "Send" changes nothing, so a recycled row keeps what its previous message showed.
		if (message.direction.equals("Receive")) {
			// Each layout is set explicitly because a recycled row may last have shown a sent
			// message or media layouts.
			holder.layoutSendVideo.setVisibility(View.GONE);
			holder.layoutReceiveVideo.setVisibility(View.GONE);
			holder.layoutSendComponent.setVisibility(View.GONE);
			holder.layoutReceiveComponent.setVisibility(View.GONE);
			holder.receivePhoto.setVisibility(View.VISIBLE);
			holder.layoutReceive.setVisibility(View.VISIBLE);
			holder.layoutSend.setVisibility(View.GONE);
			holder.sendPhoto.setVisibility(View.GONE);
			// Falls back to contact_unknown so a recycled row never keeps another sender's avatar.
			// A null text or time, by contrast, leaves the previous message's value in place.
			if (message.photo != null) {
				holder.receivePhoto.setImageBitmap(message.photo);
			} else {
				holder.receivePhoto.setImageResource(R.drawable.contact_unknown);
			}
			if (message.text != null) {
				holder.receiveMessage.setText(message.text);
			}
			if (message.time != null) {
				holder.receiveTime.setText(message.time);
			}
			// Group mode shows a name above each received message: element 0 of the contact lookup
			// for message.name when it is non-null, and the raw message.name otherwise.
			if (showParticipant) {
				holder.participant.setVisibility(View.VISIBLE);
				String[] r = ContactUtils.lookupContactNameAndId(context.getContentResolver(),
						message.name);
				String contactName = r[0];
				if (contactName != null) {
					holder.participant.setText(contactName);
				} else {
					holder.participant.setText(message.name);
				}
			} else {
				holder.participant.setVisibility(View.GONE);
			}
		} else if (message.direction.equals("Send")) {
			// Mirrors the receive branch, with the send views shown and the receive and media
			// layouts hidden.
			holder.sendPhoto.setVisibility(View.VISIBLE);
			holder.layoutSend.setVisibility(View.VISIBLE);
			holder.layoutReceive.setVisibility(View.GONE);
			holder.layoutSendComponent.setVisibility(View.GONE);
			holder.layoutReceiveComponent.setVisibility(View.GONE);
			holder.receivePhoto.setVisibility(View.GONE);
			holder.layoutSendVideo.setVisibility(View.GONE);
			holder.layoutReceiveVideo.setVisibility(View.GONE);
			if (message.photo != null) {
				holder.sendPhoto.setImageBitmap(message.photo);
			} else {
				holder.sendPhoto.setImageResource(R.drawable.contact_unknown);
			}
			if (message.text != null) {
				holder.sendMessage.setText(message.text);
			}
			if (message.time != null) {
				holder.sendTime.setText(message.time);
			}
		}

		return convertView;
	}
}
