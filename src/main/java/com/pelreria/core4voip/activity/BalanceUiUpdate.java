/*
 * Captures a balance string at construction and, when run, writes it into MainActivity's
 * balanceLabel. The text is fixed, so each new balance needs a new instance.
 */
package com.pelreria.core4voip.activity;

final class BalanceUiUpdate
  implements Runnable
{
  final MainActivity activity;
  private final String balanceText;

  BalanceUiUpdate(MainActivity activity, String balanceText)
  {
    this.activity = activity;
    this.balanceText = balanceText;
  }

  @Override
  public final void run()
  {
    // Does nothing while balanceLabel is null. Otherwise it shows the given balance text.
    if (this.activity.balanceLabel != null)
      this.activity.balanceLabel.setText(this.balanceText);
  }
}
