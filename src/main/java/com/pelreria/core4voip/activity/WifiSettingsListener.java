/*
 * Handles a dialog button press, whichever button it is, by having the MainActivity it was built
 * with open the system Wi-Fi settings screen.
 */
package com.pelreria.core4voip.activity;

import android.content.DialogInterface;
import android.content.Intent;

final class WifiSettingsListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  WifiSettingsListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // The network is checked again when the settings screen returns (request code 7).
    this.activity.startActivityForResult(new Intent("android.settings.WIFI_SETTINGS"), 7);
  }
}
