/*
 * Dialog button handler for a MainActivity prompt: a click ends the dialog state held by the
 * activity's core object and then cancels the dialog it belongs to.
 */
package com.pelreria.core4voip.activity;

import android.content.DialogInterface;

final class AccessNumberCancelListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  AccessNumberCancelListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Ends the current call before cancelling the dialog this listener belongs to.
    this.activity.core.endDialog();
    dialog.cancel();
  }
}
