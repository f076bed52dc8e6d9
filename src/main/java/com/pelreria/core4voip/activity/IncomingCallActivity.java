/*
 * Runs the incoming-call screen, which rings, shows who is calling, and lets the user accept or
 * reject the call. onCreate starts either the default ringtone or a short beep with a vibration,
 * depending on the "CALL_RING_TYPE" extra. It then finds the caller in the contacts by the
 * EXTRA_PHONE_NUMBER extra and sets window flags so the screen shows over the lock screen. The
 * sound objects are static and shared across instances, and both onClick and finish stop them.
 * finish also clears the AppState exclusive flag that onCreate sets. Accept and reject pass the
 * "CALL_INDEX_KEY" extra to AppState, and accept then opens CallActivity.
 */
package com.pelreria.core4voip.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lifen.ims.R;

import java.io.InputStream;

public class IncomingCallActivity extends Activity implements View.OnClickListener {
	/**
	 * These are static so that a later instance can stop sound an earlier one started. After
	 * onCreate, at most one of the two is non-null.
	 */
	private static Ringtone ringtone = null;
	private static ToneGenerator toneGenerator = null;

	private RelativeLayout acceptButtonLayout;
	private RelativeLayout rejectButtonLayout;

	
	private TextView callerNameView;
	private TextView callerNumberView;
	private ImageView callerImageView;

