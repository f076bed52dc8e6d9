package com.pelreria.core4voip.activity;

import android.view.View;

final class MainActivity$21$2
  implements View.OnLongClickListener
{
  final MainActivity$21 setupTask;

  MainActivity$21$2(MainActivity$21 setupTask)
  {
    this.setupTask = setupTask;
  }

  @Override
  public final boolean onLongClick(View view)
  {
    MainActivity mainActivity = this.setupTask.activity;
    MainActivity.notifyLongPress();
    // Long-pressing star appends a comma, but only when the number field already holds text.
    if (!this.setupTask.activity.phoneNumberInput.getText().toString().equals(""))
      this.setupTask.activity.appendDigit(",");
    return true;
  }
}
