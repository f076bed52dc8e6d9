package com.pelreria.core4voip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelreria.core4voip.broadcast.AlarmReceiver;
import com.pelreria.core4voip.service.XtremeService;
import com.pelreria.standin.Accounts;
import com.pelreria.standin.VoipServer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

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
		settings.saveAllPreferences(RuntimeEnvironment.getApplication().getSharedPreferences("com.lifen.ims_settings", 0).edit());
	}

	@Test
	public void authenticationFillsTheSettingsAndABalanceRequestUpdatesTheLabel() throws Exception {
		Engines.setUp(0);
		Accounts.Account account = Engines.account("447700900101", "123456", 12.5);
		logIn(account.number, account.code);
		final Engines.Dialer dialer = new Engines.Dialer();
		DialogHelper.getInstance().setDialerListener(dialer);

		DialogHelper.reinitDataStore();

		assertTrue(Engines.waitFor(() -> "$12.50".equals(dialer.balance)));
		// the tunnel handshake (INFO, HELLO) follows, then SIP starts
		assertTrue(Engines.waitFor(() -> DialogHelper.getConnectionState() >= 10));
		AppSettings settings = AppSettings.getInstance();
		assertEquals(account.number, settings.getCallbackNumber());
		assertEquals("sip-" + account.number, settings.getSipPass());

		account.balance = 7.25;
		DialogHelper.finishDataStore();
		assertTrue(Engines.waitFor(() -> "$7.25".equals(dialer.balance)));
	}

	@Test
	public void overTcpTheTunnelComesUpToo() throws Exception {
		Engines.setUp(1);
		Accounts.Account account = Engines.account("447700900102", "654321", 1);
		logIn(account.number, account.code);

		DialogHelper.reinitDataStore();

		assertTrue(Engines.waitFor(() -> DialogHelper.getConnectionState() >= 10));
		assertEquals("1.00", DialogHelper.getInstance().getAccountLabel().replace("$", ""));
	}

	@Test
	public void aRefusedAuthenticationShowsTheErrorAndStops() throws Exception {
		Engines.setUp(0);
		Accounts.Account account = Engines.account("447700900103", "111111", 5);
		logIn(account.number, "222222");

		DialogHelper.reinitDataStore();

		DialogHelper state = DialogHelper.getInstance();
		assertTrue(Engines.waitFor(() -> "Authentication Failed".equals(state.getStatusText())));
		assertEquals(6, DialogHelper.getConnectionState());
		assertEquals(-10070, state.getErrorCode());
	}

	@Test
	public void withoutASavedServerAddressTheListIsTriedInTurnAndTheEntryThatAnswersIsSaved() throws Exception {
		Engines.setUp(0);
		Accounts.Account account = Engines.account("447700900105", "123456", 3);
		logIn(account.number, account.code);
		try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			AppConstants.serverPorts[0] = silent.getLocalPort();

			DialogHelper.reinitDataStore();

			AppSettings settings = AppSettings.getInstance();
			assertTrue(Engines.waitFor(() -> settings.getAuthPort() == VoipServer.authPort));
			assertEquals("127.0.0.1", settings.getAuthIp());
			assertTrue(Engines.waitFor(() -> DialogHelper.getConnectionState() >= 10));
			// the first entry was asked first (it throws if nothing came)
			silent.setSoTimeout(1);
			silent.receive(new DatagramPacket(new byte[2048], 2048));
		}
	}

	@Test
	public void sipFromTheLocalStackIsReaddressedToTheServer() {
		String register = "REGISTER sip:127.0.0.1:3000 SIP/2.0\r\n"
				+ "Via: SIP/2.0/UDP 127.0.0.1:5060;branch=z9hG4bK1\r\n"
				+ "From: <sip:447700900104@127.0.0.1>;tag=1\r\n"
				+ "To: <sip:447700900104@127.0.0.1>\r\n\r\n";

		String sent = new SipMessageRewriter().rewriteRegister(register, "client.example", 4000, "sip.example", 5070, "127.0.0.1", 3000);

		assertEquals("REGISTER sip:sip.example:5070 SIP/2.0\r\n"
				+ "Via: SIP/2.0/UDP client.example:4000;branch=z9hG4bK1\r\n"
				+ "From: <sip:447700900104@client.example>;tag=1\r\n"
				+ "To: <sip:447700900104@127.0.0.1>\r\n\r\n", sent);
	}

	@Test
	public void theAlarmStartsTheService() {
		new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(XtremeService.class.getName(), started.getComponent().getClassName());
	}
}
