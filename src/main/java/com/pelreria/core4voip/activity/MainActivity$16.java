package com.pelreria.core4voip.activity;

import com.lifen.ims.R;

final class MainActivity$16
  implements Runnable
{
  final MainActivity activity;

  MainActivity$16(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.showStatusNotification("connecting...", "Connecting...");
    // statusImage is checked for null here. The notification is shown either way.
    if (this.activity.statusImage != null)
      this.activity.statusImage.setImageResource(R.drawable.shape_circle_gray);
  }
}
