/*
 * Sends form-encoded POST requests to the API host and turns each reply into a JSONObject.
 * checkNumbers, saveGcmId and sendNotification build their URLs from the configured API host, with
 * the callback number as access token; postRequest instead appends that number to a caller's URL.
 * All four reset the shared static response fields, post through a client from createHttpClient,
 * read the body, decode HTML entities and parse it. Timeouts and unreadable or non-JSON replies
 * become an error object with status "error" and a flash message, not an exception.
 */
package com.pelreria.core4voip.activity;

import android.text.Html;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final public class ServerApi {

	/**
	 * Shared by every request method; each one resets them at its start, and they hold the last
	 * reply until the next call.
	 */
	static InputStream responseStream = null;
	static JSONArray jArray = null;
	static String resultContent = "";

	public final static JSONObject checkNumbers(final JSONArray numbers,
			final String groupName) {

		// The token is the callback number, which ContactNumberCheckTask waits for before calling
		// this.
		final String url = AppSettings.getInstance().getApiHost() + "/api.php/core4switch/"
				+ "UtilityProcess" + "/" + "CheckMobNumbersForWstoreAPI"
				+ "?api_user=endpoint&access_token="
				+ AppSettings.getInstance()
						.getCallbackNumber();

		HttpPost httpPost = new HttpPost(url);
		// A failed request must not return the previous call's reply.
		resultContent = "";
		responseStream = null;

		try {

			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs
					.add(new BasicNameValuePair("group_name", groupName));
			// The numbers go as one JSON array string, for example ["15550102000","4420"], beside
			// the group name.
			nameValuePairs.add(new BasicNameValuePair("mob_numbers", numbers
					.toString()));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			final HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 50000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 52000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpPost.setParams(httpParameters);

			// A new client is built for every request.
			HttpClient httpClient = createHttpClient();
			final HttpResponse httpResponse = httpClient.execute(httpPost);
			final HttpEntity httpEntity = httpResponse.getEntity();

			responseStream = httpEntity.getContent();

		} catch (ConnectTimeoutException e) {

			// Both timeout kinds return this error object at once, skipping the body read.
			final String result = "{\"status\":\"error\",\"flash\":\"Connection time out, Please try again\"}";

			return parseJsonOrError(result); // Server timed out!

		} catch (SocketTimeoutException e) {

			final String result = "{\"status\":\"error\",\"flash\":\"Connection time out, Please try again\"}";

			return parseJsonOrError(result); // Server timed out!

		} catch (ClientProtocolException e) {

		}

		catch (IOException e) {
		}

		// After a protocol or I/O failure, responseStream is still null, so the read below throws
		// and the catch swallows it. resultContent then stays empty and the invalid-response error
		// is returned.
		try {

			// Bytes are read as ISO-8859-1, one char per byte, and lines are rejoined with \n
			// whatever their original endings.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					responseStream, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {

				sb.append(line + "\n");

			}
			// Closing the content stream lets the connection manager release the connection.
			responseStream.close();

			resultContent = sb.toString();

			// Decodes HTML entities in the body, for example &quot; to a double quote, before the
			// JSON is parsed.
			resultContent = Html.fromHtml(resultContent).toString();

		}

		catch (Exception e) {
		}

		// parse json data

		JSONObject jObj = null;

		// isValidJson also accepts an array, but then new JSONObject fails, its exception is
		// swallowed and null is returned, so callers must check for null as ContactNumberCheckTask
		// does.
		if (isValidJson(resultContent))
			try {

				jObj = new JSONObject(resultContent);

			} catch (JSONException e) {
			}

		else {
			// Built from a fixed literal, so parseJsonOrError returns an object here.
			final String result = "{\"status\":\"error\",\"flash\":\"Invalid response, please try again\"}";
			jObj = parseJsonOrError(result);
		}

		return jObj;

	}

	/**
	 * Builds a client that speaks HTTP/1.1 with a UTF-8 content charset, using plain http on port
	 * 80 and TlsSocketFactory for https on 443, behind a thread-safe connection manager. Any
	 * exception during this setup yields a default DefaultHttpClient instead.
	 */
	private final static HttpClient createHttpClient() {
		HttpClient client = null;

		try {
			KeyStore trustStore = KeyStore.getInstance(KeyStore
					.getDefaultType());
			// load(null, null) initializes an empty store; KeyStore methods throw on a store that
			// was never loaded.
			trustStore.load(null, null);

			SSLSocketFactory sf = new TlsSocketFactory(trustStore);

			sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

			HttpParams params = new BasicHttpParams();
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory
					.getSocketFactory(), 80));
			registry.register(new Scheme("https", sf, 443));

			ClientConnectionManager ccm = new ThreadSafeClientConnManager(
					params, registry);

			client = new DefaultHttpClient(ccm, params);

		} catch (Exception e) {
			client = new DefaultHttpClient();
		}

		return client;
	}

	/**
	 * Registers a push id for the SIP user by posting type save, the SIP user number and gcmId to
	 * SetGcmAPI. Timeouts, reading and error objects work as in checkNumbers.
	 */
	public final static JSONObject saveGcmId(final String gcmId) {

		final String url = AppSettings.getInstance().getApiHost() + "/api.php/core4switch/"
				+ "UtilityProcess" + "/" + "SetGcmAPI"
				+ "/?api_user=endpoint&access_token="
				+ AppSettings.getInstance()
						.getCallbackNumber();

		HttpPost httpPost = new HttpPost(url);
		// A failed request must not return the previous call's reply.
		resultContent = "";
		responseStream = null;

		try {

			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// The type field tells the endpoint to store the id rather than notify.
			nameValuePairs.add(new BasicNameValuePair("type", "save"));
			nameValuePairs.add(new BasicNameValuePair("number", AppSettings
					.getInstance().getSipUser()));
			nameValuePairs.add(new BasicNameValuePair("gcm_id", gcmId));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			final HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 50000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 52000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpPost.setParams(httpParameters);

			final HttpResponse httpResponse = createHttpClient().execute(
					httpPost);
			final HttpEntity httpEntity = httpResponse.getEntity();

			responseStream = httpEntity.getContent();

		} catch (ConnectTimeoutException e) {

			final String result = "{\"status\":\"error\",\"flash\":\"Connection time out, Please try again\"}";

			return parseJsonOrError(result); // Server timed out!

		} catch (SocketTimeoutException e) {

			final String result = "{\"status\":\"error\",\"flash\":\"Connection time out, Please try again\"}";

			return parseJsonOrError(result); // Server timed out!

		} catch (ClientProtocolException e) {

		}

		catch (IOException e) {
		}

		try {

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					responseStream, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {

				sb.append(line + "\n");

			}
			responseStream.close();

			resultContent = sb.toString();

			resultContent = Html.fromHtml(resultContent).toString();

		}

		catch (Exception e) {
		}

		// parse json data

		JSONObject jObj = null;

		if (isValidJson(resultContent))
			try {

				jObj = new JSONObject(resultContent);

			} catch (JSONException e) {
			}

		else {
			final String result = "{\"status\":\"error\",\"flash\":\"Invalid response, please try again\"}";
			jObj = parseJsonOrError(result);
		}

		return jObj;

	}

	/**
	 * Posts type notification and a number to the same SetGcmAPI endpoint as saveGcmId; only the
	 * type field tells the two requests apart.
	 */
	public final static JSONObject sendNotification(final String number) {

		final String url = AppSettings.getInstance().getApiHost() + "/api.php/core4switch/"
				+ "UtilityProcess" + "/" + "SetGcmAPI"
				+ "/?api_user=endpoint&access_token="
				+ AppSettings.getInstance()
						.getCallbackNumber();

		HttpPost httpPost = new HttpPost(url);
		// A failed request must not return the previous call's reply.
		resultContent = "";
		responseStream = null;

		try {

			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("type", "notification"));
			nameValuePairs.add(new BasicNameValuePair("number", number));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			final HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 50000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 52000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpPost.setParams(httpParameters);

			final HttpResponse httpResponse = createHttpClient().execute(
					httpPost);
			final HttpEntity httpEntity = httpResponse.getEntity();

			responseStream = httpEntity.getContent();

		} catch (ConnectTimeoutException e) {

			final String result = "{\"status\":\"error\",\"flash\":\"Connection time out, Please try again\"}";

			return parseJsonOrError(result); // Server timed out!

		} catch (SocketTimeoutException e) {

			final String result = "{\"status\":\"error\",\"flash\":\"Connection time out, Please try again\"}";

			return parseJsonOrError(result); // Server timed out!

		} catch (ClientProtocolException e) {

		}

		catch (IOException e) {
		}

		try {

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					responseStream, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {

				sb.append(line + "\n");

			}
			responseStream.close();

			resultContent = sb.toString();

			resultContent = Html.fromHtml(resultContent).toString();

		}

		catch (Exception e) {
		}

		// parse json data

		JSONObject jObj = null;

		if (isValidJson(resultContent))
			try {

				jObj = new JSONObject(resultContent);

			} catch (JSONException e) {
			}

		else {
			final String result = "{\"status\":\"error\",\"flash\":\"Invalid response, please try again\"}";
			jObj = parseJsonOrError(result);
		}

		return jObj;

	}

	/**
	 * Posts an empty form to last_url with the callback number appended as is, so last_url must
	 * end where that value belongs, such as after access_token=; a null callback number appends
	 * the text null.
	 */
	public final static JSONObject postRequest(final String last_url) {

		final String url = last_url
				+ AppSettings.getInstance()
						.getCallbackNumber();

		HttpPost httpPost = new HttpPost(url);
		// A failed request must not return the previous call's reply.
		resultContent = "";
		responseStream = null;
		System.out
				.println("---------------------------url-----" + last_url);
		try {

			final List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// The empty list still gives the request an empty form body.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			final HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			int timeoutConnection = 50000;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 52000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			httpPost.setParams(httpParameters);

			HttpClient httpClient = createHttpClient();
			final HttpResponse httpResponse = httpClient.execute(httpPost);
			final HttpEntity httpEntity = httpResponse.getEntity();

			responseStream = httpEntity.getContent();

		} catch (ConnectTimeoutException e) {

			final String result = "{\"status\":\"error\",\"flash\":\"Connection time out, Please try again\"}";

			return parseJsonOrError(result); // Server timed out!

		} catch (SocketTimeoutException e) {

			final String result = "{\"status\":\"error\",\"flash\":\"Connection time out, Please try again\"}";

			return parseJsonOrError(result); // Server timed out!

		} catch (ClientProtocolException e) {

		}

		catch (IOException e) {
		}

		try {

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					responseStream, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {

				sb.append(line + "\n");

			}
			responseStream.close();

			resultContent = sb.toString();

			resultContent = Html.fromHtml(resultContent).toString();
			System.out.println("---------------------------json-----"
					+ resultContent);
		}

		catch (Exception e) {
		}

		// parse json data

		JSONObject jObj = null;

		if (isValidJson(resultContent))
			try {

				jObj = new JSONObject(resultContent);

			} catch (JSONException e) {
			}

		else {
			final String result = "{\"status\":\"error\",\"flash\":\"Invalid response, please try again\"}";
			jObj = parseJsonOrError(result);
		}

		return jObj;

	}

	/**
	 * True if the text parses as a JSON object or, failing that, as a JSON array; the empty string
	 * left by a failed read parses as neither and gives false.
	 */
	private final static boolean isValidJson(final String json) {
		try {
			new JSONObject(json);
		} catch (JSONException ex) {
			try {
				new JSONArray(json);
			} catch (JSONException ex1) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Parses text into an object and returns null instead of throwing; every caller passes one of
	 * the fixed error literals.
	 */
	private final static JSONObject parseJsonOrError(final String json1) {

		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject(json1);

		} catch (JSONException e) {

		}

		return jsonObject;
	}

}
