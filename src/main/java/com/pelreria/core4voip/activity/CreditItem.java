/*
 * Holds the amount text one credit row shows; null leaves it unset.
 */
package com.pelreria.core4voip.activity;

public final class CreditItem {
	public String amount;
}
