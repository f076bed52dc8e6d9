/*
 * Dialog button handler that leaves MainActivity for the system location settings through
 * startActivityForResult, so the activity is called back when the user returns from that screen.
 */
package com.pelreria.core4voip.activity;

import android.content.DialogInterface;
import android.content.Intent;

final class LocationSettingsListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  LocationSettingsListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Opens the system location settings. The result returns to onActivityResult with request code
    // 11.
    this.activity.startActivityForResult(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"), 11);
  }
}
