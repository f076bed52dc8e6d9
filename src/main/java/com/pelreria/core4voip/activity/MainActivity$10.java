package com.pelreria.core4voip.activity;

import android.content.DialogInterface;

final class MainActivity$10
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  MainActivity$10(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Ends the current call before cancelling the dialog this listener belongs to.
    this.activity.callManager.endCall();
    dialog.cancel();
  }
}
