package com.pelreria.core4voip.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

/**
 * A listener for country selection
 */
public final class CountryPrefixListener implements AdapterView.OnItemSelectedListener {

	/** The spinner adapter for country flags and prefix */
	private ImageTextSpinnerAdapter countries = null;
	/** The text view where the country prefix is shown */
	private TextView prefixView;

	public CountryPrefixListener(ImageTextSpinnerAdapter countries, TextView prefixView) {
		this.countries = countries;
		this.prefixView = prefixView;
	}

	/**
	 * The position is looked up in the given adapter, not in the AdapterView, so both must list
	 * countries in the same order.
	 */
	public final void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// get country code from the selection
		Object prefixObj = countries.getItem(pos).get("phone-prefix");
		// String concatenation shows a null phone-prefix as the text "null" instead of throwing.
		prefixView.setText("" + prefixObj);
	}

	public final void onNothingSelected(AdapterView<?> parent) {
	}

}
