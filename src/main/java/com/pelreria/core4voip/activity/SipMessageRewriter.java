/*
 * Rewrites address:port text inside raw SIP messages by plain string splicing. Each step finds the
 * first occurrence of a header name (case-sensitive), bounds that header at the next carriage
 * return or at the message end, and replaces the first match found inside it. rewriteRegister maps
 * origin-side values to local or destination values and remembers the last REGISTER it passed.
 * rewriteViaAndContact maps local values to proxy values and captures a quoted realm into instance
 * state. Both return null on any exception, while extractCSeq returns an empty string.
 */
package com.pelreria.core4voip.activity;

public final class SipMessageRewriter {

	/**
	 * Holds the text between the first two double quotes after a realm token, captured by
	 * rewriteViaAndContact. It starts empty and keeps its value until a later message supplies a
	 * realm.
	 */
	private String realm = null;

	/**
	 * The most recent rewritten message whose first word is "register" in any letter case; it
	 * stays null until such a message passes through.
	 */
	public String lastRegisterMessage = null;

	public SipMessageRewriter() {
		realm = "";
	}

	/**
	 * Rewrite the addresses and ports of a raw sip message
	 * 
	 * @param sipMessage
	 *            the sip message
	 * @return the rewritten sip message, or null on failure
	 */
	public final String rewriteRegister(String sipMessage, String sipLocalAddress, int sipLocalPort, String sipDestAddress, int sipDestPort,
	        String sipOriginAddress, int sipOriginPort) {

		String sipDestAddressPort = sipDestAddress + ":" + sipDestPort;
		String sipDestProxyPort = sipOriginAddress + ":" + sipDestPort;
		String sipDestRealPort = sipOriginAddress + ":" + sipOriginPort;
		String sipSrcAddressPort = sipLocalAddress + ":" + sipLocalPort;

		try {
			// The request line ends at the first CRLF. A message without CRLF skips this step, but
			// the header steps below still run.
			int sipHeaderStartIndex = sipMessage.indexOf("\r\n", 0);

			if (sipHeaderStartIndex != -1) { // Patch a message.
				String registerLine = sipMessage.substring(0, sipHeaderStartIndex);
				// The index is taken within the first line, which starts at offset 0, so it is
				// also a valid offset into the whole message for the splice.
				int realPortRegisterIndx = registerLine.indexOf(sipDestRealPort);
				if (realPortRegisterIndx != -1) {
					int old_length = sipDestRealPort.length();
					sipMessage = sipMessage.substring(0, realPortRegisterIndx) + sipDestAddressPort
					        + sipMessage.substring(realPortRegisterIndx + old_length);
				}
			}

			int indexOfFrom = sipMessage.indexOf("From:");
			if (indexOfFrom != -1) {
				int indexOfCarriageReturn = sipMessage.indexOf('\r', indexOfFrom);

				if (indexOfCarriageReturn == -1)
					indexOfCarriageReturn = sipMessage.length();
				String fromLine = sipMessage.substring(indexOfFrom, indexOfCarriageReturn);
				// addressIndex is relative to the From line, so indexOfFrom is added before
				// splicing into the full message.
				int addressIndex = fromLine.indexOf(sipOriginAddress);
				if (addressIndex != -1) {
					int old_length = sipOriginAddress.length();
					sipMessage = sipMessage.substring(0, indexOfFrom + addressIndex) + sipLocalAddress
					        + sipMessage.substring(indexOfFrom + addressIndex + old_length);
				}
			}

			// Patch Via
			int indexOfVia = sipMessage.indexOf("Via:");
			if (indexOfVia != -1) {
				int indexOfCarriageReturn = sipMessage.indexOf('\r', indexOfVia);
				if (indexOfCarriageReturn == -1)
					indexOfCarriageReturn = sipMessage.length();
				String viaLine = sipMessage.substring(indexOfVia, indexOfCarriageReturn);
				// Via tries three patterns in order, and only the first match is replaced: origin
				// with destination port, then origin with port 5060 (the standard SIP port), then
				// origin with its real port. The first two become the local address:port and the
				// third becomes the destination address:port.
				int portIndex = viaLine.indexOf(sipDestProxyPort);
				if (portIndex != -1) {
					int old_length = sipDestProxyPort.length();
					sipMessage = sipMessage.substring(0, indexOfVia + portIndex) + sipSrcAddressPort + sipMessage.substring(indexOfVia + old_length + portIndex);
				} else {
					String sipDestInitPort = sipOriginAddress + ":5060";
					portIndex = viaLine.indexOf(sipDestInitPort);
					if (portIndex != -1) {
						int old_length = sipDestInitPort.length();
						sipMessage = sipMessage.substring(0, indexOfVia + portIndex) + sipSrcAddressPort + sipMessage.substring(indexOfVia + old_length + portIndex);
					} else {
						portIndex = viaLine.indexOf(sipDestRealPort);
						if (portIndex != -1) {
							int old_length = sipDestRealPort.length();
							sipMessage = sipMessage.substring(0, indexOfVia + portIndex) + sipDestAddressPort + sipMessage.substring(indexOfVia + old_length + portIndex);
						}
					}

				}
			}

			// Patch Contact
			int indexOfContact = sipMessage.indexOf("Contact:");
			if (indexOfContact != -1) {
				int indexOfCarriageReturn = sipMessage.indexOf('\r', indexOfContact);
				if (indexOfCarriageReturn == -1)
					indexOfCarriageReturn = sipMessage.length();

				String contactLine = sipMessage.substring(indexOfContact, indexOfCarriageReturn);
				// Contact uses the same order as Via but has no 5060 fallback.
				int proxyPortIndex = contactLine.indexOf(sipDestProxyPort);
				if (proxyPortIndex != -1) {
					int old_length = sipDestProxyPort.length();
					sipMessage = sipMessage.substring(0, indexOfContact + proxyPortIndex) + sipSrcAddressPort + sipMessage.substring(indexOfContact
					        + proxyPortIndex + old_length);
				} else {
					proxyPortIndex = contactLine.indexOf(sipDestRealPort);
					if (proxyPortIndex != -1) {
						int old_length = sipDestRealPort.length();
						sipMessage = sipMessage.substring(0, indexOfContact + proxyPortIndex) + sipDestAddressPort + sipMessage.substring(indexOfContact + proxyPortIndex
						        + old_length);
					}
				}
			}

			// The trailing space requires "register" to be the whole first word, in any letter
			// case.
			if (sipMessage.toLowerCase().startsWith("register ")) { // Save the last register message.
				lastRegisterMessage = sipMessage;
			}
			return sipMessage;

		} catch (Throwable t) {
			// Any failure, such as a null sipMessage throwing NullPointerException, returns null
			// without logging.
			return null;
		}
	}

