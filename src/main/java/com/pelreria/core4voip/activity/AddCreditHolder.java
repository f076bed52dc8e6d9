/*
 * Keeps a credit row's amount TextView so recycled rows skip lookups.
 */
package com.pelreria.core4voip.activity;

import android.widget.TextView;

final class AddCreditHolder {
	TextView amount;
}
