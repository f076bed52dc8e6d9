/*
 * Long-press handler for the keypad's star key. It reaches the activity's number field through the
 * setup task it is given.
 */
package com.pelreria.core4voip.activity;

import android.view.View;

final class StarLongClickListener
  implements View.OnLongClickListener
{
  final TestThreadRunnable setupTask;

  StarLongClickListener(TestThreadRunnable setupTask)
  {
    this.setupTask = setupTask;
  }

  @Override
  public final boolean onLongClick(View view)
  {
    // This runs on every long press, even when no comma is added. Returning true consumes the long
    // press, so no ordinary click follows it.
    MainActivity.notifyLongPress();
    // Long-pressing star appends a comma, but only when the number field already holds text.
    if (!this.setupTask.activity.phoneNumberInput.getText().toString().equals(""))
      this.setupTask.activity.insertDigit(",");
    return true;
  }
}
