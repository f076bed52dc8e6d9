/*
 * Handles a long press on the zero key by calling MainActivity's long-press hook, then inserting a
 * plus sign through the setup task's activity.
 */
package com.pelreria.core4voip.activity;

import android.view.View;

final class ZeroLongClickListener
  implements View.OnLongClickListener
{
  final TestThreadRunnable setupTask;

  ZeroLongClickListener(TestThreadRunnable setupTask)
  {
    this.setupTask = setupTask;
  }

  @Override
  public final boolean onLongClick(View view)
  {
    MainActivity.notifyLongPress();
    // Long-pressing zero appends a plus sign, whatever the field already contains.
    this.setupTask.activity.insertDigit("+");
    // Returning true consumes the long press, so Android performs no ordinary click on release.
    return true;
  }
}
