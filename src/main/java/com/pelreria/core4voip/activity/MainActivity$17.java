package com.pelreria.core4voip.activity;

import com.lifen.ims.R;

final class MainActivity$17
  implements Runnable
{
  final MainActivity activity;

  MainActivity$17(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    // Shows the connected notification and turns the status indicator green.
    this.activity.showStatusNotification("connected", "Connected");
    this.activity.statusImage.setImageResource(R.drawable.shape_circle_green);
  }
}
