/*
 * Dialog button handler that holds the phone number given at construction. On click it ends the
 * core's dialog and restarts the call with the app flag false.
 */
package com.pelreria.core4voip.activity;

import android.content.DialogInterface;

final class DefaultVoipListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  private final String phoneNumber;

  DefaultVoipListener(MainActivity activity, String phoneNumber)
  {
    this.activity = activity;
    this.phoneNumber = phoneNumber;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    // Same as the app call, but the call goes out as a plain VoIP call.
    this.activity.core.endDialog();
    this.activity.startCall(this.phoneNumber, false);
  }
}
