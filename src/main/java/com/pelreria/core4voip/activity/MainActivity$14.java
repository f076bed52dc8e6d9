package com.pelreria.core4voip.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.provider.ContactsContract;

final class MainActivity$14
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  private final String displayName;

  MainActivity$14(MainActivity activity, String displayName)
  {
    this.activity = activity;
    this.displayName = displayName;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    ContentValues values = new ContentValues();
    String[] selectionArgs = { this.displayName };
    Integer starred = Integer.valueOf(0);
    values.put("starred", starred);
    // Unstars by display name, not by _id, so every contact sharing this name is unstarred.
    // Starred 0 clears the flag.
    this.activity.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, "display_name= ?", selectionArgs);
    this.activity.loadStarredContacts();
  }
}
