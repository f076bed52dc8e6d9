/*
 * Callback taking results as one key and value pair or as a string array, plus onDone.
 */
package com.pelreria.core4voip.activity;

public interface ResultListener {

	void onResult(String key, String value);

	void onResults(String[] params);

	void onDone();
	
}
