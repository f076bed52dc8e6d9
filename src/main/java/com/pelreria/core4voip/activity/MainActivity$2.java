package com.pelreria.core4voip.activity;

import android.content.DialogInterface;

final class MainActivity$2
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  private final String phoneNumber;

  MainActivity$2(MainActivity activity, String phoneNumber)
  {
    this.activity = activity;
    this.phoneNumber = phoneNumber;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Ends the current call first, then places a new call to the number captured when this
    // listener was made.
    this.activity.callManager.endCall();
    this.activity.startXtremeCall(this.phoneNumber, true);
  }
}
