/*
 * Dialog button handler that clears the starred flag of one contact in the device contacts
 * provider, then has MainActivity reload its favorites so the list matches.
 */
package com.pelreria.core4voip.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.provider.ContactsContract;

final class RemoveFavoriteListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  private final String contactId;

  RemoveFavoriteListener(MainActivity activity, String contactId)
  {
    this.activity = activity;
    this.contactId = contactId;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    ContentValues values = new ContentValues();
    // The id goes in as a selection argument for the "?" placeholder, so it is bound as a value
    // and never pasted into the where text.
    String[] selectionArgs = { this.contactId };
    values.put("starred", 0);
    // Unstars the contact whose _id matches. Starred 0 clears the flag.
    this.activity.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, "_id= ?", selectionArgs);
    // ContentResolver.update is synchronous, so the reload already sees the contact unstarred.
    this.activity.loadFavorites();
  }
}
