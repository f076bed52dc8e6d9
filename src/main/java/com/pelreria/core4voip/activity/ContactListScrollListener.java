/*
 * Hides the soft keyboard whenever the contact list's scroll state changes. It reaches the
 * activity through the setup task it was given.
 */
package com.pelreria.core4voip.activity;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;

final class ContactListScrollListener
  implements AbsListView.OnScrollListener
{
  /**
   * Only this task's activity field is used, to get the focused view and the input method service.
   */
  final TestThreadRunnable setupTask;

  ContactListScrollListener(TestThreadRunnable setupTask)
  {
    this.setupTask = setupTask;
  }

  /**
   * Scroll position is ignored. Only changes of scroll state hide the keyboard.
   */
  @Override
  public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
  }

  /**
   * Runs on every state change, including the return to idle, so the keyboard may be hidden
   * several times during one scroll. The flag 0 requests no special hide options.
   */
  @Override
  public final void onScrollStateChanged(AbsListView view, int scrollState)
  {
    // Hide the soft keyboard as soon as the list is scrolled
    View focusedView = this.setupTask.activity.getCurrentFocus();
    // With no focused view there is no window token to hide the keyboard from, so nothing is done.
    if (focusedView != null)
      ((InputMethodManager)this.setupTask.activity.getSystemService("input_method")).hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
  }
}
