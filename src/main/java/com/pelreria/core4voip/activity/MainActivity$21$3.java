package com.pelreria.core4voip.activity;

import android.view.View;

final class MainActivity$21$3
  implements View.OnLongClickListener
{
  final MainActivity$21 setupTask;

  MainActivity$21$3(MainActivity$21 setupTask)
  {
    this.setupTask = setupTask;
  }

  @Override
  public final boolean onLongClick(View view)
  {
    MainActivity mainActivity = this.setupTask.activity;
    MainActivity.notifyLongPress();
    // Long-pressing zero appends a plus sign, whatever the field already contains.
    this.setupTask.activity.appendDigit("+");
    return true;
  }
}
