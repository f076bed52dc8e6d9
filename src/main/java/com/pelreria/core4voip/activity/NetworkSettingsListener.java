/*
 * Dialog button handler that sends MainActivity to the system wireless settings screen through
 * startActivityForResult, so control returns to the activity when the user leaves that screen.
 */
package com.pelreria.core4voip.activity;

import android.content.DialogInterface;
import android.content.Intent;

final class NetworkSettingsListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  NetworkSettingsListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // The network is checked again when the settings screen returns (request code 6).
    this.activity.startActivityForResult(new Intent("android.settings.WIRELESS_SETTINGS"), 6);
  }
}
