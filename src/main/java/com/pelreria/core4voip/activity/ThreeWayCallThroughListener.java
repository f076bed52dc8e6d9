/*
 * Dialog button handler that, when clicked, ends the activity's current dialog through its core
 * and then starts a call-through to the access number it was built with.
 */
package com.pelreria.core4voip.activity;

import android.content.DialogInterface;

final class ThreeWayCallThroughListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  private final String accessNumber;

  ThreeWayCallThroughListener(MainActivity activity, String accessNumber)
  {
    this.activity = activity;
    this.accessNumber = accessNumber;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.core.endDialog();
    this.activity.startCallThrough(this.accessNumber);
  }
}
