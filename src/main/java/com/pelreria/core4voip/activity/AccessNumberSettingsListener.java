/*
 * Dialog button handler for the access number prompt: a click ends the dialog state on the
 * activity's core object and opens SettingsActivity for a result, so MainActivity hears back when
 * the settings screen closes.
 */
package com.pelreria.core4voip.activity;

import android.content.DialogInterface;
import android.content.Intent;

final class AccessNumberSettingsListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  AccessNumberSettingsListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Opens the settings, where the access number is chosen. The result returns to
    // onActivityResult with request code 4.
    this.activity.core.endDialog();
    this.activity.startActivityForResult(new Intent(this.activity, SettingsActivity.class), 4);
  }
}
