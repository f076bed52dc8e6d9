/*
 * Holds per-connection tunnel state and builds its datagrams. INFO, hello and PING packets each
 * send their own random 16-letter key in clear, followed by an AES-encrypted body. buildRtpPacket
 * wraps data in a 6-byte header, encrypts it with rtpEncryptor and puts the two header bytes in
 * front. dispatchInbound decrypts with rtpDecoder and, by the type nibble, passes the content to
 * onSipMessage or passes each bundled payload to onRtpPacket. This class never assigns
 * rtpEncryptor, rtpDecoder or header, so callers must set them before the RTP methods run. Type 6
 * data accumulates across calls in the fragment fields.
 */
package com.pelreria.core4voip.activity;

import java.net.DatagramPacket;
import java.security.SecureRandom;
import java.util.Random;

public final class VpnPacketBuilder {

	public long lastSendTime = -1;

	public long lastRecvTime = -1;

	public long lastPingTime = -1;

	public boolean infoComplete = false;

	public boolean handshakeComplete = false;

	public boolean sipConfigured = false;

	public long sessionStartTime = -1;

	public int connStatus = -1;

	public int connIndex = -1;

	public int sessionId = -1;

	public int tunnelInPort = -1;

	public int tunnelOutPort = -1;

	public int remotePort = -1;

	public int mtu = -1;

	public int flags = -1;

	public int retryLimit = -1;

	public int timeoutSec = -1;


	/**
	 * Only the low 16 bits are written into each packet header, so the sequence on the wire wraps
	 * after 65535.
	 */
	public int rtpSeq = -1;

	public int fragmentCount = -1;

	public int fragmentBytes = -1;

	public int fragmentPos = -1;

	/**
	 * The two bytes copied in clear ahead of every built RTP packet. It must hold at least two
	 * bytes before buildRtpPacket runs.
	 */
	public byte[] header = null;

	/**
	 * A 10 KiB accumulator for type 6 payloads, allocated on first use and then reused for every
	 * later bundle.
	 */
	private byte[] fragmentBuffer = null;

	/**
	 * Each key is generated once per instance, so rebuilding a packet of the same kind reuses its
	 * key.
	 */
	private byte[] infoKey, helloKey, emptyKey, pingKey;

	public byte[] payloadBuffer;

	private AesEncryptor infoEncryptor, helloEncryptor, pingEncryptor;

	public AesEncryptor rtpEncryptor;

	public AesDecryptor infoDecoder, helloDecoder;

	private AesDecryptor pingDecoder;

	public AesDecryptor rtpDecoder;

	public VpnPacketBuilder() {
		lastRecvTime = 0;
		lastSendTime = 0;
		sipConfigured = false;
		handshakeComplete = false;
		infoComplete = false;
		sessionStartTime = 0;
		connStatus = -1;
		connIndex = -1;
		sessionId = -1;
		tunnelInPort = -1;
		tunnelOutPort = -1;
		remotePort = -1;
		mtu = -1;
		flags = -1;
		retryLimit = 10;
		timeoutSec = 15;
		rtpSeq = 0;
		fragmentCount = 0;
		fragmentBytes = 0;
		// The position stays -1 until the first type 6 payload starts a bundle.
		fragmentPos = -1;
		header = null;
		fragmentBuffer = null;
		infoKey = randomizedKey();
		helloKey = randomizedKey();
		emptyKey = "".getBytes();
		pingKey = randomizedKey();
		payloadBuffer = null;
	}

	@Override
	public final String toString() {
		return "VpnHandler :: infoComplete=" + infoComplete + ", handshakeComplete=" + handshakeComplete + ", sipConfigured=" + sipConfigured + ", connIndex=" + connIndex
		        + ", sessionID=" + sessionId + ", tunnelInPort=" + tunnelInPort + "" + remotePort + "" + mtu;
	}
	
	/**
	 * Creates a key of 16 random upper case letters
	 * 
	 * @return the key
	 */
	private final static byte[] randomizedKey() {
		byte[] iv = null;
		int i;
		Random rand = new SecureRandom();
		// Adding 0 to 25 to each 'A' yields one uppercase letter per byte, drawn from
		// SecureRandom.
		iv = "AAAAAAAAAAAAAAAA".getBytes();
		for (i = 0; i < iv.length; i++) {
			iv[i] += rand.nextInt(26);
		}
		return iv;
	}