	private AppState voipManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_incoming_call);

		voipManager = AppState.getInstance();
		
		// Paired with setExclusive(false) in finish, so the flag stays set for as long as this
		// screen is open.
		voipManager.setExclusive(true);

		// A missing extra defaults to 1, which plays the ringtone. Any other value plays the beep
		// and vibrates instead.
		int callRingType = getIntent().getIntExtra("CALL_RING_TYPE", 1);

		// A screen recreated while ringing (e.g. on rotation) first stops the sound the old one left
		// playing.
		if (this.ringtone != null) {
			this.ringtone.stop();
		}
		if (this.toneGenerator != null) {
			this.toneGenerator.release();
		}

		if (callRingType == 1) {
			this.toneGenerator = null;
			this.ringtone = RingtoneManager.getRingtone(this,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));

			this.ringtone.setStreamType(AudioManager.STREAM_RING);
			this.ringtone.play();
		}

		else {
			this.ringtone = null;
			// The beep plays on the voice-call stream at half the maximum volume.
			this.toneGenerator = new ToneGenerator(AudioManager.STREAM_VOICE_CALL,
					ToneGenerator.MAX_VOLUME / 2);

			this.toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
			
			//Vibrate
			 long vibrateDuration = 50;
			 if (vibrateDuration > 0) {
				 try {
				 ((Vibrator)getSystemService(Context.VIBRATOR_SERVICE)).vibrate(vibrateDuration);
				 } catch (Throwable ex) {
					 
				 }
			 }
		}

		this.acceptButtonLayout = (RelativeLayout) this.findViewById(R.id.layout_incoming_call_accept_button);
		this.rejectButtonLayout = (RelativeLayout) this.findViewById(R.id.layout_incoming_call_reject_button);

		this.callerNameView = (TextView) this.findViewById(R.id.textView_caller_name);
		this.callerNumberView = (TextView) this.findViewById(R.id.textView_caller_number);
		this.callerImageView = (ImageView) this.findViewById(R.id.imageView_caller_image);

		this.acceptButtonLayout.setOnClickListener(this);
		this.rejectButtonLayout.setOnClickListener(this);

		String number = getIntent().getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		String[] result = this.lookupContact(number);

		Bitmap bitmap;
		// The high-resolution photo overload of openContactPhotoInputStream exists only from API
		// 14, so older devices get the thumbnail.
		if (Build.VERSION.SDK_INT < 14) {
			bitmap = this.loadContactPhoto(result[1]);
		} else {
			bitmap = this.loadContactPhotoLarge(result[1]);
		}

		if (bitmap != null) {
			bitmap = ImageUtils.prepareBitmap(bitmap);
			callerImageView.setImageBitmap(bitmap);
		}

		// With no contact name, the number moves to the name line and the second line reads
		// "Unknown".
		if (result[0] == null || result[0].equals("")) {
			callerNameView.setText(number);
			callerNumberView.setText("Unknown");
		}

		else {
			callerNameView.setText(result[0]);
			callerNumberView.setText(number);
		}

		String font = getResources().getString(R.string.app_font);
		FontUtils.applyFont(this, (ViewGroup) getWindow().getDecorView(), "MONOSPACE", font);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
	    // Back is consumed on both press and release so it doesn't close the screen. The call has
	    // to be answered or refused with the buttons.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	        return true;
	    }
	    return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void finish()
	{
		// Accept and reject both end here, so the sound stops and the exclusive flag clears
		// whichever button was used.
		voipManager.setExclusive(false);
		
		if (this.ringtone != null) {
			this.ringtone.stop();
			this.ringtone = null;
		}

		if (this.toneGenerator != null) {
			this.toneGenerator.stopTone();
			this.toneGenerator.release();
			this.toneGenerator = null;
		}
		
		super.finish();
	}

	/**
	 * Decodes the contact's thumbnail photo. A bad id, a missing photo or a read failure gives
	 * null.
	 */
	private Bitmap loadContactPhoto(String id) {
		Bitmap bitmap = null;

		try {
			long contactId = Long.parseLong(id);
			Uri contentUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);

			InputStream input = null;
			try {
				input = ContactsContract.Contacts.openContactPhotoInputStream(this.getContentResolver(), contentUri);

				if (input != null) {
					bitmap = BitmapFactory.decodeStream(input);
				}
			} catch (Throwable ex) {
			} finally {
				try {
					input.close();
				} catch (Throwable ignore) {
				}
			}
		} catch (Throwable t) {
		}

		return bitmap;
	}

	/**
	 * Same as loadContactPhoto, but asks the provider for the high-resolution photo.
	 */
	@TargetApi(14)
	private Bitmap loadContactPhotoLarge(String id) {
		Bitmap bitmap = null;

		try {
			long contactId = Long.parseLong(id);
			Uri contentUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);

			InputStream input = null;
			try {
				boolean highRes = true;
				input = ContactsContract.Contacts.openContactPhotoInputStream(this.getContentResolver(), contentUri,
						highRes);

				if (input != null) {
					bitmap = BitmapFactory.decodeStream(input);
				}
			} catch (Throwable ex) {
			} finally {
				try {
					input.close();
				} catch (Throwable ignore) {
				}
			}
		} catch (Throwable t) {
		}

		return bitmap;
	}

	/**
	 * Returns the display name and contact id from the first phone-lookup row for the number.
	 * Either element is null when nothing matches or a read fails.
	 */
	private String[] lookupContact(String number) {

		String name = null;
		String id = null;
		Cursor phoneLookup = null;
		try {
			Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

			phoneLookup = this.getContentResolver()
					.query(lookupUri, new String[] { ContactsContract.Contacts.DISPLAY_NAME,
							ContactsContract.Contacts._ID }, null, null, null);

			if (phoneLookup.moveToFirst()) {
				try {
					name = phoneLookup.getString(phoneLookup
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				} catch (Throwable ex) {
				}

				try {
					id = phoneLookup.getString(phoneLookup.getColumnIndex(ContactsContract.Contacts._ID));
				} catch (Throwable ex) {
				}
			}
		} catch (Throwable ex) {
		} finally {
			try {
				phoneLookup.close();
			} catch (Throwable ignore) {
			}
		}

		return new String[] { name, id };
	}

	@Override
	public void onClick(View view) {
		
		// The sound stops before either button's action runs, so it doesn't keep playing while the
		// call screen opens.
		if (this.ringtone != null) {
			this.ringtone.stop();
			this.ringtone = null;
		}

		if (this.toneGenerator != null) {
			this.toneGenerator.stopTone();
			this.toneGenerator.release();
			this.toneGenerator = null;
		}

		// The key is -1 when the extra is missing, and it is passed to AppState unchanged.
		int callIndexKey = getIntent().getIntExtra("CALL_INDEX_KEY", -1);

		switch (view.getId()) {

		case R.id.layout_incoming_call_accept_button: {
			String number = getIntent().getStringExtra(Intent.EXTRA_PHONE_NUMBER);
			// The call is accepted in AppState before CallActivity opens. CallActivity gets the
			// number, the key and INCOMING set to true.
			AppState.acceptIncomingCall(callIndexKey);
			Intent intent = new Intent(this, CallActivity.class);
			intent.putExtra(android.content.Intent.EXTRA_PHONE_NUMBER, number);
			intent.putExtra("INCOMING", true);
			intent.putExtra("CALL_INDEX_KEY", callIndexKey);
			startActivity(intent);
			finish();
			break;
		}

		case R.id.layout_incoming_call_reject_button: {
			// Reject passes the key to holdOrEndCall and closes without starting
			// CallActivity.
			AppState.holdOrEndCall(callIndexKey);
			finish();
			break;
		}
		}
	}

}
