/*
 * Dialog button handler that redials a stored number as an app call, passing true to startCall.
 * DefaultVoipListener does the same but passes false.
 */
package com.pelreria.core4voip.activity;

import android.content.DialogInterface;

final class DefaultAppCallListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  private final String phoneNumber;

  DefaultAppCallListener(MainActivity activity, String phoneNumber)
  {
    this.activity = activity;
    this.phoneNumber = phoneNumber;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Ends the current call first, then places a new call to the number captured when this
    // listener was made.
    this.activity.core.endDialog();
    this.activity.startCall(this.phoneNumber, true);
  }
}
