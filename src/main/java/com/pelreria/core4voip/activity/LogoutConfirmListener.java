/*
 * Dialog button handler that passes the choice straight to MainActivity.doLogout; all logout work
 * happens there, on the thread that delivers dialog clicks.
 */
package com.pelreria.core4voip.activity;

import android.content.DialogInterface;

final class LogoutConfirmListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;

  LogoutConfirmListener(MainActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    this.activity.doLogout();
  }
}
