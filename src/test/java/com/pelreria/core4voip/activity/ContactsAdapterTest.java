/*
 * Checks the two contact adapters through getView alone, with a ListView only as the parent.
 * contacts(count) builds the input in descending order, so any position read back shows the
 * adapter's own sorting. header() turns a row's header view into its letter or null. Each test
 * draws rows at chosen positions, sometimes passing an earlier row back as the recycled view, and
 * reads the header, name, number and checkbox from it.
 */
package com.pelreria.core4voip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.lifen.ims.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Contact rows: section headers past 50 rows (in the row itself, not elsewhere in the list), no
 * headers in search mode, and a picked contact staying picked when its row is drawn again.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsAdapterTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** 26 names starting with "A" and the rest with "B", in shuffled order. */
	private static List<Contact> contacts(int count) {
		List<Contact> list = new ArrayList<Contact>();
		// Counting down hands the adapter the names in descending order. For 51 contacts, i runs
		// 50..0, giving By..Ba then Az..Aa, each with number 5550000 + i.
		for (int i = count - 1; i >= 0; i--) {
			Contact contact = new Contact();
			contact.displayName = (i < 26 ? "A" : "B") + (char) ('a' + i % 26);
			contact.number = String.valueOf(5550000 + i);
			list.add(contact);
		}
		return list;
	}

	private static String header(View row, int headerId) {
		ViewGroup header = (ViewGroup) row.findViewById(headerId);
		// Null stands for any hidden header, whether gone or invisible. Only a visible header
		// yields its first child's text.
		return header.getVisibility() == View.VISIBLE ? ((TextView) header.getChildAt(0)).getText().toString() : null;
	}

	@Test
	public void longListsShowALetterHeaderAtEachSectionStart() {
		ListView list = new ListView(context);
		// 51 rows is one past the 50 where headers start. Once sorted, positions 0..25 hold Aa..Az
		// and positions 26..50 hold Ba..By.
		ContactAdapter adapter = new ContactAdapter(context, contacts(51));
		list.setAdapter(adapter);
		assertEquals("Aa", adapter.getItem(0).displayName);
		assertEquals("A", header(adapter.getView(0, null, list), R.id.layout_list_item_header));
		assertEquals(null, header(adapter.getView(1, null, list), R.id.layout_list_item_header));
		View firstB = adapter.getView(26, null, list);
		assertEquals("B", header(firstB, R.id.layout_list_item_header));
		assertEquals("Ba", ((TextView) firstB.findViewById(R.id.textView_contact_name)).getText().toString());
		// a recycled row drops the header it had
		assertEquals(null, header(adapter.getView(27, firstB, list), R.id.layout_list_item_header));

		ContactAdapter search = new ContactAdapter(context, contacts(51));
		// After enableHeaders(), even position 0, a section start, shows no header.
		search.enableHeaders();
		assertEquals(null, header(search.getView(0, null, list), R.id.layout_list_item_header));
	}

	@Test
	public void aContactWithoutANameSortsFirst() {
		List<Contact> list = contacts(2);
		// The list going in is Ab, a nameless contact, then Aa. The constructor must sort it to
		// nameless, Aa, Ab.
		list.add(1, new Contact());
		ContactAdapter adapter = new ContactAdapter(context, list);
		assertEquals(null, adapter.getItem(0).displayName);
		assertEquals("Aa", adapter.getItem(1).displayName);
		assertEquals("Ab", adapter.getItem(2).displayName);
	}

	@Test
	public void pickerRowsHaveTheirOwnHeaderAndKeepTheSelection() {
		ListView list = new ListView(context);
		ContactPickerAdapter adapter = new ContactPickerAdapter(context, contacts(51));
		list.setAdapter(adapter);
		View first = adapter.getView(0, null, list);
		assertEquals("A", header(first, R.id.sectionView));
		assertEquals("B", header(adapter.getView(26, null, list), R.id.sectionView));

		adapter.getItem(3).selected = true;
		// Position 3 is "Ad", number 5550003. Reusing the row from position 0 checks that its "A"
		// header goes and that the checkbox follows the item, not the recycled view.
		View row = adapter.getView(3, first, list);
		assertEquals(null, header(row, R.id.sectionView));
		assertTrue(((CheckBox) row.findViewById(R.id.checkBox_check_item)).isChecked());
		assertEquals("5550003", ((TextView) row.findViewById(R.id.textView_contact_number)).getText().toString());
	}
}
