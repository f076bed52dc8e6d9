package com.pelreria.core4voip.activity;

import java.util.HashMap;

/**
 * A map of string key-value pairs with an icon name and a body.
 */
public final class ParamMap {

	public String icon;
	public String body;
	/**
	 * Every instance starts with an empty map, so get returns null for any key never put.
	 */
	HashMap<String, String> values = null;

	public ParamMap() {
		values = new HashMap<String, String>();
	}

	public final String get(String name) {
		return values.get(name);
	}

	public final void put(String name, String value) {
		values.put(name, value);
	}
}
