/*
 * Unchecked Android runtime exception that carries only a message string.
 */
package com.pelreria.core4voip.activity;

import android.util.AndroidRuntimeException;

public final class AppRuntimeException extends AndroidRuntimeException {
	public AppRuntimeException(String message) {
		super(message);
	}
}
