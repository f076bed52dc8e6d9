/*
 * Adds no methods; implementers supply only the three ViewListener callbacks.
 */
package com.pelreria.core4voip.activity;

public interface ViewActionHandler extends ViewListener {
}
