/*
 * Confirm button handler for adding a contact to favorites: it marks that contact as starred in
 * the system contacts provider, then has MainActivity reload its favorites list.
 */
package com.pelreria.core4voip.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.provider.ContactsContract;

final class AddFavoriteListener
  implements DialogInterface.OnClickListener
{
  final MainActivity activity;
  /**
   * The _id of the contact to star; it is bound as a selection argument rather than joined into
   * the where clause.
   */
  private final String contactId;

  AddFavoriteListener(MainActivity activity, String contactId)
  {
    this.activity = activity;
    this.contactId = contactId;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which)
  {
    ContentValues values = new ContentValues();
    String[] selectionArgs = { this.contactId };
    values.put("starred", 1);
    // Sets starred to 1 for the contact whose _id matches, then reloads the starred list so it
    // shows the change at once.
    this.activity.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, "_id= ?", selectionArgs);
    this.activity.loadFavorites();
  }
}
