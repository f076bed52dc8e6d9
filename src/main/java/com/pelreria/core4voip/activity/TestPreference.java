/*
 * Shows one of three preference screens, chosen by the action of the launching intent.
 */
package com.pelreria.core4voip.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.lifen.ims.R;

public class TestPreference extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_settings);
		
		
		// The intent action selects which preference screen is shown
		 String action = this.getIntent().getAction();
		int prefResId;

		// The null checks let an intent without an action fall through to the default
		// preference_settings screen instead of throwing.
		if (action != null && action.equals("prefs_general")) {
		    prefResId = R.xml.preference_general;
		} else if (action != null && action.equals("prefs_call_through")) {
		    prefResId = R.xml.preference_call_through;
		} else {
		    prefResId = R.xml.preference_settings;

		}
		 
		 addPreferencesFromResource(prefResId);
	}
	
}
