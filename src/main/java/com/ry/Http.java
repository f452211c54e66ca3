/*
 * Performs one HTTP or HTTPS request to a fixed URL and collects the whole response body. For
 * methods other than GET, key=value pairs are sent as the body. Constructing with an https URL
 * installs a TLS socket factory as the process-wide default for HttpsURLConnection. request
 * chooses between blocking and background execution, and _request does the work and reports the
 * result through Response.
 */
package com.ry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.GeneralSecurityException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class Http {
	String _url;
	public Http(String url) throws MalformedURLException {
		_url = url;
		if (_url.startsWith("https://")) {
			SSLContext sslContext = null;
			try {
				// Passing null managers to init makes it use the default key and trust managers;
				// the default factory set below affects every later HttpsURLConnection in the
				// process.
				sslContext = SSLContext.getInstance("TLS");    
				sslContext.init(null, null, new java.security.SecureRandom());  
			} catch (GeneralSecurityException e) {
				e.printStackTrace();
			}

			if (sslContext != null) {  
				HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());  
			}
		}
	}	

	public static interface Response {
		/**
		 * code is the HTTP status, or -1 on failure, in which case data holds the exception text.
		 */
		void response(byte[] data, int code);
	}

	public static class P {
		String k;
		String v;
		public static P p(String key, String value) {
			P p = new P();
			p.k = key;
			p.v = value;
			return p;
		}

		public String toString() {
			// Values are not URL-encoded, so p("a","b c") renders as "a=b c".
			return String.format("%s=%s", k, v);
		}
	}

	private byte[] _request(String method, Response callback, P... args) {
		HttpURLConnection hc = null;
		try {
			URL url = new URL(_url);
			hc = (HttpURLConnection) url .openConnection();
			hc.setRequestProperty("Charsert", "UTF-8");
			hc.setConnectTimeout(10000);
			hc.setReadTimeout(10000);
			hc.setDoOutput(!method.equals("GET"));
			hc.setDoInput(true);
			hc.setUseCaches(false);
			hc.setRequestMethod(method);

			// A GET sends no body, as writing one would turn it into a POST: its pairs go nowhere.
			OutputStream dout = hc.getDoOutput() ? hc.getOutputStream() : new ByteArrayOutputStream();
			if (args!=null) {
				StringBuffer resSB = new StringBuffer();
				for (int i=0; i<args.length; i++) {
					// Every pair gets a trailing separator, so pairs a=1 and b=2 give "a=1&b=2&";
					// an empty args array writes an empty body.
					resSB.append(args[i]).append("&");
				}
				dout.write(resSB.toString().getBytes("utf-8"));
			}			
			dout.flush();
			dout.close();

			// For error statuses such as 404, getInputStream throws, so those requests end in the
			// catch block with code -1.
			InputStream is = hc.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int len;
			while ((len = is.read(buff)) != -1) {
				bos.write(buff,0,len);
			}
			hc.disconnect();

			if (callback!=null) {
				callback.response(bos.toByteArray(), hc.getResponseCode());
			}

			return bos.toByteArray();
		} 
		catch(Throwable e) {
			if (hc != null)
				hc.disconnect();
			if (callback!=null) {
				// The exception text is encoded with the platform default charset.
				callback.response(e.toString().getBytes(), -1);
			}
			return null;
		}
	}

	/**
	 * Without a callback this blocks and returns the UTF-8 body, or null when the request fails.
	 * With one, it returns null and the callback runs on a new background thread.
	 */
	public String request(final String method, final Response result, final P... args) throws IOException {
		if (result==null) {
			// Upper-casing lets a method passed as "get" match the GET check in _request.
			byte[] body = _request(method.toUpperCase(), null, args);
			return body == null ? null : new String(body,"utf-8");
		} else {
			(new Thread(new Runnable(){
				@Override
				public void run() {
					_request(method.toUpperCase(), result, args);
				}
			})).start();
			return null;
		}
	}
}
