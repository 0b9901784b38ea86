package print.io.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import ch.boye.httpclientandroidlib.client.ClientProtocolException;

import unnamed.ResultCallback;

/**
 * HTTP calls to the shop API and the photo services, all under PIO's server address.
 */
public class RestClient {

	/** Raw JSON text of the last product feed fetched by getAllProducts. */
	public static String allProductsFeedString;

	/**
	 * Sends the request and returns the response body; a status outside 2xx throws
	 * ClientProtocolException.
	 */
	static String request(String method, String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection connection = open(method, url, contentType, body);
		try {
			int status = connection.getResponseCode();
			if (status < 200 || status > 299) {
				throw new ClientProtocolException("HTTP " + status + " from " + url);
			}
			return read(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	private static HttpURLConnection open(String method, String url, String contentType, byte[] body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", contentType);
			OutputStream out = connection.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
		}
		return connection;
	}

	private static String read(InputStream in) throws IOException {
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/** The url with the bundle's values appended as query parameters. */
	static String withQuery(String url, Bundle params) {
		if (params == null || params.isEmpty()) {
			return url;
		}
		StringBuilder builder = new StringBuilder(url);
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		for (String key : params.keySet()) {
			builder.append(separator).append(encode(key)).append('=').append(encode(String.valueOf(params.get(key))));
			separator = '&';
		}
		return builder.toString();
	}

	static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * GETs the url off the main thread and hands the body to the callback on the main thread,
	 * whatever the status; networkSuccess is false only when no answer came.
	 */
	public static void asyncGet(final String url, final Bundle params, final ResultCallback callback) {
		final Handler mainThread = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				boolean networkSuccess;
				String result;
				try {
					HttpURLConnection connection = open("GET", withQuery(url, params), null, null);
					try {
						int status = connection.getResponseCode();
						result = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
					} finally {
						connection.disconnect();
					}
					networkSuccess = true;
				} catch (IOException e) {
					e.printStackTrace();
					networkSuccess = false;
					result = null;
				}
				final boolean success = networkSuccess;
				final String response = result;
				mainThread.post(new Runnable() {
					@Override
					public void run() {
						callback.onResult(success, response);
					}
				});
			}
		}.start();
	}

	public static java.util.ArrayList<print.io.beans.Country> getAllCountires(android.content.Context p0, String p1) throws IOException, org.json.JSONException { /*GEN*/ return null; }
	public static java.util.ArrayList<unnamed.Product> getAllProducts(String p0, String p1, String p2, android.content.Context p3) throws IOException, org.json.JSONException { /*GEN*/ return null; }
	public static print.io.beans.ConvertedCurrency convertCurrency(String p0, String p1, String p2, android.content.Context p3) throws IOException, org.json.JSONException { /*GEN*/ return null; }
	public static print.io.beans.productvariants.FileResult uploadImage(String p0, android.content.Context p1) throws IOException, org.json.JSONException { /*GEN*/ return null; }
	public static print.io.beans.productvariants.ProductBuildInfoResponse getProductBuildInfo(String p0, android.content.Context p1, String p2) throws IOException, org.json.JSONException { /*GEN*/ return null; }
	public static print.io.beans.productvariants.ShipPriceEstimate getShipPriceEstimate(int p0, String p1, String p2, String p3, android.content.Context p4) throws IOException, org.json.JSONException { /*GEN*/ return null; }
	public static unnamed.ProductVariants getProductVariants(int p0, String p1, String p2, String p3, android.content.Context p4) throws IOException, org.json.JSONException { /*GEN*/ return null; }
	public static void productReadyMail(String p0, unnamed.Product p1, android.content.Context p2) throws IOException, org.json.JSONException { /*GEN*/ }
}