	/**
	 * Patch the Via and Contact header and remember the realm of the message
	 * 
	 * @param message
	 *            the sip message in string format
	 * @return the patched sip message, or null on failure
	 */
	public final String rewriteViaAndContact(String message, String localAddr, int localPort, String proxyAddr, int proxyInitPort, String proxyRealAddr, int proxyRealPort) {

		String proxyEncAddrPort = proxyAddr + ":" + proxyInitPort;
		String proxyRealAddrPort = proxyRealAddr + ":" + proxyInitPort;
		String proxyRealInitAddrPort = proxyRealAddr + ":" + proxyRealPort;
		String localAddrPort = localAddr + ":" + localPort;

		try {
			int indexOfVia = message.indexOf("Via:");
			if (indexOfVia != -1) {
				int indexOfCarriageReturn = message.indexOf('\r', indexOfVia);
				if (indexOfCarriageReturn == -1)
					indexOfCarriageReturn = message.length();
				String viaLine = message.substring(indexOfVia, indexOfCarriageReturn);
				// A local address:port in Via becomes the real proxy address with the initial
				// port. If none is found, the encoded proxy address:port becomes the real address
				// with the real port.
				int localAddressIndex = viaLine.indexOf(localAddrPort);
				if (localAddressIndex != -1) {
					int old_length = localAddrPort.length();
					message = message.substring(0, indexOfVia + localAddressIndex) + proxyRealAddrPort + message.substring(indexOfVia + localAddressIndex + old_length);
				} else {
					int remoteAddressIndex = viaLine.indexOf(proxyEncAddrPort);
					if (remoteAddressIndex != -1) {
						int old_length = proxyEncAddrPort.length();
						message = message.substring(0, indexOfVia + remoteAddressIndex) + proxyRealInitAddrPort + message.substring(indexOfVia + old_length + remoteAddressIndex);
					}
				}
			}

			int indexOfContact = message.indexOf("Contact:");
			if (indexOfContact != -1) {
				int remoteAddressIndex;
				int old_length;
				int indexOfCarriageReturn = message.indexOf('\r', indexOfContact);
				if (indexOfCarriageReturn == -1)
					indexOfCarriageReturn = message.length();
				String contactLine = message.substring(indexOfContact, indexOfCarriageReturn);
				// Contact replaces only the local address:port; the proxy forms are left as they
				// are.
				remoteAddressIndex = contactLine.indexOf(localAddrPort);
				if (remoteAddressIndex != -1) {
					old_length = localAddrPort.length();
					message = message.substring(0, indexOfContact + remoteAddressIndex) + proxyRealAddrPort + message.substring(indexOfContact + remoteAddressIndex
					        + old_length);
				}
			}

			// The three spellings are tried in order. A match at index 0 counts as not found,
			// because the checks use <= 0 and > 0.
			if (message.indexOf("realm") != -1 || message.indexOf("Realm") != -1 || message.indexOf("REALM") != -1) {
				int realmStart = message.indexOf("realm");
				if (realmStart <= 0) {
					realmStart = message.indexOf("Realm");
				}
				if (realmStart <= 0) {
					realmStart = message.indexOf("REALM");
				}
				if (realmStart > 0) {
					// The realm is the text between the next two double quotes, so realm="home"
					// stores home. If either quote is missing, the stored realm keeps its earlier
					// value.
					int realmEnd1 = message.indexOf('"', realmStart);
					int realmEnd2 = message.indexOf('"', realmEnd1 + 1);
					if (realmEnd1 > realmStart && realmEnd2 > realmEnd1) {
						this.realm = message.substring(realmEnd1 + 1, realmEnd2);
					}
				}
			}
			return message;

		} catch (Throwable t) {
			// This method prints the stack trace before returning null, unlike rewriteRegister.
			t.printStackTrace();
			return null;
		}
	}

	/**
	 * Get the CSeq header line
	 * 
	 * @param sipMessage
	 *            the raw sip message
	 * @return the CSeq header line, or an empty string
	 */
	public final static String extractCSeq(String sipMessage) {
		try {
			// The returned line keeps the "CSeq:" prefix and excludes the carriage return, for
			// example "CSeq: 1 REGISTER". A missing header or a null message yields an empty
			// string.
			int indexOfCSeq = sipMessage.indexOf("CSeq:");
			String cseq = "";
			if (indexOfCSeq != -1) {
				int indexOfCarriageReturn = sipMessage.indexOf('\r', indexOfCSeq);
				if (indexOfCarriageReturn == -1)
					indexOfCarriageReturn = sipMessage.length();
				cseq = sipMessage.substring(indexOfCSeq, indexOfCarriageReturn);
			}
			return cseq;
		} catch (Throwable t) {
			return "";
		}
	}

}
