/*
 * Serves one loopback HTTP context whose handler merges query and form parameters. Webstore paths
 * get a bare HTML heading and every other path gets JSON from answer, with any exception turned
 * into a 500-style JSON body, while HTTP status is always 200. answer, locked on the class like
 * the test hooks, routes the utility API by path prefix and otherwise needs the billing prefix and
 * an access_token naming an existing account. Top-ups move balance only when the recipient accepts
 * with the matching PIN, vouchers and coupons vanish on first use, and paypal-verify credits only
 * an equal-amount payment recorded by markPaid.
 */
package com.pelreria.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in: the operator's billing web service (the account HTTP API: top-ups between accounts,
 * vouchers, coupons, recharge amounts, payment verification and history, call records, access
 * numbers) and its utility API (app-user numbers, push ids), which can't be had here. A small HTTP
 * server on 127.0.0.1 that works from its own state; balances are those of {@link Accounts}. The
 * access token in every URL is the account's number (the callback number). No payment is made
 * here: a payment counts as paid only once a test's own call ({@link #markPaid}) says so.
 */
public final class BillingServer
{
	/** A balance transfer from one account to another, accepted by the recipient with its PIN. */
	static final class Topup
	{
		int id;
		String sender;
		String recipient;
		double amount;
		String pin;
		boolean complete;
		String created;
		String received;
	}

	/** A credit on an account's history (verified payment, voucher or coupon). */
	static final class Payment
	{
		String number;
		double amount;
		String type;
		String description;
		String created;
		boolean paid;
		boolean verified;
	}

	/** One call record. */
	static final class Call
	{
		String callerId;
		String calledNumber;
		String established;
		String cost;
		int duration;
	}

	/** The access numbers of one country area. */
	static final class Area
	{
		String countryPrefix;
		String areaPrefix;
		JSONArray numbers = new JSONArray();
	}

	private static HttpServer server;
	private static String url;

	private static final List<Topup> topups = new ArrayList<Topup>();
	private static final Map<String, Double> vouchers = new HashMap<String, Double>();
	private static final Map<String, Double> coupons = new HashMap<String, Double>();
	private static final List<Payment> payments = new ArrayList<Payment>();
	private static final List<Call> calls = new ArrayList<Call>();
	private static final Map<String, Area> areas = new LinkedHashMap<String, Area>();
	private static final Map<String, String> pushIds = new HashMap<String, String>();
	private static final String[] rechargeAmounts = { "$5", "$10", "$20", "$50" };

	private BillingServer()
	{
	}

