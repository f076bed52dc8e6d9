package com.pelreria.core4voip.activity;

import android.view.View;

final class MainActivity$21$1
  implements View.OnLongClickListener
{
  final MainActivity$21 setupTask;

  MainActivity$21$1(MainActivity$21 setupTask)
  {
    this.setupTask = setupTask;
  }

  @Override
  public final boolean onLongClick(View view)
  {
    MainActivity mainActivity = this.setupTask.activity;
    MainActivity.notifyLongPress();
    // Long-pressing the one key sends the shared long-press notice, then calls startIvr.
    this.setupTask.activity.startIvr();
    return true;
  }
}
