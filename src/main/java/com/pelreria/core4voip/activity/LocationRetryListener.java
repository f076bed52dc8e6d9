/*
 * Dialog button handler that runs MainActivity's checkLocationService again, so the same check
 * repeats each time this button is pressed.
 */
package com.pelreria.core4voip.activity;

import android.content.DialogInterface;

final class LocationRetryListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  LocationRetryListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.checkLocationService();
  }
}
