/*
 * A runnable carrying one status string. When run, it shows or hides the activity's status label,
 * and since it sets view properties it must run on the UI thread.
 */
package com.pelreria.core4voip.activity;

import android.view.View;

final class StatusUiUpdate
  implements Runnable
{
  final MainActivity activity;
  private final String statusText;

  StatusUiUpdate(MainActivity activity, String statusText)
  {
    this.activity = activity;
    this.statusText = statusText;
  }

  @Override
  public final void run()
  {
    // Does nothing while the label has not been looked up yet, for example before setup has run.
    if (this.activity.statusLabel != null)
    {
      // Null, empty or whitespace-only text hides the label (GONE, 8) and clears it. Any other
      // text is set and the label made VISIBLE (0).
      if ((this.statusText == null) || (this.statusText.trim().equals("")))
      {
        this.activity.statusLabel.setVisibility(View.GONE);
        this.activity.statusLabel.setText("");
      }
      else
      {
        this.activity.statusLabel.setText(this.statusText);
        this.activity.statusLabel.setVisibility(View.VISIBLE);
      }
    }
  }
}
