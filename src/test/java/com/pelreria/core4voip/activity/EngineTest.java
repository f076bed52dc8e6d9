/*
 * Runs the connection engine against local servers prepared by Engines and checks what reaches
 * AppSettings and AppState. logIn writes the number and code to the settings file,
 * restartController starts the engine, and Engines.waitFor polls until the balance label,
 * connection state or status text shows the result. Other tests drive single pieces directly:
 * NetClient framing over TCP, the sockets UdpRelay leaves open, SipMessageRewriter and
 * AlarmReceiver. Engines.tearDown runs after every test, failing ones included.
 */
package com.pelreria.core4voip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelreria.core4voip.broadcast.AlarmReceiver;
import com.pelreria.core4voip.service.XtremeService;
import com.pelreria.standin.Accounts;
import com.pelreria.standin.VoipServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	@After
	public void tearDown() {
		Engines.tearDown();
	}

	private static void logIn(String number, String code) {
		AppSettings settings = AppSettings.getInstance();
		settings.setUsername(number);
		settings.setPassword(code);
		// Mode 0 is Context.MODE_PRIVATE. saveAllPreferences writes the username and password
		// through this editor.
		settings.saveAllPreferences(RuntimeEnvironment.getApplication().getSharedPreferences("com.lifen.ims_settings", 0).edit());
	}

	@Test
	public void authenticationFillsTheSettingsAndABalanceRequestUpdatesTheLabel() throws Exception {
		Engines.setUp(0);
		Accounts.Account account = Engines.account("447700900101", "123456", 12.5);
		logIn(account.number, account.code);
		final Engines.Dialer dialer = new Engines.Dialer();
		AppState.getInstance().setDialerListener(dialer);

		AppState.restartController();

		// A balance of 12.5 shows as "$12.50": a dollar sign and two decimals.
		assertTrue(Engines.waitFor(() -> "$12.50".equals(dialer.balance)));
		// the tunnel handshake (INFO, HELLO) follows, then SIP starts
		assertTrue(Engines.waitFor(() -> AppState.getConnectionState() >= 10));
		AppSettings settings = AppSettings.getInstance();
		assertEquals(account.number, settings.getCallbackNumber());
		// Authentication sets the callback number to the account number and the SIP password to
		// "sip-" followed by that number.
		assertEquals("sip-" + account.number, settings.getSipPass());

		// The balance is changed on the server side, then asked for again without a new log-in.
		account.balance = 7.25;
		AppState.requestBalance();
		assertTrue(Engines.waitFor(() -> "$7.25".equals(dialer.balance)));
	}

	@Test
	public void overTcpTheTunnelComesUpToo() throws Exception {
		Engines.setUp(1);
		Accounts.Account account = Engines.account("447700900102", "654321", 1);
		logIn(account.number, account.code);

		AppState.restartController();

		assertTrue(Engines.waitFor(() -> AppState.getConnectionState() >= 10));
		// A balance of 1 comes back as "1.00" once the dollar sign is stripped.
		assertEquals("1.00", AppState.getInstance().getAccountLabel().replace("$", ""));
	}

	@Test
	public void aRefusedAuthenticationShowsTheErrorAndStops() throws Exception {
		Engines.setUp(0);
		Accounts.Account account = Engines.account("447700900103", "111111", 5);
		// The saved code 222222 differs from the account's 111111, so the server refuses the
		// log-in.
		logIn(account.number, "222222");

		AppState.restartController();

		AppState state = AppState.getInstance();
		assertTrue(Engines.waitFor(() -> "Authentication Failed".equals(state.getStatusText())));
		// State 6 and error -10070 are where the engine stays, instead of reaching the states of
		// 10 and above seen in the other tests.
		assertEquals(6, AppState.getConnectionState());
		assertEquals(-10070, state.getErrorCode());
	}

	@Test
	public void withoutASavedServerAddressTheListIsTriedInTurnAndTheEntryThatAnswersIsSaved() throws Exception {
		Engines.setUp(0);
		Accounts.Account account = Engines.account("447700900105", "123456", 3);
		logIn(account.number, account.code);
		try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			// The first server port now points at a socket that never replies. The first entry
			// therefore never answers, and the engine must go on to the next.
			AppConstants.serverPorts[0] = silent.getLocalPort();

			AppState.restartController();

			AppSettings settings = AppSettings.getInstance();
			// The saved port and address are those of the entry that answered: VoipServer's auth
			// port on 127.0.0.1.
			assertTrue(Engines.waitFor(() -> settings.getAuthPort() == VoipServer.authPort));
			assertEquals("127.0.0.1", settings.getAuthIp());
			assertTrue(Engines.waitFor(() -> AppState.getConnectionState() >= 10));
			// the first entry was asked first (it throws if nothing came)
			silent.setSoTimeout(1);
			silent.receive(new DatagramPacket(new byte[2048], 2048));
		}
	}

	@Test
	public void overTcpPacketsInPartsOrBeyondTheBufferKeepTheFramingAndAStoppedClientIgnoresCalls() throws Exception {
		List<String> got = new CopyOnWriteArrayList<String>();
		// Mode 1 gives a TCP client. Each received frame is recorded as text from its offset and
		// length.
		NetClient client = ClientFactory.createClient(1, new PacketListener() {
			public void onPacketSent(DatagramPacket packet, NetEndpoint address) {
			}

			public void onPacketReceived(DatagramPacket packet, NetEndpoint address) {
				got.add(new String(packet.getData(), packet.getOffset(), packet.getLength()));
			}
		});
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			NetEndpoint peer = new NetEndpoint("127.0.0.1", server.getLocalPort());
			client.connect(peer);
			try (Socket socket = server.accept()) {
				OutputStream out = socket.getOutputStream();
				// the length header in two reads, then the data in two parts while a packet goes out
				out.write(0);
				out.flush();
				Thread.sleep(100);
				out.write(new byte[] {5, 'h', 'e'});
				out.flush();
				// A packet goes out while a frame is half read, and the rest of that frame must
				// still arrive intact.
				client.enqueue(new OutgoingPacket(new DatagramPacket(new byte[] {'x'}, 1), peer));
				Thread.sleep(100);
				out.write("llo".getBytes());
				// 12288 bytes for the 10240-byte buffer, then a short packet
				out.write(new byte[] {0x30, 0});
				byte[] big = new byte[0x3000];
				Arrays.fill(big, (byte) 'a');
				out.write(big);
				out.write(new byte[] {0, 3, 'e', 'n', 'd'});
				out.flush();
				assertTrue(Engines.waitFor(() -> got.size() == 3));
				assertEquals(Arrays.asList("hello", new String(big, 0, 10240), "end"), got);
			}
		}
		// After stop, connecting to port 1 and enqueueing a packet must return without throwing;
		// that is all this part checks.
		client.stop();
		client.connect(new NetEndpoint("127.0.0.1", 1));
		client.enqueue(new OutgoingPacket(new DatagramPacket(new byte[] {'x'}, 1), new NetEndpoint("127.0.0.1", 1)));
	}

	/** The sockets this process holds open. */
	private static Set<String> sockets() {
		Set<String> open = new HashSet<String>();
		// Each entry in /proc/self/fd is a link to what that descriptor holds, and socket links
		// read as "socket:[inode]".
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				open.add(Files.readSymbolicLink(fd.toPath()).toString());
			} catch (IOException closed) {
			}
		}
		open.removeIf(link -> !link.startsWith("socket:"));
		return open;
	}

	@Test
	public void aStoppedRelayHoldsNoSocket() {
		// One relay is created and stopped before the baseline is taken, so only sockets left by
		// the second relay are counted.
		new UdpRelay(message -> {}).stop();
		Set<String> before = sockets();
		new UdpRelay(message -> {}).stop();
		Set<String> left = sockets();
		left.removeAll(before);
		assertEquals(Collections.emptySet(), left);
	}

	@Test
	public void sipFromTheLocalStackIsReaddressedToTheServer() {
		String register = "REGISTER sip:127.0.0.1:3000 SIP/2.0\r\n"
				+ "Via: SIP/2.0/UDP 127.0.0.1:5060;branch=z9hG4bK1\r\n"
				+ "From: <sip:447700900104@127.0.0.1>;tag=1\r\n"
				+ "To: <sip:447700900104@127.0.0.1>\r\n\r\n";

		// The arguments are the client host and port, the server host and port, then the address
		// and port the message was sent to.
		String sent = new SipMessageRewriter().rewriteRegister(register, "client.example", 4000, "sip.example", 5070, "127.0.0.1", 3000);

		// The request-URI takes the server's host and port, Via and From take the client's, and To
		// keeps the original local address.
		assertEquals("REGISTER sip:sip.example:5070 SIP/2.0\r\n"
				+ "Via: SIP/2.0/UDP client.example:4000;branch=z9hG4bK1\r\n"
				+ "From: <sip:447700900104@client.example>;tag=1\r\n"
				+ "To: <sip:447700900104@127.0.0.1>\r\n\r\n", sent);
	}

	@Test
	public void theAlarmStartsTheService() {
		// An empty intent is enough for the receiver to start XtremeService.
		new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(XtremeService.class.getName(), started.getComponent().getClassName());
	}
}
