package com.pelreria.standin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in: the operator's VoIP servers, which can't be had here: the account server (sign-up,
 * log-in, SMS code resend, authenticate, balance) and the tunnel server (INFO, HELLO, PING and the
 * data packets that carry SIP and RTP to {@link SipServer}). Both listen on 127.0.0.1, over UDP and
 * over TCP (each packet framed by a 2-byte length) on the same port numbers. Accounts live in
 * {@link Accounts}; the SMS code is printed and kept in the account, where a test can read it.
 *
 * Every reply is a JSON object {"type": the request's type, "status": a word, ...}, encrypted as
 * the request was: AES/ECB with the request's key, padded with 0x00. Tunnel data packets both ways
 * are the session's two header bytes, then AES/ECB with the session key of
 * [session id (2)][sequence (2)][type << 4 | length >> 8][length & 0xff][data] (client to server)
 * or [type << 4 | length >> 8][length & 0xff][data] (server to client).
 */
public final class VoipServer
{
	/** Key of the authenticate and balance requests. */
	private static final byte[] AUTH_KEY = "PLACEHOLDER_KEY!".getBytes();

	/** Key of the sign-up, log-in and resend requests. */
	private static final byte[] ACCOUNT_KEY = "AES_KEY_16_BYTES".getBytes();

	/** Port of the account server and of the tunnel server (UDP and TCP). */
	public static int authPort = -1, vpnPort = -1;

	/** The IVR number the authenticate reply names; SipServer answers it as it answers every call. */
	public static final String IVR_NUMBER = "15550111";

	/** One tunnel session, made by HELLO. */
	private static final class Session
	{
		int id;
		byte[] header;
		byte[] key;
	}

	private static final Map<Integer, Session> sessions = new HashMap<Integer, Session>();

	private static final Random random = new Random();

	private static int connections = 0;

	private VoipServer()
	{
	}

	/** Starts both servers on free loopback ports (once). */
	public static synchronized void start()
	{
		if (authPort > 0)
			return;
		authPort = listen(false);
		vpnPort = listen(true);
	}

	/** Binds a UDP socket and a TCP server socket on one free port and serves both. */
	private static int listen(final boolean tunnel)
	{
		for (int i = 0; i < 20; i++)
		{
			DatagramSocket udp = null;
			try
			{
				InetAddress loopback = InetAddress.getByName("127.0.0.1");
				udp = new DatagramSocket(0, loopback);
				final ServerSocket tcp = new ServerSocket(udp.getLocalPort(), 50, loopback);
				final DatagramSocket socket = udp;
				thread(new Runnable()
				{
					public void run()
					{
						serveUdp(socket, tunnel);
					}
				});
				thread(new Runnable()
				{
					public void run()
					{
						serveTcp(tcp, tunnel);
					}
				});
				return udp.getLocalPort();
			}
			catch (IOException e)
			{
				if (udp != null)
					udp.close();
			}
		}
		throw new IllegalStateException("no free port");
	}

	private static void thread(Runnable runnable)
	{
		Thread thread = new Thread(runnable, "VoipServer");
		thread.setDaemon(true);
		thread.start();
	}

	private static void serveUdp(final DatagramSocket socket, boolean tunnel)
	{
		byte[] buffer = new byte[10240];
		while (true)
		{
			try
			{
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				byte[] data = new byte[packet.getLength()];
				System.arraycopy(packet.getData(), packet.getOffset(), data, 0, data.length);
				final SocketAddress sender = packet.getSocketAddress();
				handle(data, tunnel, new Consumer<byte[]>()
				{
					public void accept(byte[] reply)
					{
						try
						{
							socket.send(new DatagramPacket(reply, reply.length, sender));
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				});
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

	private static void serveTcp(ServerSocket server, final boolean tunnel)
	{
		while (true)
		{
			try
			{
				final Socket socket = server.accept();
				final DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				final Consumer<byte[]> reply = new Consumer<byte[]>()
				{
					public void accept(byte[] data)
					{
						try
						{
							synchronized (out)
							{
								out.writeShort(data.length);
								out.write(data);
								out.flush();
							}
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				};
				Thread thread = new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							DataInputStream in = new DataInputStream(socket.getInputStream());
							while (true)
							{
								byte[] data = new byte[in.readUnsignedShort()];
								in.readFully(data);
								if (data.length > 0)
									handle(data, tunnel, reply);
							}
						}
						catch (Exception e)
						{
							// connection closed
						}
					}
				}, "VoipServer-" + (++connections));
				thread.setDaemon(true);
				thread.start();
			}
			catch (Throwable t)
			{
				t.printStackTrace();
			}
		}
	}

	private static void handle(byte[] data, boolean tunnel, Consumer<byte[]> reply) throws Exception
	{
		if (tunnel)
		{
			if (data.length % 16 == 0)
				control(data, reply);
			else
				data(data, reply);
			return;
		}
		byte[] key = AUTH_KEY;
		JSONObject request = decode(data, key);
		if (request == null)
		{
			key = ACCOUNT_KEY;
			request = decode(data, key);
		}
		if (request == null)
			return;
		JSONObject answer = account(request);
		reply.accept(crypt(Cipher.ENCRYPT_MODE, key, pad(answer.toString().getBytes("UTF-8"))));
	}

	private static JSONObject decode(byte[] data, byte[] key)
	{
		try
		{
			String text = new String(crypt(Cipher.DECRYPT_MODE, key, data), "UTF-8").trim();
			return text.startsWith("{") ? new JSONObject(text) : null;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	// ------------------------------------------------------------------ account server

	private static synchronized JSONObject account(JSONObject request) throws Exception
	{
		String type = request.optString("type");
		String number = request.optString("username");
		Accounts.Account account = Accounts.get(number);
		JSONObject answer = new JSONObject();
		answer.put("type", type);
		if (type.equals("signup"))
		{
			if (!number.matches("[0-9]{6,15}"))
				answer.put("status", "invalid-phone");
			else if (account != null && account.verified)
				answer.put("status", "already-registered");
			else
			{
				account = Accounts.create(number);
				if (account.password == null)
					account.password = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
				newCode(account);
				answer.put("status", "signup-success");
			}
		}
		else if (type.equals("resendsms"))
		{
			if (account == null)
				answer.put("status", "user-not-found");
			else
			{
				newCode(account);
				answer.put("status", "sms-sent");
			}
		}
		else if (type.equals("login"))
		{
			if (account == null)
				answer.put("status", "user-not-found");
			else if (!request.optString("pin").equals(account.code))
				answer.put("status", "wrong-credentials");
			else
			{
				account.verified = true;
				answer.put("status", "login-success");
				credentials(answer, account);
			}
		}
		else if (type.equals("authenticate") || type.equals("balance"))
		{
			if (account == null || !account.verified || (type.equals("authenticate") && !request.optString("password").equals(account.code)))
			{
				answer.put("status", "error");
				answer.put("error-code", type.equals("authenticate") ? -10070 : -12030);
			}
			else
			{
				answer.put("status", "ok");
				answer.put("balance", String.format(Locale.US, "%.2f", account.balance));
				if (type.equals("authenticate"))
				{
					answer.put("vpn-ip", "127.0.0.1");
					answer.put("vpn-port", vpnPort);
					answer.put("sip-ip", "127.0.0.1");
					answer.put("sip-port", 5060);
					answer.put("balance-ip", "127.0.0.1");
					answer.put("balance-port", authPort);
					answer.put("packet-size", 80);
					answer.put("audio-ptime", 20);
					answer.put("callback-number", account.number);
					answer.put("ivr-number", IVR_NUMBER);
					credentials(answer, account);
				}
			}
		}
		else
		{
			answer.put("status", "invalid-operation");
		}
		return answer;
	}

	/** A new 6-digit SMS code; it can't be sent, so it is printed and kept in the account. */
	private static void newCode(Accounts.Account account)
	{
		account.code = String.format(Locale.US, "%06d", random.nextInt(1000000));
		System.out.println("VoipServer: SMS code for " + account.number + ": " + account.code);
	}

	private static void credentials(JSONObject answer, Accounts.Account account) throws Exception
	{
		answer.put("sip-user", account.number);
		answer.put("sip-pass", account.password);
		answer.put("xmpp-user", account.number);
		answer.put("xmpp-pass", account.password);
		answer.put("phone-numbers", new JSONArray().put(account.number));
		if (BillingServer.url() != null)
			answer.put("api-links", BillingServer.links());
	}

	// ------------------------------------------------------------------ tunnel server

	/** INFO, HELLO or PING: the 16-byte key in clear, then the block it encrypts. */
	private static void control(byte[] data, Consumer<byte[]> reply) throws Exception
	{
		byte[] key = new byte[16];
		System.arraycopy(data, 0, key, 0, 16);
		byte[] cipher = new byte[data.length - 16];
		System.arraycopy(data, 16, cipher, 0, cipher.length);
		byte[] block = crypt(Cipher.DECRYPT_MODE, key, cipher);
		int shift = block[0] - '0';
		StringBuilder text = new StringBuilder();
		for (int i = 1; i < block.length && text.length() < 5; i++)
			text.append((char) (block[i] - shift));
		JSONObject answer = new JSONObject();
		answer.put("status", 0);
		if (text.toString().startsWith("INFO "))
		{
			answer.put("type", "info");
			answer.put("conn-index", random.nextInt(1000));
		}
		else if (text.toString().startsWith("4.9"))
		{
			Session session = new Session();
			session.id = random.nextInt(0x10000);
			session.header = new byte[] { (byte) random.nextInt(256), (byte) random.nextInt(256) };
			session.key = new byte[16];
			for (int i = 0; i < 16; i++)
				session.key[i] = (byte) ('A' + random.nextInt(26));
			synchronized (sessions)
			{
				sessions.put(header(session.header), session);
			}
			answer.put("type", "hello");
			answer.put("session-id", session.id);
			answer.put("header", String.format("%04x", header(session.header)));
			answer.put("key", new String(session.key, "US-ASCII"));
		}
		else if (text.toString().startsWith("PING "))
		{
			answer.put("type", "ping");
		}
		else
			return;
		reply.accept(crypt(Cipher.ENCRYPT_MODE, key, pad(answer.toString().getBytes("UTF-8"))));
	}

	private static int header(byte[] header)
	{
		return ((header[0] & 0xff) << 8) | (header[1] & 0xff);
	}

	/** A data packet: type 6 is RTP, 4 and 5 start and stop the media, any other type is SIP. */
	private static void data(byte[] data, final Consumer<byte[]> reply) throws Exception
	{
		final Session session;
		synchronized (sessions)
		{
			session = sessions.get(header(data));
		}
		if (session == null)
			return;
		byte[] cipher = new byte[data.length - 2];
		System.arraycopy(data, 2, cipher, 0, cipher.length);
		byte[] plain = crypt(Cipher.DECRYPT_MODE, session.key, cipher);
		int type = (plain[4] >> 4) & 0x0f;
		int length = ((plain[4] & 0x0f) << 8) | (plain[5] & 0xff);
		byte[] payload = new byte[length];
		System.arraycopy(plain, 6, payload, 0, length);
		if (type == 6)
			SipServer.handleRtp(payload, toClient(session, 6, reply));
		else if (type != 4 && type != 5)
			SipServer.handle(payload, toClient(session, type, reply));
	}

	/** The path back: each reply becomes a data packet of this type to the client. */
	private static Consumer<byte[]> toClient(final Session session, final int type, final Consumer<byte[]> reply)
	{
		return new Consumer<byte[]>()
		{
			public void accept(byte[] payload)
			{
				try
				{
					byte[] plain = new byte[payload.length + 2];
					plain[0] = (byte) ((type << 4) | ((payload.length >> 8) & 0x0f));
					plain[1] = (byte) payload.length;
					System.arraycopy(payload, 0, plain, 2, payload.length);
					byte[] cipher = crypt(Cipher.ENCRYPT_MODE, session.key, pad(plain));
					byte[] packet = new byte[cipher.length + 2];
					packet[0] = session.header[0];
					packet[1] = session.header[1];
					System.arraycopy(cipher, 0, packet, 2, cipher.length);
					reply.accept(packet);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};
	}

	// ------------------------------------------------------------------ AES

	private static byte[] pad(byte[] data)
	{
		byte[] padded = new byte[(data.length + 15) / 16 * 16];
		System.arraycopy(data, 0, padded, 0, data.length);
		return padded;
	}

	private static byte[] crypt(int mode, byte[] key, byte[] data) throws Exception
	{
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(mode, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data, 0, data.length - data.length % 16);
	}
}
