/*
 * Dialog item handler that starts either the camera or the image picker from MainActivity; the
 * chosen picture comes back through onActivityResult with the matching request code.
 */
package com.pelreria.core4voip.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

final class ProfileImageSourceListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  ProfileImageSourceListener(MainActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Item 0 takes a picture with the camera (request code 61), item 1 picks one from the gallery
   * (request code 62).
   */
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Any index other than 0, not only 1, opens the gallery picker.
    if (which == 0)
      this.activity.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), 61);
    else
      this.activity.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 62);
  }
}
