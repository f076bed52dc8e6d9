/*
 * Fills the activity's contact lists with a freshly loaded, possibly empty contact list, then
 * swaps the sync progress views for the sync button. The same list instance is sorted, indexed for
 * fast-scroll sections and copied into both adapters and into xtremeUsers, so all three end up
 * with equal contents and order.
 */
package com.pelreria.core4voip.activity;

import android.view.View;

import java.util.Collections;
import java.util.List;

final class UsersLoadedUiUpdate
  implements Runnable
{
  final MainActivity activity;
  /**
   * Held as given, not copied; run sorts this very list in place, so the caller sees the new order
   * too.
   */
  private final List contacts;

  UsersLoadedUiUpdate(MainActivity activity, List contacts)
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
      ContactAdapter xtremeAdapter = (ContactAdapter)this.activity.xtremeContactsList.getAdapter();
      // Sorts the shared list in place with ContactComparator, so both adapters get the same
      // order.
      Collections.sort(this.contacts, new ContactComparator());
      // Built after sorting so its sections follow the same order as the rows added next.
      xtremeAdapter.setSectionIndexer(new ContactList(this.contacts));
      // clear before addAll replaces the rows rather than appending them to the ones already
      // shown.
      xtremeAdapter.clear();
      xtremeAdapter.addAll(this.contacts);
      xtremeAdapter.notifyDataSetChanged();
      // Fast scroll turns on only above 50 entries. For example, 51 contacts enable it and 50 do
      // not.
      this.activity.xtremeContactsList.setFastScrollEnabled(xtremeAdapter.getCount() > 50);
      this.activity.syncStatusLabel.setVisibility(View.GONE);
      this.activity.xtremeContactsList.setVisibility(View.VISIBLE);
    }
    else
    {
      this.activity.syncStatusLabel.setVisibility(View.VISIBLE);
    }
    this.activity.syncLayout.setVisibility(View.GONE);
    this.activity.syncProgress.setVisibility(View.GONE);
    this.activity.syncButton.setVisibility(View.VISIBLE);
    // The same contacts fill homeUserList and replace the contents of xtremeUsers.
    if ((this.contacts.size() > 0) && (this.activity.homeUserList != null))
    {
      ContactAdapter userAdapter = (ContactAdapter)this.activity.homeUserList.getAdapter();
      Collections.sort(this.contacts, new ContactComparator());
      userAdapter.setSectionIndexer(new ContactList(this.contacts));
      userAdapter.clear();
      userAdapter.addAll(this.contacts);
      userAdapter.notifyDataSetChanged();
      this.activity.homeUserList.setFastScrollEnabled(userAdapter.getCount() > 50);
      // A non-empty result hides the home list's empty label; an empty result leaves both that
      // label and the list as they were.
      this.activity.homeUserEmptyLabel.setVisibility(View.GONE);
      this.activity.homeUserList.setVisibility(View.VISIBLE);
      // xtremeUsers is refilled only when contacts is non-empty and homeUserList exists; otherwise
      // it keeps its old entries.
      if (this.activity.xtremeUsers != null)
      {
        this.activity.xtremeUsers.clear();
        this.activity.xtremeUsers.addAll(this.contacts);
      }
    }
  }
}