	/** Starts the server on a free loopback port (once) and returns its base URL. */
	public static synchronized String start()
	{
		if (server != null)
			return url;
		try
		{
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
		server.createContext("/", BillingServer::handle);
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		return url;
	}

	/** The base URL, e.g. "http://127.0.0.1:40000"; the utility API lives under it. */
	public static String url()
	{
		return url;
	}

	/** The API links that log-in stores (AppSettings.loadApiLinks). */
	public static JSONObject links()
	{
		try
		{
			JSONObject links = new JSONObject();
			links.put("billing-url", url + "/billing/");
			links.put("webstore-url", url + "/webstore/");
			links.put("call-records", "call-records?access_token=");
			links.put("payment-history", "payment-history?access_token=");
			links.put("did-directory", "did-directory?access_token=");
			links.put("balance-topup", "balance-topup?access_token=");
			links.put("accept-topup", "accept-topup/{topup-id}?access_token=");
			links.put("balance-topup-sent", "balance-topup-sent?access_token=");
			links.put("balance-topup-received", "balance-topup-received?access_token=");
			links.put("pin-topup", "pin-topup?access_token=");
			links.put("redeem-coupon", "redeem-coupon?access_token=");
			links.put("recharge-amounts", "recharge-amounts?access_token=");
			links.put("paypal-verify", "paypal-verify?access_token=");
			links.put("tos", "tos.html");
			links.put("policy", "policy.html");
			return links;
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** A test's call: a voucher PIN worth the amount, good for one top-up. */
	public static synchronized void addVoucher(String pin, double amount)
	{
		vouchers.put(pin, amount);
	}

	/** A test's call: a coupon code worth the amount, good for one redemption. */
	public static synchronized void addCoupon(String code, double amount)
	{
		coupons.put(code, amount);
	}

	/** A test's call: the payment service reports a payment of the amount for the account as paid. */
	public static synchronized void markPaid(String number, double amount)
	{
		Payment payment = new Payment();
		payment.number = number;
		payment.amount = amount;
		payment.type = "paypal";
		payment.description = "Add credit";
		payment.created = now();
		payment.paid = true;
		payments.add(payment);
	}

	/** A call the switch has rated, kept as a call record. */
	public static synchronized void addCall(String callerId, String calledNumber, String established,
			int duration, String cost)
	{
		Call call = new Call();
		call.callerId = callerId;
		call.calledNumber = calledNumber;
		call.established = established;
		call.duration = duration;
		call.cost = cost;
		calls.add(call);
	}

	/** An access number of a country area. */
	public static synchronized void addAccessNumber(String country, String countryPrefix, String location,
			String areaPrefix, String number, boolean tollFree)
	{
		Area area = areas.get(country + "|" + location);
		if (area == null)
		{
			area = new Area();
			area.countryPrefix = countryPrefix;
			area.areaPrefix = areaPrefix;
			areas.put(country + "|" + location, area);
		}
		try
		{
			area.numbers.put(new JSONObject().put("access-number", number).put("toll-free", tollFree ? 1 : 0));
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** The push id saved for a number, or null. */
	public static synchronized String pushId(String number)
	{
		return pushIds.get(number);
	}

	private static void handle(HttpExchange exchange) throws IOException
	{
		String body;
		try
		{
			String path = exchange.getRequestURI().getPath();
			Map<String, String> params = parse(exchange.getRequestURI().getRawQuery(), "UTF-8");
			params.putAll(parse(read(exchange.getRequestBody()), "UTF-8"));
			if (path.startsWith("/webstore/"))
				body = "<html><body><h1>" + path.substring(10) + "</h1></body></html>";
			else
				body = answer(path, params).toString();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			body = "{\"status\":\"error\",\"status-code\":\"500\",\"message\":\"Server error\",\"flash\":\"Server error\"}";
		}
		byte[] bytes = body.getBytes("UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static synchronized JSONObject answer(String path, Map<String, String> params) throws Exception
	{
		if (path.startsWith("/api.php/core4switch/UtilityProcess/"))
			return utility(path.substring(36), params);

		Accounts.Account account = Accounts.get(params.get("access_token"));
		if (account == null || !path.startsWith("/billing/"))
			return new JSONObject().put("status", "error").put("status-code", "401")
					.put("message", "Authentication failed").put("flash", "Authentication failed");
		String call = path.substring(9);

		if (call.equals("balance-topup"))
		{
			String recipient = params.get("data[C2CTopup][recipient]");
			double amount = amount(params.get("data[C2CTopup][amount]"));
			String pin = params.get("data[C2CTopup][topup_pin]");
			if (recipient == null || Accounts.get(recipient) == null || recipient.equals(account.number))
				return code("404", "Invalid recipient");
			if (!(amount > 0) || amount > account.balance)
				return code("402", "Insufficient balance");
			if (pin == null || pin.trim().isEmpty())
				return code("400", "Topup PIN required");
			Topup topup = new Topup();
			topup.id = topups.size() + 1;
			topup.sender = account.number;
			topup.recipient = recipient;
			topup.amount = amount;
			topup.pin = pin;
			topup.created = now();
			topups.add(topup);
			return code("200", "Topup request sent");
		}
		if (call.equals("balance-topup-sent") || call.equals("balance-topup-received"))
		{
			boolean sent = call.equals("balance-topup-sent");
			JSONArray list = new JSONArray();
			for (Topup topup : topups)
			{
				if (!(sent ? topup.sender : topup.recipient).equals(account.number))
					continue;
				JSONObject item = new JSONObject().put("id", topup.id).put("amount", topup.amount)
						.put("status", topup.complete ? "complete" : "pending").put("created-date", topup.created);
				item.put(sent ? "recipient-number" : "sender-number", sent ? topup.recipient : topup.sender);
				if (topup.received != null)
					item.put("received-date", topup.received);
				list.put(item);
			}
			return new JSONObject().put("status-code", "200").put(sent ? "sent-topups" : "received-topups", list);
		}
		if (call.startsWith("accept-topup/"))
		{
			Topup topup = null;
			for (Topup t : topups)
				if (call.equals("accept-topup/" + t.id))
					topup = t;
			if (topup == null || !topup.recipient.equals(account.number) || topup.complete)
				return status("error", "Invalid topup");
			if (!topup.pin.equals(params.get("data[C2CTopup][topup_pin]")))
				return status("error", "Invalid topup PIN");
			Accounts.Account sender = Accounts.get(topup.sender);
			if (sender.balance < topup.amount)
				return status("error", "Insufficient balance of the sender");
			sender.balance -= topup.amount;
			account.balance += topup.amount;
			topup.complete = true;
			topup.received = now();
			return status("success", "Topup accepted");
		}
		if (call.equals("pin-topup") || call.equals("redeem-coupon"))
		{
			boolean voucher = call.equals("pin-topup");
			String code = params.get("data[Pin][name]");
			Double value = code == null ? null : (voucher ? vouchers : coupons).remove(code);
			if (value == null)
				return new JSONObject().put("status", "error").put("flash", voucher ? "Invalid PIN!" : "Invalid coupon!");
			account.balance += value;
			credit(account.number, value, voucher ? "pin" : "coupon", voucher ? "PIN top-up" : "Coupon");
			return new JSONObject().put("status", "success").put("flash", "Your account is credited with $" + value);
		}
		if (call.equals("recharge-amounts"))
			return new JSONObject().put("status-code", "200").put("amounts", new JSONArray(rechargeAmounts));
		if (call.equals("paypal-verify"))
		{
			double amount = amount(params.get("data[Payment][amount]"));
			for (Payment payment : payments)
			{
				if (payment.number.equals(account.number) && payment.paid && !payment.verified
						&& payment.amount == amount)
				{
					payment.verified = true;
					account.balance += amount;
					return new JSONObject().put("status", "success").put("flash", "Payment verified");
				}
			}
			return new JSONObject().put("status", "unpaid").put("flash", "Payment not completed");
		}
		if (call.equals("payment-history"))
		{
			JSONArray rows = new JSONArray();
			for (Payment payment : payments)
			{
				if (payment.number.equals(account.number) && payment.verified)
					rows.put(new JSONObject().put("Payment", new JSONObject().put("amount", payment.amount)
							.put("created", payment.created).put("description", payment.description)
							.put("payment_type", payment.type)));
			}
			return new JSONObject().put("count", String.valueOf(rows.length())).put("rows", rows);
		}
		if (call.equals("call-records"))
		{
			JSONArray rows = new JSONArray();
			for (Call c : calls)
			{
				if (c.callerId.equals(account.number) || c.calledNumber.equals(account.number))
					rows.put(new JSONObject().put("Call", new JSONObject().put("caller_id", c.callerId)
							.put("called_number", c.calledNumber).put("call_established", c.established)
							.put("cost_origin", c.cost).put("duration", String.valueOf(c.duration))));
			}
			return new JSONObject().put("count", String.valueOf(rows.length())).put("rows", rows);
		}
		if (call.equals("did-directory"))
		{
			Area area = areas.get(params.get("country") + "|" + params.get("location"));
			if (area == null)
				return new JSONObject().put("status", "201");
			return new JSONObject().put("status", "200").put("country-prefix", area.countryPrefix)
					.put("area-prefix", area.areaPrefix).put("access-numbers", area.numbers);
		}
		return new JSONObject().put("status", "error").put("status-code", "404").put("message", "Not found")
				.put("flash", "Not found");
	}

	private static JSONObject utility(String call, Map<String, String> params) throws Exception
	{
		if (Accounts.get(params.get("access_token")) == null)
			return new JSONObject().put("status", "false").put("status_code", "401");
		if (call.startsWith("CheckMobNumbersForWstoreAPI"))
		{
			JSONArray numbers = new JSONArray(params.get("mob_numbers"));
			JSONArray found = new JSONArray();
			for (int i = 0; i < numbers.length(); i++)
			{
				if (Accounts.get(numbers.getString(i)) != null)
					found.put(numbers.getString(i));
			}
			return new JSONObject().put("status", "true").put("found_numbers", found);
		}
		if (call.startsWith("SetGcmAPI"))
		{
			if ("save".equals(params.get("type")) && params.get("gcm_id") != null)
			{
				pushIds.put(params.get("number"), params.get("gcm_id"));
				return new JSONObject().put("status_code", "200");
			}
			return new JSONObject().put("status_code", pushIds.containsKey(params.get("number")) ? "200" : "404");
		}
		return new JSONObject().put("status", "false").put("status_code", "404");
	}

	private static void credit(String number, double amount, String type, String description)
	{
		Payment payment = new Payment();
		payment.number = number;
		payment.amount = amount;
		payment.type = type;
		payment.description = description;
		payment.created = now();
		payment.paid = true;
		payment.verified = true;
		payments.add(payment);
	}

	private static JSONObject code(String statusCode, String message) throws Exception
	{
		return new JSONObject().put("status-code", statusCode).put("message", message);
	}

	private static JSONObject status(String status, String message) throws Exception
	{
		return new JSONObject().put("status", status).put("message", message);
	}

	private static double amount(String text)
	{
		try
		{
			return Double.parseDouble(text.replace("$", "").trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	private static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String read(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) != -1;)
			bytes.write(buffer, 0, n);
		return bytes.toString("ISO-8859-1");
	}

	private static Map<String, String> parse(String text, String charset) throws IOException
	{
		Map<String, String> params = new HashMap<String, String>();
		if (text == null || text.isEmpty())
			return params;
		for (String pair : text.split("&"))
		{
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, charset), URLDecoder.decode(value, charset));
		}
		return params;
	}
}
