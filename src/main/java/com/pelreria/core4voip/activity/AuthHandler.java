/*
 * Keeps the connection settings and login state of one client session and builds the encrypted UDP
 * request packets for authentication and balance queries. The constructor sets up an AES encryptor
 * and decryptor from one shared key and fills in defaults, partly from AppConstants; the endpoint
 * fields are filled in by code outside this class. Each builder puts the request into a
 * JSONObject, encrypts its text and wraps the bytes in a DatagramPacket that has no destination,
 * so the caller must set the address and port before sending.
 */
package com.pelreria.core4voip.activity;

import java.net.DatagramPacket;

import org.json.JSONObject;

public final class AuthHandler {
	
	 
	/**
	 * The -1 and null initializers hold only until the constructor body runs, which sets the
	 * times, counter and ports to 0 and the sizes and timeouts to working defaults.
	 */
	public long lastRequestTime = -1;
	
	public long lastResponseTime = -1;
	
	public boolean responseReceived = false;
	
	public String vpnIp = null;
	
	public int  vpnPort = -1;
	
	public String sipIp = null;
	
	public int sipPort = -1;
	
	public String balanceIp = null;
	
	public int balancePort = -1;
	
	public String balanceLink = null;
	
	public String ivrNumber = null;
	
	public int packetSize = -1;
	
	public int audioPtime = -1;
	
	public boolean encrypted = true;
	
	public int counter = -1;
	
	public boolean connected = false;
	
	public int timeout = -1;
	
	public int defaultRetries = -1;
	
	public int defaultBufferSize = -1;
	
	public String lastError = null;
	
	public int lastStatus = -1;
	
	private String token = null;
	
	public boolean loggedIn = false;
	
	private byte[] key = null;
	
	private AesEncryptor encryptor = null;
	
	/**
	 * Public, unlike the encryptor, and built from the same key.
	 */
	public AesDecryptor decryptor = null;
	
	
	public AuthHandler() throws CryptoException {
		
		lastRequestTime = 0;
		lastResponseTime = 0;
		// shared key for packet encryption
		key = "PLACEHOLDER_KEY!".getBytes();
		
		// Both cipher objects are made before any default is set, so a failure here leaves no
		// usable handler: the cause is printed and rethrown wrapped in CryptoException.
		try {
			
			encryptor = new AesEncryptor(key);
			decryptor = new AesDecryptor(key);
			
		} catch(Throwable t) {
			
			t.printStackTrace();
			throw new CryptoException(t);
		}
		
		counter = 0;
		balancePort = sipPort = vpnPort = 0;
		
		packetSize = 80;
		audioPtime = 20;
		timeout = AppConstants.connectTimeoutMs;
		defaultRetries = AppConstants.pendingCount;
		defaultBufferSize = AppConstants.sentCount;
		encrypted = true;
		
		loggedIn = false;
		connected = false;
		token = "";
		responseReceived = false;
	}
	
	
	/**
	 * Lists endpoints and audio settings only; the token, key and login flags are left out.
	 */
	@Override
	public final String toString() {
	
		return "AuthHandler :: " 
				+ "vpnIP=" + vpnIp + ", "
				+ "vpnPort=" + vpnPort + ", "
				+ "sipIP=" + sipIp + ", " 
				+ "sipPort=" + sipPort + ", "
				+ "balanceIP=" + balanceIp + ", " 
				+ "balancePort=" + balancePort + ", "
				+ "balanceLink=" + balanceLink + ", "
				+ "ivrNumber=" + ivrNumber + ", "
				+ "packetSize=" + packetSize + ", "
				+ "audioPtime=" + audioPtime + ", "
				+ "timeout=" + timeout + " :::: "
				
				;
		
	}
	
	
	
	public final DatagramPacket buildAuthenticatePacket(int prevOpcode, int opcode, String userId, String userPass, String imeiNo, 
			
								String email, String location, String country, String networkProvider,
								
								String networkType, String mnc, String mcc, String deviceName, String deviceModel, String deviceOsVersion,
								
								String codec
								
								)
	{
		
		JSONObject json = new JSONObject();
		
		try {
			
			json.put("type", "authenticate");
			
			// Joins the previous and current opcode with a comma when there is a previous one:
			// prevOpcode 3 and opcode 5 give "3,5", while a prevOpcode of 0 or below gives just
			// "5".
			json.put("opcode", ((prevOpcode > 0 ? "" + prevOpcode + "," : "") + opcode));
			
			
			json.put("username", userId);
			json.put("password", userPass);
			
			json.put("imei", imeiNo);
			json.put("app-version", "3.0.1");
			json.put("email",  email);
			
			json.put("location" , location);
			json.put("country", country);
			
			json.put("net-provider", networkProvider);
			json.put("net-type", networkType);
			
			json.put("mnc", mnc);
			json.put("mcc", mcc);
			
			json.put("device-name", deviceName);
			json.put("device-model", deviceModel);
			
			json.put("os-name", "Android");
			json.put("os-version", deviceOsVersion);
			
			json.put("action", "User connecting to the system");
			json.put("codec", codec);
			
		} catch(Throwable t) {
			
		}
		
		
		byte[] bytesOut = null;
		
		// Cleared whenever an authentication packet is built, so it turns true again only when
		// code outside this class records a reply; the balance builder leaves it unchanged.
		responseReceived = false;
		
		DatagramPacket packetOut = null;
		
		try { 
			
			// The JSON text becomes bytes in the platform default charset before encryption; any
			// failure in encrypting or packing yields a null packet, which the caller must check.
			bytesOut = encryptor.encrypt(json.toString().getBytes(), (byte) 32);
			packetOut = new DatagramPacket(bytesOut, bytesOut.length);
			
		} catch(Throwable t) {
			
			t.printStackTrace(System.err);
			packetOut = null;
		}
		
		return packetOut;
		
		
	}
	
	

public final DatagramPacket buildBalancePacket(int prevOpcode, int opcode, String userId, 
			String imeiNo, String email, String location, String country, String networkProvider,
			 String networkType, String mnc, String mcc, String deviceName, String deviceModel, String deviceOsVersion,
			 String codec
			 
		)
	{
		
		JSONObject json = new JSONObject();
		
		try {
			
			
			// Same layout and opcode rule as the authentication request, but without a password
			// and with update-token set to true.
			json.put("type", "balance");
			
			json.put("opcode", ((prevOpcode > 0 ? "" + prevOpcode + "," : "") + opcode));
			
			
			json.put("username", userId);
			
			json.put("imei", imeiNo);
			json.put("app-version", "3.0.1");
			json.put("email",  email);
			
			json.put("location" , location);
			json.put("country", country);
			
			json.put("net-provider", networkProvider);
			json.put("net-type", networkType);
			
			json.put("mnc", mnc);
			json.put("mcc", mcc);
			
			json.put("device-name", deviceName);
			json.put("device-model", deviceModel);
			
			json.put("os-name", "Android");
			json.put("os-version", deviceOsVersion);
			
			json.put("action", "Requesting User Balance");
			json.put("codec", codec);
			json.put("update-token", true);
			
			
		} catch(Throwable t) {
			
		}
		
		
		byte[] bytesOut = null;
		
		DatagramPacket packetOut = null;
		
		try { 
			
			bytesOut = encryptor.encrypt(json.toString().getBytes(), (byte) 32);
			packetOut = new DatagramPacket(bytesOut, bytesOut.length);
			
		} catch(Throwable t) {
			
			t.printStackTrace();
			packetOut = null;
		}
		
		return packetOut;
		
		
	}

}