	/**
	 * Encrypts buffer[start, start+length), clamped at the buffer end, and returns the clear
	 * prefix buffer[0, start) followed by the ciphertext. Bytes after the segment are dropped. For
	 * example, start 16 on a 32-byte buffer sends 16 clear key bytes followed by the encrypted
	 * remainder. Any exception yields null.
	 */
	private final static DatagramPacket encryptSegment(final AesEncryptor agent, final byte[] buffer, final int start, final int length) {
		DatagramPacket packet = null;
		int packetLength;
		byte[] encryptedBuffer;
		byte[] packetBuffer;
		try {
			final int end = start + length;
			if (end > buffer.length)
				packetLength = buffer.length - start;
			else
				packetLength = length;
			encryptedBuffer = new byte[packetLength];
			System.arraycopy(buffer, start, encryptedBuffer, 0, packetLength);
			encryptedBuffer = agent.encrypt(encryptedBuffer, (byte) 0);
			packetBuffer = new byte[start + encryptedBuffer.length];
			System.arraycopy(buffer, 0, packetBuffer, 0, start);
			System.arraycopy(encryptedBuffer, 0, packetBuffer, start, encryptedBuffer.length);
			packet = new DatagramPacket(packetBuffer, packetBuffer.length);
		} catch (Throwable t) {

		}
		return packet;
	}

	public final DatagramPacket buildInfoPacket() {
		byte[] buffer = null, payload;
		infoEncryptor = new AesEncryptor(infoKey);
		infoDecoder = new AesDecryptor(infoKey);
		final Random rand = new Random();
		// keyMod (1 to 9) shifts each byte of the "INFO " marker, and its ASCII digit is stored
		// right after the key. With keyMod 3, the byte '3' is stored and 'I' becomes 'L'.
		final int keyMod = rand.nextInt(9) + 1;
		// The layout is 16 key bytes, 1 digit, 5 marker bytes and 10 random letters, which fills
		// all 32 bytes; bytes 16 to 31 are encrypted.
		buffer = new byte[32];
		int i;
		payload = "INFO ".getBytes();
		for (i = 0; i < payload.length; i++) {
			payload[i] += keyMod;
		}
		int ptr = 0;
		System.arraycopy(infoKey, 0, buffer, ptr, infoKey.length);
		ptr += infoKey.length;
		buffer[ptr++] = ("" + keyMod).getBytes()[0];
		System.arraycopy(payload, 0, buffer, ptr, payload.length);
		ptr += payload.length;
		payload = "AAAAAAAAAA".getBytes();
		for (i = 0; i < payload.length; i++) {
			payload[i] += rand.nextInt(26);
		}
		System.arraycopy(payload, 0, buffer, ptr, payload.length);
		ptr += payload.length;
		return encryptSegment(infoEncryptor, buffer, infoKey.length, ptr - infoKey.length);
	}

	public final DatagramPacket buildHelloPacket(final int sipIp, final int port, final int availableCodecs, final int codecs, final int availableCaps) {
		byte[] buffer = null, payload;
		helloEncryptor = new AesEncryptor(helloKey);
		helloDecoder = new AesDecryptor(helloKey);
		final Random rand = new Random();
		// The hello layout is 16 key bytes, 1 digit, 3 shifted version bytes, 2 zero bytes, a
		// 2-byte port, a codec byte, a caps byte, 2 sipIp bytes and 13 random letters, 41 bytes in
		// all. Only bytes 16 to 40 are encrypted, and the unused tail of the 48-byte buffer is
		// dropped.
		buffer = new byte[48];
		int i, ptr = 0;
		final int keyMod = rand.nextInt(9) + 1;
		payload = "".getBytes();
		for (i = 0; i < payload.length; i++) {
			payload[i] += keyMod;
		}
		byte[] protocolVersion = "4.9".getBytes();
		for (i = 0; i < protocolVersion.length; i++) {
			protocolVersion[i] += keyMod;
		}
		System.arraycopy(helloKey, 0, buffer, ptr, helloKey.length);
		ptr += helloKey.length;
		buffer[ptr++] = ("" + keyMod).getBytes()[0];
		System.arraycopy(payload, 0, buffer, ptr, payload.length);
		ptr += payload.length;
		System.arraycopy(protocolVersion, 0, buffer, ptr, protocolVersion.length);
		ptr += protocolVersion.length;
		buffer[ptr++] = 0;
		buffer[ptr++] = 0;
		// The port is stored big-endian, so 5060 (0x13C4) becomes 0x13 then 0xC4.
		buffer[ptr++] = (byte) ((port >> 8) & 0xFF);
		buffer[ptr++] = (byte) (port & 0xFF);
		// The low 4 bits of availableCodecs fill the upper nibble and the low 4 bits of codecs
		// fill the lower nibble, so 3 and 5 give 0x35.
		buffer[ptr++] = (byte) (((availableCodecs & 0x0F) << 4) | (codecs & 0x0F));
		buffer[ptr++] = (byte) (availableCaps & 0xFF);
		// Only the low 16 bits of sipIp are sent.
		buffer[ptr++] = (byte) ((sipIp >> 8) & 0xFF);
		buffer[ptr++] = (byte) (sipIp & 0xFF);
		payload = "AAAAAAAAAAAAA".getBytes();
		for (i = 0; i < payload.length; i++) {
			payload[i] += rand.nextInt(26);
		}
		System.arraycopy(payload, 0, buffer, ptr, payload.length);
		ptr += payload.length;

		return encryptSegment(helloEncryptor, buffer, helloKey.length, ptr - helloKey.length);
	}

