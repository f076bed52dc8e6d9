/*
 * Dialog button handler whose onClick is empty, so its button only closes the dialog and
 * MainActivity is left exactly as it was.
 */
package com.pelreria.core4voip.activity;

import android.content.DialogInterface;

final class NoNetworkContinueListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  NoNetworkContinueListener(MainActivity activity)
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
