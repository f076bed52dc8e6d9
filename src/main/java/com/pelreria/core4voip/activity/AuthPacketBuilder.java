/*
 * Builds encrypted UDP request packets for signup, SMS resend and login. Each request is a JSON
 * object whose fields, app version included, are serialized and encrypted with the AesEncryptor
 * made in the constructor. The resulting DatagramPacket carries the encrypted bytes but no
 * address, so the caller must set a target before sending. A failed encryption returns null, while
 * a failure building the JSON is rethrown unchecked.
 */
package com.pelreria.core4voip.activity;

import java.net.DatagramPacket;

import org.json.JSONObject;

public final class AuthPacketBuilder {

	public long lastSent = -1;
	public long lastReceived = -1;
	public AccountListener listener = null;

	private byte[] key = null;
	private AesEncryptor encryptor = null;
	public AesDecryptor decryptor = null;

	public AuthPacketBuilder(AccountListener listener) {
		this.lastSent = 0;
		this.lastReceived = 0;

		this.listener = listener;
		// The same key bytes build both the encryptor and the decryptor. If either fails, the
		// error is wrapped in CryptoException and thrown, so the object is never left half built.
		this.key = "AES_KEY_16_BYTES".getBytes();
		try {
			this.encryptor = new AesEncryptor(key);
			this.decryptor = new AesDecryptor(key);
		} catch (final Throwable e) {
			e.printStackTrace();
			throw sneakyThrow(new CryptoException(e));
		}
	}

	public final DatagramPacket buildSignupPacket(final String username, final String imei, final String email,
			final String name, final String fbid, final int MCC, final int MNC, final String fname,
			final String fpicurl, final String fstatus) {
		final JSONObject obj = new JSONObject();

		DatagramPacket dp = null;

		try {
			obj.put("type", "signup");
			obj.put("username", username);
			obj.put("imei", imei);
			obj.put("email", email);
			// An empty name leaves out "display-name". A null name throws NullPointerException,
			// which the outer catch rethrows.
			if (!name.equals("")) {
				obj.put("display-name", name);
			}
			// A positive MCC gives "MCC,MNC"; for example, 310 and 260 give "310,260". Otherwise
			// only the MNC is sent, so 0 and 260 give "260".
			final String opcode = (MCC > 0 ? MCC + "," : "") + MNC;
			obj.put("opcode", opcode);
			obj.put("fb-user", fbid);
			obj.put("profile-name", fname);
			obj.put("profile-pic", fpicurl);
			obj.put("profile-status", fstatus);
			obj.put("app-version", "3.0.1");

			// Encryption
			try {
				// If encryption throws, the trace is printed and dp stays null, so callers must
				// check for a null packet.
				final byte[] payload = this.encryptor.encrypt(obj.toString().getBytes(), (byte) ' ');

				dp = new DatagramPacket(payload, payload.length);
			} catch (final Throwable e) {
				e.printStackTrace();
			}
		} catch (final Throwable e) {
			// Failures from JSON building, such as a JSONException, propagate unchecked instead of
			// returning null.
			throw sneakyThrow(e);
		}

		return dp;
	}

	public final DatagramPacket buildResendSmsPacket(final String username, final String imei, final int MCC,
			final int MNC, final long id) {
		final JSONObject obj = new JSONObject();

		DatagramPacket dp = null;

		try {
			obj.put("type", "resendsms");
			obj.put("username", username);
			obj.put("imei", imei);
			obj.put("opcode", (MCC > 0 ? MCC + "," : "") + MNC);
			obj.put("app-version", "3.0.1");
			obj.put("timestamp", id);

			// Encryption
			try {
				final byte[] payload = this.encryptor.encrypt(obj.toString().getBytes(), (byte) ' ');

				dp = new DatagramPacket(payload, payload.length);
			} catch (final Throwable e) {
				e.printStackTrace();
			}
		} catch (final Throwable e) {
			throw sneakyThrow(e);
		}

		return dp;
	}

	public final DatagramPacket buildLoginPacket(final String username, final String pin, final String imei,
			final int MCC, final int MNC, final String fbid, final String fname, final String fpicurl,
			final String fstatus) {
		final JSONObject obj = new JSONObject();

		DatagramPacket dp = null;

		try {
			obj.put("type", "login");
			obj.put("username", username);
			obj.put("pin", pin);
			obj.put("imei", imei);
			obj.put("opcode", (MCC > 0 ? MCC + "," : "") + MNC);
			obj.put("fb-user", fbid);
			obj.put("profile-name", fname);
			obj.put("profile-pic", fpicurl);
			obj.put("profile-status", fstatus);
			obj.put("app-version", "3.0.1");

			System.out.println("Request: Length=" + obj.toString().length());

			// Encryption
			try {
				final byte[] payload = this.encryptor.encrypt(obj.toString().getBytes(), (byte) ' ');

				dp = new DatagramPacket(payload, payload.length);
			} catch (final Throwable e) {
				e.printStackTrace();
			}
		} catch (final Throwable e) {
			throw sneakyThrow(e);
		}
		return dp;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
