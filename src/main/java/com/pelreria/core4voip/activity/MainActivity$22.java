package com.pelreria.core4voip.activity;

import java.util.Collections;
import java.util.List;

final class MainActivity$22
  implements Runnable
{
  final MainActivity activity;
  private final List contacts;

  MainActivity$22(MainActivity activity, List contacts)
  {
    this.activity = activity;
    this.contacts = contacts;
  }

  @Override
  public final void run()
  {
    // The xtreme list is filled only when the result is non-empty. Otherwise its empty label
    // shows. Either way the sync progress views are hidden and the sync button is shown.
    if ((this.contacts.size() > 0) && (this.activity.xtremeContactsList != null))
    {
      BitmapLoader xtremeAdapter = (BitmapLoader)this.activity.xtremeContactsList.getAdapter();
      // Sorts the shared list in place with ContactComparator, so both adapters get the same
      // order.
      Collections.sort(this.contacts, new ContactComparator());
      xtremeAdapter.setContactList(new ContactList(this.contacts));
      xtremeAdapter.clear();
      xtremeAdapter.addAll(this.contacts);
      xtremeAdapter.notifyDataSetChanged();
      // Fast scroll turns on only above 50 entries. For example, 51 contacts enable it and 50 do
      // not.
      this.activity.xtremeContactsList.setFastScrollEnabled(xtremeAdapter.getCount() > 50);
      this.activity.contactSyncLabel.setVisibility(8);
      this.activity.xtremeContactsList.setVisibility(0);
    }
    else
    {
      this.activity.contactSyncLabel.setVisibility(0);
    }
    this.activity.contactSyncLayout.setVisibility(8);
    this.activity.contactSyncProgress.setVisibility(8);
    this.activity.contactSyncButton.setVisibility(0);
    // The same contacts fill contactListView and replace the contents of allContacts.
    if ((this.contacts.size() > 0) && (this.activity.contactListView != null))
    {
      BitmapLoader userAdapter = (BitmapLoader)this.activity.contactListView.getAdapter();
      Collections.sort(this.contacts, new ContactComparator());
      userAdapter.setContactList(new ContactList(this.contacts));
      userAdapter.clear();
      userAdapter.addAll(this.contacts);
      userAdapter.notifyDataSetChanged();
      this.activity.contactListView.setFastScrollEnabled(userAdapter.getCount() > 50);
      this.activity.contactTitleLabel.setVisibility(8);
      this.activity.contactListView.setVisibility(0);
      if (this.activity.allContacts != null)
        this.activity.allContacts.clear();
      this.activity.allContacts.addAll(this.contacts);
    }
  }
}
