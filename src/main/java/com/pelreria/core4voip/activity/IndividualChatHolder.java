/*
 * Caches the views of a chat row, covering the send and receive sides for text, image and video
 * messages, so IndividualChatAdapter finds them once per inflated row.
 */
package com.pelreria.core4voip.activity;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

final class IndividualChatHolder {
	TextView receiveMessage;
	TextView sendMessage;
	TextView receiveTime;

	TextView sendTime;
	TextView participant;
	ImageView receivePhoto;
	ImageView sendPhoto;
	RelativeLayout layoutSend;
	RelativeLayout layoutReceive;
	RelativeLayout layoutReceiveComponent;
	RelativeLayout layoutSendComponent;
	/**
	 * Image-message views: the picked image, its send and receive times, and captions.
	 */
	ImageView selectedImageSend;
	ImageView selectedImageReceived;
	RelativeLayout loadingPanel;
	TextView sendTimeImage;
	TextView receiveTimeImage;
	TextView caption;

	TextView captionReceive;
	TextView captionReceiveVideo;
	/**
	 * Video-message layouts, thumbnails, times and caption, parallel to the image views above.
	 */
	RelativeLayout layoutReceiveVideo;
	RelativeLayout layoutSendVideo;
	ImageView selectedVideoReceived;
	ImageView selectedVideoSend;

	TextView receiveTimeVideo;
	TextView sendTimeVideo;
	TextView captionVideo;
	EditText messageBox;
}
