/*
 * Collects a new group's name and an optional picture, then hands the name on to
 * GroupChat_AddMember. Tapping the picture opens one chooser that offers each camera app alongside
 * the gallery. The pick result (request 20) launches a square crop, and the crop result (request
 * 21) shows the image. Only the name and a CreateGroup flag go to the next screen; the picture
 * stays in this activity's view and in imageUri.
 */
package com.pelreria.core4voip.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lifen.ims.R;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupActivity extends Activity implements View.OnClickListener {
	private LinearLayout backButton;
	private TextView pageNameText;
	private RelativeLayout nextButton;
	private EditText groupNameEdit;
	private ImageView groupImage;
	private Uri imageUri;
	private Uri cameraUri;
	
	private AppState session;
	private ChatDatabase groupStore;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_create_group);
		
		session = AppState.getInstance();
		groupStore = ChatDatabase.getInstance();
		
		backButton = (LinearLayout)findViewById(R.id.layout_back_button);
		backButton.setOnClickListener(this);
		pageNameText = (TextView)findViewById(R.id.textView_page_name);
		pageNameText.setText("Create Group");
		nextButton = (RelativeLayout)findViewById(R.id.layout_page_next);
		nextButton.setOnClickListener(this);
		nextButton.setVisibility(View.VISIBLE);
		groupNameEdit = (EditText)findViewById(R.id.editText_group_name);
		groupImage = (ImageView)findViewById(R.id.imageView_group_image);
		groupImage.setOnClickListener(this);
	}
	
	/**
	 * Each camera app gets its own explicit intent with EXTRA_OUTPUT set to cameraUri, a new entry
	 * in the media store. These are offered alongside the gallery picker in one chooser. Request
	 * code 20 marks this pick, and 21 marks the crop that follows.
	 */
	private void pickImageSource() {
		List<Intent> actions = new ArrayList<Intent>();
		// A new media-store entry is created before the chooser opens, so a camera app has a URI
		// to write to; it is kept in cameraUri for reading the result.
		cameraUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	    List<ResolveInfo> listCam = getPackageManager().queryIntentActivities(cameraIntent, 0);
	    for (ResolveInfo r : listCam) {
	        String packageName = r.activityInfo.packageName;
	        Intent intent = new Intent(cameraIntent);
	        // Setting both the component and the package ties each copy to that one camera
	        // activity.
	        intent.setComponent(new ComponentName(r.activityInfo.packageName, r.activityInfo.name));
	        intent.setPackage(packageName);
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
	        actions.add(intent);
	    }

	    Intent galleryIntent = new Intent();
	    galleryIntent.setType("image/*");
	    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
	    Intent gallery = Intent.createChooser(galleryIntent, "Select Source");
	    // The camera intents are added as extra choices beside the gallery picker in the chooser.
	    gallery.putExtra(Intent.EXTRA_INITIAL_INTENTS, actions.toArray(new Parcelable[] {}));
	    startActivityForResult(gallery, 20);        
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, and the current image is kept.
		if (resultCode == RESULT_OK) { 
			if (requestCode == 20) {
				boolean isCamera = true;
				Uri selectedImageUri = null;
				// A null result counts as a camera capture and uses cameraUri; a result with no
				// action counts as a gallery pick and uses its data URI.
				if (data != null) {
					String action = data.getAction();
					isCamera = action == null ? false : action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
				}
				if (isCamera) {
					selectedImageUri = cameraUri;
				}
				else {
					selectedImageUri = data == null ? null : data.getData();
				}
				
				try {
					// The crop action may have no handler on the device; a failed start is caught
					// and a notice is shown instead.
					Intent cropIntent = new Intent("com.android.camera.action.CROP");
					cropIntent.setDataAndType(selectedImageUri, "image/*");
					cropIntent.putExtra("crop", "true");
					// A 1:1 aspect and a 256 by 256 output give a square image, and return-data
					// asks for the bitmap itself in the result.
					cropIntent.putExtra("aspectX", 1);
					cropIntent.putExtra("aspectY", 1);
					cropIntent.putExtra("outputX", 256);
					cropIntent.putExtra("outputY", 256);
					cropIntent.putExtra("return-data", true);
					startActivityForResult(cropIntent, 21);

				} catch(Throwable t) {
					session.showNotice(this, "Device doesn't support photo cropping!");
				}
			}
			else if (requestCode == 21) {
				// The crop was asked for return-data, so the cropped bitmap comes in the "data"
				// extra; without it the image is taken from the same sources as the pick: cameraUri
				// for camera or null results, otherwise the returned data URI.
				boolean isCamera = true;
				Uri selectedImageUri = null;
				if (data != null) {
					String action = data.getAction();
					isCamera = action == null ? false : action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
				}
				if (isCamera) {
					selectedImageUri = cameraUri;
				}
				else {
					selectedImageUri = data == null ? null : data.getData();
				}
				imageUri = selectedImageUri;
				Bitmap cropped = data == null ? null : (Bitmap) data.getParcelableExtra("data");
				if (cropped != null)
					groupImage.setImageBitmap(cropped);
				else
					groupImage.setImageURI(imageUri);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back_button:
			finish();
			break;
		case R.id.layout_page_next:
			String groupName = groupNameEdit.getText().toString();
			// A blank name, such as only spaces, clears the field and stops here.
			if (groupName.trim().equals("")) {
				groupNameEdit.setText("");
				session.showInfoDialog(this, "Please enter group name.");
				return;
			}
			Intent intent = new Intent(CreateGroupActivity.this, GroupChat_AddMember.class);
			intent.putExtra("GroupName",groupName);
			intent.putExtra("CreateGroup",true);
			startActivity(intent);
			// Finishing here means back from the member screen does not return to this one.
			finish();
			break;
		case R.id.imageView_group_image:
			pickImageSource();
			break;
		}
	}
}
