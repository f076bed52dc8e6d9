/*
 * Callback that receives an InetAddress once one has been resolved.
 */
package com.pelreria.core4voip.activity;

import java.net.InetAddress;

public interface AddressListener {

	void onAddressResolved(InetAddress address);

}
