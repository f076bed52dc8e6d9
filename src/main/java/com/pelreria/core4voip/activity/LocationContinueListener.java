/*
 * Dialog button handler whose onClick is empty, so pressing its button leaves only the dialog's
 * standard dismissal and changes nothing in MainActivity.
 */
package com.pelreria.core4voip.activity;

import android.content.DialogInterface;

final class LocationContinueListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  LocationContinueListener(MainActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Takes no action when this dialog button is pressed.
   */
  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
  }
}
