package com.pelreria.core4voip.activity;

/**
 * A callback to report selections
 */
public interface SelectionListener {

	/**
	 * Called when a packet buffer is selected
	 */
	void onSelected(PacketBuffer buffer);

	/**
	 * Called when a number is chosen
	 */
	void onNumberChosen(String param);

}
