/*
 * A serializable record of one payment, holding its type, time, amount and description as text.
 */
package com.pelreria.core4voip.activity;

import java.io.Serializable;

final public class PaymentItem implements Serializable {
	public final void setType(String type) {
		this.type = type;
	}

	String type;
	String time;
	String amount;
	String description;

	public final String getType() {
		return type;
	}

	public final void setTime(String time) {
		this.time = time;
	}

	public final String getTime() {
		return time;
	}

	public final void setAmount(String amount) {
		this.amount = amount;
	}

	public final String getAmount() {
		return amount;
	}

	public final void setDescription(String description) {
		// A null description, or the word null in any case with surrounding spaces such as " NULL
		// ", is stored as an empty string.
		if(description == null || description.trim().toLowerCase().equals("null"))
			description = "";
		this.description = description;
	}

	public final String getDescription() {
		return description;
	}

}
