/*
 * Refreshes one contact's row in each of the activity's two contact lists that exists and already
 * holds it. The row is redrawn in place, so the list order is kept.
 */
package com.pelreria.core4voip.activity;

final class UserUpdatedUiUpdate
  implements Runnable
{
  final MainActivity activity;
  private final Contact contact;

  UserUpdatedUiUpdate(MainActivity activity, Contact contact)
  {
    this.activity = activity;
    this.contact = contact;
  }

  @Override
  public final void run()
  {
    int position;
    // Either list may be null, and each is checked on its own, so a missing one does not stop the
    // other from being refreshed.
    if (this.activity.xtremeContactsList != null)
    {
      ContactAdapter xtremeAdapter = (ContactAdapter)this.activity.xtremeContactsList.getAdapter();
      position = xtremeAdapter.getPosition(this.contact);
      // getPosition returns -1 when the contact is absent, so only contacts already listed are
      // refreshed.
      if (position >= 0)
      {
        xtremeAdapter.remove(this.contact);
        // Removing and reinserting at the same index redraws the row without moving it.
        xtremeAdapter.insert(this.contact, position);
        // notifyDataSetChanged makes the list redraw after the remove and insert.
        xtremeAdapter.notifyDataSetChanged();
      }
    }
    if (this.activity.homeUserList != null)
    {
      ContactAdapter userAdapter = (ContactAdapter)this.activity.homeUserList.getAdapter();
      position = userAdapter.getPosition(this.contact);
      if (position >= 0)
      {
        userAdapter.remove(this.contact);
        userAdapter.insert(this.contact, position);
        userAdapter.notifyDataSetChanged();
      }
    }
  }
}
