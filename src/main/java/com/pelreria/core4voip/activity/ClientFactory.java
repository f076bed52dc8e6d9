package com.pelreria.core4voip.activity;

/**
 * Factory based creator for {@link NetClient} instances
 */
public final class ClientFactory {
	
/**
 * Utility method to create {@link NetClient}
 */
public static final NetClient createClient(int type, PacketListener listener) {
	
	NetClient client = null;
	
	// 0 gives a UdpClient and 1 a TcpClient. Any other type throws IllegalArgumentException.
	switch (type) {
	case 0:
		client = new UdpClient(type, listener);
		break;
	case 1:
		client = new TcpClient(type, listener);
		break;
	}	
	
	if (client == null)
		throw new IllegalArgumentException("no instance found");

	return client;
	
}// createClient

}// ClientFactory