	public final DatagramPacket buildPingPacket() {
		byte[] buffer = null, payload, param = null;
		pingEncryptor = new AesEncryptor(pingKey);
		pingDecoder = new AesDecryptor(pingKey);
		final Random rand = new Random();
		final int keyMod = rand.nextInt(9) + 1;
		// For example, connIndex 2 and sessionId 517 give "2 517 ". A param longer than 10 bytes
		// selects the 48-byte buffer, since 22 bytes of key, digit and marker leave room for only
		// 10 in 32.
		param = (connIndex + " " + sessionId + " ").getBytes();
		int i, ptr = 0;
		buffer = new byte[(param.length > 10 ? 48 : 32)];

		payload = "PING ".getBytes();
		for (i = 0; i < payload.length; i++) {
			payload[i] += keyMod;
		}
		System.arraycopy(pingKey, 0, buffer, ptr, pingKey.length);
		ptr += pingKey.length;
		buffer[ptr++] = ("" + keyMod).getBytes()[0];
		System.arraycopy(payload, 0, buffer, ptr, payload.length);
		ptr += payload.length;
		System.arraycopy(param, 0, buffer, ptr, param.length);
		ptr += param.length;
		// Random letters pad the body to the full buffer, so the encrypted part is always 16 or 32
		// bytes.
		while (ptr < buffer.length) {
			buffer[ptr++] = (byte) ('A' + rand.nextInt(26));
		}

		return encryptSegment(pingEncryptor, buffer, pingKey.length, ptr - pingKey.length);
	}

	public final DatagramPacket buildStartPacket(final NetEndpoint endpoint) {
		
		// Sends payload type 4 with an empty payload. Like type 5 below, it depends on header and
		// rtpEncryptor being set.
		return buildRtpPacket(new byte[] {}, 4, -1);
	}

	public final DatagramPacket buildStopPacket(final NetEndpoint endpoint) {
		return buildRtpPacket(new byte[] {}, 5, -1);
	}

