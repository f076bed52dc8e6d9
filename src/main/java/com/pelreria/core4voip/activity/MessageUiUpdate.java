package com.pelreria.core4voip.activity;

final class MessageUiUpdate
  implements Runnable
{
  final MainActivity activity;
  private final String statusText;

  MessageUiUpdate(MainActivity activity, String statusText)
  {
    this.activity = activity;
    this.statusText = statusText;
  }

  @Override
  public final void run()
  {
    if (this.activity.statusLabel != null)
    {
      // Same rule as the other status runnable: null or blank text hides and clears the label.
      // Here visibility is set before the text.
      if ((this.statusText == null) || (this.statusText.trim().equals("")))
      {
        this.activity.statusLabel.setVisibility(8);
        this.activity.statusLabel.setText("");
      }
      else
      {
        this.activity.statusLabel.setVisibility(0);
        this.activity.statusLabel.setText(this.statusText);
      }
    }
  }
}
