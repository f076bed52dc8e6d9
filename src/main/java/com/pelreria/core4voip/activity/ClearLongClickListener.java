/*
 * Handles a long press on the main screen's clear control. It signals the long press, empties the
 * number input and blanks the core's error text.
 */
package com.pelreria.core4voip.activity;

import android.view.View;

final class ClearLongClickListener
  implements View.OnLongClickListener
{
  final MainActivity activity;

  ClearLongClickListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final boolean onLongClick(View view)
  {
    MainActivity.notifyLongPress();
    // Clears both the visible input and the number held by the call manager, so the two stay in
    // step.
    this.activity.phoneNumberInput.setText("");
    this.activity.core.setErrorText("");
    // Returning true consumes the long press, so no ordinary click fires after it.
    return true;
  }
}
