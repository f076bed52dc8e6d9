/*
 * Gives the main screen its connected look. Unlike the disconnected update it does not check
 * statusIcon for null, so the views must exist before it runs.
 */
package com.pelreria.core4voip.activity;

import com.lifen.ims.R;

final class ConnectedUiUpdate
  implements Runnable
{
  final MainActivity activity;

  ConnectedUiUpdate(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    // Shows the connected notification and turns the status indicator green.
    this.activity.showNotification("connected", "Connected");
    this.activity.statusIcon.setImageResource(R.drawable.shape_circle_green);
  }
}
