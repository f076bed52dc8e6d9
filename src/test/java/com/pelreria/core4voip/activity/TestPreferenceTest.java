/*
 * Checks with Robolectric that TestPreference shows a different preference screen depending on the
 * intent action it is started with.
 */
package com.pelreria.core4voip.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.preference.PreferenceActivity;

import com.lifen.ims.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TestPreferenceTest {

	private PreferenceActivity open(String action) {
		Intent intent = new Intent(action);
		// setup() runs the activity through create, start and resume, so the preferences for the
		// action are loaded before findPreference is called.
		return Robolectric.buildActivity(TestPreference.class, intent).setup().get();
	}

	@Test
	public void theActionChoosesTheScreen() {
		PreferenceActivity general = open("prefs_general");
		assertNotNull(general.findPreference(general.getString(R.string.key_use_voip)));
		assertNull(general.findPreference(general.getString(R.string.key_pin)));

		PreferenceActivity callThrough = open("prefs_call_through");
		assertNotNull(callThrough.findPreference(callThrough.getString(R.string.key_pin)));
		assertNull(callThrough.findPreference(callThrough.getString(R.string.key_use_voip)));

		// An action other than the two named ones falls through to a screen holding the logout key
		// but not the PIN key.
		PreferenceActivity other = open("other");
		assertNotNull(other.findPreference(other.getString(R.string.key_logout)));
		assertNull(other.findPreference(other.getString(R.string.key_pin)));
	}
}