	/**
	 * Builds the packet to communicate to the remote
	 * 
	 * @param rtpData
	 *            the data to be sent
	 * @param payloadType
	 *            the type of the packet
	 * @param expectedLength
	 *            for type 6, the number of payload bytes to collect before a packet is built
	 * @return a packet representing the data to be sent, or null while type 6 payloads are still collected
	 * @throws PacketSizeException
	 */
	public final DatagramPacket buildRtpPacket(final byte[] rtpData, final int payloadType, final int expectedLength) {
		final int payloadLength = rtpData.length;
		// Inputs over 10240 bytes are rejected before any fragment state changes.
		if (payloadLength > 10 * 1024) {
			throw new PacketSizeException("Maximum buffer size exceeded");
		}

		byte[] buffer;

		// For type 6 the payloads behind their 12-byte rtp header are collected, each prefixed
		// by its length; only the first packet keeps its header.
		if (payloadType == 6) {
			// Each type 6 input must be longer than its 12-byte RTP header, and expectedLength
			// must be non-zero.
			if (payloadLength <= 12 || expectedLength == 0)
				throw new PacketSizeException("Too small rtp packet");
			// The first fragment needs a count byte, a length byte and the whole input including
			// its header (payloadLength + 2). Each later fragment needs a length byte plus its
			// payload without the header (payloadLength - 11). Two 172-byte inputs therefore use
			// 174 and then 161 bytes.
			final int fragmentStart = (this.fragmentCount == 0) ? 0 : fragmentPos;
			final int fragmentSize = (this.fragmentCount == 0) ? payloadLength + 2 : payloadLength - 11;
			if (fragmentStart + fragmentSize > 10 * 1024) {
				// An overflow discards the collected bundle, so the next call starts a new one.
				this.fragmentCount = 0;
				this.fragmentBytes = 0;
				throw new PacketSizeException("Maximum buffer size exceeded");
			}
			if (this.fragmentCount == 0) {
				if (this.fragmentBuffer == null)
					this.fragmentBuffer = new byte[10 * 1024];
				fragmentPos = 0;
				this.fragmentBuffer[fragmentPos++] = 0; // Fragment count, set when the packet is built
				// Stores the low 8 bits of the payload length, excluding the 12-byte header.
				this.fragmentBuffer[fragmentPos++] = (byte) (payloadLength - 12);
				System.arraycopy(rtpData, 0, this.fragmentBuffer, fragmentPos, rtpData.length);
				fragmentPos += payloadLength;
			} else {
				this.fragmentBuffer[fragmentPos++] = (byte) (payloadLength - 12);
				System.arraycopy(rtpData, 12, this.fragmentBuffer, fragmentPos, payloadLength - 12);
				fragmentPos += payloadLength - 12;
			}
			this.fragmentBytes += payloadLength - 12;
			this.fragmentCount++;
			// Returns null until the collected payload bytes reach expectedLength. With 160-byte
			// payloads and expectedLength 320, the first call returns null and the second builds
			// the packet.
			if (this.fragmentBytes < expectedLength)
				return null;
			// The count byte at offset 0 is filled in only now that the final count is known.
			this.fragmentBuffer[0] = (byte) this.fragmentCount;

			// The header holds sessionId and rtpSeq (low 16 bits each), then the type in the top
			// nibble of byte 4 with a 12-bit length across its low nibble and byte 5. For example,
			// type 6 with length 346 (0x15A) gives 0x61 and 0x5A.
			buffer = new byte[fragmentPos + 6];
			buffer[0] = (byte) ((sessionId >> 8) & 0xff);
			buffer[1] = (byte) (sessionId & 0xff);
			buffer[2] = (byte) ((rtpSeq >> 8) & 0xff);
			buffer[3] = (byte) (rtpSeq & 0xff);
			buffer[4] = (byte) (((payloadType & 0x0f) << 4) | ((fragmentPos >> 8) & 0x0f));
			buffer[5] = (byte) (fragmentPos & 0xff);

			System.arraycopy(fragmentBuffer, 0, buffer, 6, fragmentPos);

			// Reset the fragment counters.
			this.fragmentCount = 0;
			this.fragmentBytes = 0;

		} else {

			buffer = new byte[payloadLength + 6];
			buffer[0] = (byte) ((sessionId >> 8) & 0xff);
			buffer[1] = (byte) (sessionId & 0xff);
			buffer[2] = (byte) ((rtpSeq >> 8) & 0xff);
			buffer[3] = (byte) (rtpSeq & 0xff);
			buffer[4] = (byte) (((payloadType & 0x0f) << 4) | ((payloadLength >> 8) & 0x0f));
			buffer[5] = (byte) (payloadLength & 0xff);

			System.arraycopy(rtpData, 0, buffer, 6, payloadLength);
		}
		// The whole buffer is encrypted from offset 0. If encryption fails, encryptSegment returns
		// null and getData throws NullPointerException.
		final byte[] encoded = encryptSegment(rtpEncryptor, buffer, 0, buffer.length).getData();
		final byte[] encodedBuffer = new byte[encoded.length + 2];
		encodedBuffer[0] = header[0];
		encodedBuffer[1] = header[1];
		System.arraycopy(encoded, 0, encodedBuffer, 2, encoded.length);
		// The sequence advances only when a packet is actually built, not on the null returns for
		// partial bundles.
		rtpSeq++;
		return new DatagramPacket(encodedBuffer, encodedBuffer.length);
	}

