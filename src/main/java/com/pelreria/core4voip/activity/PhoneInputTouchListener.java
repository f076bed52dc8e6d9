/*
 * Touch handler that keeps the view's own touch behaviour and also asks MainActivity to hide the
 * keyboard on every touch event, not only on taps.
 */
package com.pelreria.core4voip.activity;

import android.view.MotionEvent;
import android.view.View;

final class PhoneInputTouchListener
  implements View.OnTouchListener
{
  final MainActivity activity;

  PhoneInputTouchListener(MainActivity activity)
  {
    this.activity = activity;
  }

  /**
   * Passes the touch to the view itself, then notifies the activity, and always consumes the
   * event.
   */
  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    // Needed because returning true below stops Android from calling the view's onTouchEvent
    // itself.
    view.onTouchEvent(event);
    this.activity.hideKeyboard();
    return true;
  }
}
