/*
 * Sends parameters to a URL over HTTP and parses the reply body as JSON. getJson appends the
 * parameters to the URL as a query string and uses a plain default client; postJson sends them as
 * a UTF-8 form body through a client from createHttpClient. Both byte helpers read the whole body
 * into memory and return null on any failure, and the JSON wrappers turn that, or a body that is
 * not JSON, into a null result.
 */
package com.pelreria.core4voip.activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public final class HttpJsonClient {

	public static JSONObject getJson(final String  link, final Map<String,?> mapParams) {
		
		JSONObject json = null;
		byte[] b = null;
		try { 
			
			b = getBytes(link, mapParams);
			// The body is decoded with the platform default charset; a null body from getBytes
			// throws here and ends in the catch, so callers must expect null.
			json = new JSONObject(new String(b));
			
		} catch(Throwable e) {
			e.printStackTrace();
		}
		
		return json;
		
	}
	
	
	public static JSONObject postJson(final String  link, final Map<String,?> mapParams) {
		
		JSONObject json = null;
		byte[] b = null;
		try { 
			
			b = postBytes(link, mapParams);		
			json = new JSONObject(new String(b));
			
		} catch(Throwable e) {
			e.printStackTrace();
		}
		
		return json;
		
	}
	
	
	
	private static byte[] getBytes(String link, final Map<String,?> mapParams) {
		
		byte[] buffer = new byte[1024];
		byte[] result = null;
		InputStream in = null;
		ByteArrayOutputStream bout = null;
		
		try {
		
			// A null map throws here and yields null; an empty map leaves the link unchanged.
			// Values become text through string concatenation, so a null value is sent as "null".
			for(Map.Entry<String, ?> entry:mapParams.entrySet()) {
				
				if(!link.endsWith("&")) link += "&";
				
				String key = entry.getKey();
				Object obj = entry.getValue();
				String value = "" + obj;
				
				link += (URLEncoder.encode(key, "UTF-8") + "="
				 + URLEncoder.encode(value, "UTF-8"));
				
			}
			
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(link);
			HttpResponse response = httpClient.execute(httpGet);
			HttpEntity entity = response.getEntity();
			in = entity.getContent();
			
			
			int count = -1;
			bout = new ByteArrayOutputStream();
			
			// Copies the stream in chunks of up to 1024 bytes until read returns -1 at the end of
			// the body.
			do {
				
				count = in.read(buffer);
				
				if(count == -1) break;
				
				bout.write(buffer,0,count);
				bout.flush();
				
			} while(true);
			
			result = bout.toByteArray();
			
		} catch(Throwable e) {
			e.printStackTrace();
			result = null;
		} finally {
			
			// bout is still null if the request failed before reading began, so each cleanup call
			// is guarded by its own catch.
			try { bout.reset(); } catch(Throwable t) {}
			try { bout.close(); } catch(Throwable t) {}
			
			if(null != in) { try { in.close(); } catch(Throwable t) {} in = null; }
			
		}
		
		return result;
		
	}
	
	
	
	
	
	private static byte[] postBytes(String link, final Map<String,?> mapParams) {
		
		byte[] buffer = new byte[1024];
		byte[] result = null;
		InputStream in = null;
		ByteArrayOutputStream bout = null;
		
		try {
		
			final List<NameValuePair> qNvps = new ArrayList<NameValuePair>();
			
			for(Map.Entry<String, ?> entry:mapParams.entrySet()) {
				
				String key = entry.getKey();
				Object obj = entry.getValue();
				String value = "" + obj;
			
				qNvps.add(new BasicNameValuePair(key,value));
				
			}
			
			
			// Unlike getBytes, this path uses the configured client with a thread-safe connection
			// manager.
			HttpClient httpClient = createHttpClient();
			HttpPost httpPost = new HttpPost(link);
			httpPost.setEntity(new UrlEncodedFormEntity(qNvps, HTTP.UTF_8));
			HttpResponse response = httpClient.execute(httpPost);
			
			System.out.println("=======response======="+response);
			
			HttpEntity entity = response.getEntity();
			in = entity.getContent();
			
			System.out.println("=======in======="+in);
			
			
			int count = -1;
			bout = new ByteArrayOutputStream();
			
			do {
				
				count = in.read(buffer);
				
				if(count == -1) break;
				
				bout.write(buffer,0,count);
				bout.flush();
				
			} while(true);
			
			result = bout.toByteArray();
			
		} catch(Throwable e) {
			e.printStackTrace();
			result = null;
		} finally {
			
			try { bout.reset(); } catch(Throwable t) {}
			try { bout.close(); } catch(Throwable t) {}
			
			if(null != in) { try { in.close(); } catch(Throwable t) {} in = null; }
			
		}
		
		return result;
		
	}
	
	
	
	
	/**
	 * Builds a client speaking HTTP/1.1 with UTF-8 content, with http on port 80 and https on 443
	 * behind a thread-safe connection manager; if setup throws, a plain DefaultHttpClient is
	 * returned instead. A new client is made on every call.
	 */
	private static HttpClient createHttpClient() {
		
	    HttpClient client = null;
	    
	    try {
	    	
	        // default factory: validates certificates and host names
	        SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();

	        HttpParams params = new BasicHttpParams();
	        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
	        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

	        SchemeRegistry registry = new SchemeRegistry();
	        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
	        registry.register(new Scheme("https", sf, 443));

	        ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

	        client = new DefaultHttpClient(ccm, params);
	    
	    } catch (Exception e) {
	    	
	        client = new DefaultHttpClient();
	    
	    }

	    return client;
	
	}
	
}