	/**
	 * Decrypts an inbound packet and passes its content to the listener
	 * 
	 * @param data
	 *            the data to be decrypted
	 * @param tunnelListener
	 *            the listener which handles the decrypted data
	 */
	public final void dispatchInbound(final byte[] data, final TunnelListener tunnelListener) {
		// The decrypted data starts with a 2-byte word: the type in its top 4 bits and the length
		// in its low 12 bits, as buildRtpPacket writes them.
		byte[] pkt = rtpDecoder.decrypt(data);
		// The decryptor strips trailing zero bytes, which here are data: the length field restores them.
		pkt = java.util.Arrays.copyOf(pkt, Math.max(pkt.length, 2 + ((((pkt[0] & 0xFF) << 8) | (pkt[1] & 0xFF)) & 0x0FFF)));
		// After the padding above, the array is always at least 2 + length bytes, so the clamp
		// below does not shorten the length.
		int pktLen = ((((pkt[0] & 0xFF) << 8) | (pkt[1] & 0xFF)) & 0x0FFF);
		if (pktLen > (pkt.length - 2)) {
			pktLen = pkt.length - 2;
		}
		byte[] newPkt = new byte[pktLen];
		if (((((pkt[0] & 0xFF) << 8) | (pkt[1] & 0xFF)) & 0xF000) >> 12 == 6) {
			// A type 6 bundle holds the fragment count at byte 2 and the first payload length at
			// byte 3, followed by the first packet's 12-byte RTP header at bytes 4 to 15. Its
			// sequence number sits at bytes 6 and 7 and its timestamp at bytes 8 to 11.
			int ncmds = (pkt[2] & 0xFF);
			int bytesLeft = (pkt[3] & 0xFF);
			int seq = (((pkt[6] & 0xFF) << 8) | (pkt[7] & 0xFF));
			long timestamp2 = ((pkt[8] & 0xFF) << 24) | ((pkt[9] & 0xFF) << 16) | ((pkt[10] & 0xFF) << 8) | (pkt[11] & 0xFF);

			// The fragments start behind the 4-byte prefix and the 12-byte rtp header.
			int pos = 4 + 12;
			for (int x = 0; x < ncmds; x++) {
				// A truncated bundle stops dispatch here, after earlier fragments have already
				// been delivered.
				if (pos + bytesLeft > pkt.length) {
					return;
				}
				// Each fragment is rebuilt as the shared RTP header followed by its own payload,
				// with the sequence and timestamp fields overwritten.
				byte newVal[] = new byte[12 + bytesLeft];
				System.arraycopy(pkt, 4, newVal, 0, 12);
				System.arraycopy(pkt, pos, newVal, 12, bytesLeft);
				newVal[2] = (byte) ((seq >> 8 & 0xFF));
				newVal[3] = (byte) (seq & 0xFF);
				newVal[4] = (byte) ((timestamp2 & 0xff000000L) >> 24);
				newVal[5] = (byte) ((timestamp2 & 0x00ff0000L) >> 16);
				newVal[6] = (byte) ((timestamp2 & 0x0000ff00L) >> 8);
				newVal[7] = (byte) ((timestamp2 & 0x000000ffL));
				// Payloads under 10 bytes are skipped without advancing the counters. Each
				// delivered payload advances seq by 1 and the timestamp by 8 per payload byte, so
				// a 160-byte payload adds 1280.
				if (bytesLeft >= 10) {
					seq++;
					timestamp2 += bytesLeft * 8;
					if (newVal.length > 12)
						tunnelListener.onRtpPacket(new PacketBuffer(newVal, newVal.length));
				}
				pos += bytesLeft;
				if (x < ncmds - 1) {
					if (pos >= pkt.length)
						return;

					// The next length byte sits right after the previous payload, matching the
					// layout that buildRtpPacket writes.
					bytesLeft = (pkt[pos++] & 0xff);
				}
			}
		} else {
			// For any other type, the bytes after the 2-byte word, up to the 12-bit length, are
			// decoded with the platform default charset and delivered as a SIP message.
			System.arraycopy(pkt, 2, newPkt, 0, newPkt.length);
			tunnelListener.onSipMessage(new String(newPkt));
		}
	}

}
