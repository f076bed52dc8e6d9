/*
 * Long-press handler that holds a TestThreadRunnable and reaches its activity only through that
 * object's activity field.
 */
package com.pelreria.core4voip.activity;

import android.view.View;

final class IvrLongClickListener
  implements View.OnLongClickListener
{
  final TestThreadRunnable setupTask;

  IvrLongClickListener(TestThreadRunnable setupTask)
  {
    this.setupTask = setupTask;
  }

  @Override
  public final boolean onLongClick(View view)
  {
    MainActivity.notifyLongPress();
    // Long-pressing the one key sends the shared long-press notice, then calls openIvr.
    this.setupTask.activity.openIvr();
    // Returning true consumes the long press, so the view's ordinary click does not also fire when
    // the finger lifts.
    return true;
  }
}
