/*
 * Runnable that shows the core's message that the call log has no entries.
 */
package com.pelreria.core4voip.activity;

final class EmptyCallLogNotice
  implements Runnable
{
  final MainActivity activity;

  EmptyCallLogNotice(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void run()
  {
    this.activity.core.showMessage(this.activity, "Call log length zero.");
  }
}
