/*
 * Counterpart of ConnectedUiUpdate that gives the main screen its reconnecting look: a Connecting
 * notification and a gray status circle.
 */
package com.pelreria.core4voip.activity;

import com.lifen.ims.R;

final class DisconnectedUiUpdate
  implements Runnable
{
  final MainActivity activity;

  DisconnectedUiUpdate(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.showNotification("connecting...", "Connecting...");
    // statusIcon is checked for null here. The notification is shown either way.
    if (this.activity.statusIcon != null)
      this.activity.statusIcon.setImageResource(R.drawable.shape_circle_gray);
  }
}
