/*
 * Runnable carrying one status text for MainActivity's statusLabel; run shows it or hides the
 * label, and does nothing when the label is null.
 */
package com.pelreria.core4voip.activity;

import android.view.View;

final class MessageUiUpdate
  implements Runnable
{
  final MainActivity activity;
  /**
   * Fixed at construction, so each new status needs its own instance.
   */
  private final String statusText;

  MessageUiUpdate(MainActivity activity, String statusText)
  {
    this.activity = activity;
    this.statusText = statusText;
  }

  @Override
  public final void run()
  {
    // A null label makes run a no-op instead of throwing; a text of only spaces trims to "" and
    // hides the label.
    if (this.activity.statusLabel != null)
    {
      // Same rule as the other status runnable: null or blank text hides and clears the label.
      // Here visibility is set before the text.
      if ((this.statusText == null) || (this.statusText.trim().equals("")))
      {
        this.activity.statusLabel.setVisibility(View.GONE);
        this.activity.statusLabel.setText("");
      }
      else
      {
        this.activity.statusLabel.setVisibility(View.VISIBLE);
        this.activity.statusLabel.setText(this.statusText);
      }
    }
  }
}
