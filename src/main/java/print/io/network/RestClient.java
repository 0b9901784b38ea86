/*
 * Sends HTTP requests with HttpURLConnection and turns the shop's JSON answers into beans. Shop
 * calls build their address from the server URL, "/api/" and a path, then add encoded query pairs.
 * They go through request, which blocks and throws on a non-2xx status, so on Android they must
 * run off the main thread. Photo-service calls use asyncGet instead, which runs on its own thread
 * and posts the raw body back to the main thread.
 */
package print.io.network;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import ch.boye.httpclientandroidlib.client.ClientProtocolException;

import print.io.PIO;
import print.io.beans.ConvertedCurrency;
import print.io.beans.Country;
import print.io.beans.productvariants.FileResult;
import print.io.beans.productvariants.ProductBuildInfoResponse;
import print.io.beans.productvariants.ShipPriceEstimate;

import unnamed.Product;
import unnamed.ProductVariants;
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
	public static String request(String method, String url, String contentType, byte[] body) throws IOException {
		// open writes any body before getResponseCode, because the request body must be sent
		// before the status can be read.
		HttpURLConnection connection = open(method, url, contentType, body);
		try {
			int status = connection.getResponseCode();
			// Checked before reading, so an error page is never returned as a result; 201 or 204
			// pass, while 404 or 500 throw.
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
		if (body != null) {
			// Output must be enabled before getOutputStream; a null body, as in every GET here,
			// leaves it off and sends no Content-Type.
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
		// getErrorStream may return null when the server sent no error body, and that case reads
		// as empty text.
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			// Decodes the collected bytes all at once, so a multi-byte character split across two
			// 8192-byte reads still decodes whole.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	/**
	 * The url with the name/value pairs appended as query parameters; a pair whose value is null
	 * is left out.
	 */
	static String withQuery(String url, String... params) {
		// Params alternate name and value, so their count must be even; an odd count reads past
		// the end and throws. Example: "s/api/countries" with languageCode and "en" gives
		// "s/api/countries?languageCode=en", and with a null value the url comes back unchanged.
		StringBuilder builder = new StringBuilder(url);
		// If the url already has a query, the first new pair joins it with '&' instead of starting
		// a query with '?'.
		char separator = url.indexOf('?') < 0 ? '?' : '&';
		for (int i = 0; i < params.length; i += 2) {
			if (params[i + 1] != null) {
				builder.append(separator).append(encode(params[i])).append('=').append(encode(params[i + 1]));
				separator = '&';
			}
		}
		return builder.toString();
	}

	/** The bundle's keys and values as name/value pairs. */
	private static String[] pairs(Bundle params) {
		// String.valueOf turns a null bundle value into the text "null", so unlike a null value in
		// withQuery's pairs, it is still sent.
		ArrayList<String> pairs = new ArrayList<String>();
		if (params != null) {
			for (String key : params.keySet()) {
				pairs.add(key);
				pairs.add(String.valueOf(params.get(key)));
			}
		}
		return pairs.toArray(new String[pairs.size()]);
	}

	public static String encode(String value) {
		try {
			// URLEncoder writes a space as '+', which suits query strings; path segments need that
			// '+' turned into %20, as Dropbox does.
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
		// Bound to the main looper and not to the calling thread, so asyncGet may be called from
		// any thread and the callback can still touch views.
		final Handler mainThread = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				boolean networkSuccess;
				String result;
				try {
					HttpURLConnection connection = open("GET", withQuery(url, pairs(params)), null, null);
					try {
						int status = connection.getResponseCode();
						// Below 400 the normal body is read; 4xx and 5xx bodies come from the
						// error stream, so the callback still gets them with success true.
						result = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
					} finally {
						connection.disconnect();
					}
					networkSuccess = true;
				} catch (IOException e) {
					e.printStackTrace();
					// Only a failure to connect or read ends up here, giving the callback false
					// and a null body.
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

	/** GETs the shop API path (under PIO's server address) with the given name/value pairs. */
	private static String get(String path, String... params) throws IOException {
		return request("GET", withQuery(api(path), params), null, null);
	}

	private static String api(String path) {
		return PIO.getServerUrl() + "/api/" + path;
	}

	public static ArrayList<Country> getAllCountires(Context context, String language) throws IOException, JSONException {
		JSONArray array = new JSONObject(get("countries", "languageCode", language)).getJSONArray("Countries");
		ArrayList<Country> countries = new ArrayList<Country>();
		for (int i = 0; i < array.length(); i++) {
			countries.add(new Country(array.getJSONObject(i)));
		}
		return countries;
	}

	/**
	 * The products sold in the country, priced in the currency. The feed's text is kept in
	 * allProductsFeedString.
	 */
	public static ArrayList<Product> getAllProducts(String countryCode, String currencyCode, String language, Context context)
			throws IOException, JSONException {
		String feed = get("products", "countryCode", countryCode, "currencyCode", currencyCode, "languageCode", language);
		JSONArray array = new JSONObject(feed).getJSONArray("Products");
		ArrayList<Product> products = new ArrayList<Product>();
		for (int i = 0; i < array.length(); i++) {
			products.add(new Product(array.getJSONObject(i)));
		}
		// Set only after every product has parsed, so a failed call leaves the previous feed text
		// in place.
		allProductsFeedString = feed;
		return products;
	}

	public static ProductVariants getProductVariants(int productId, String countryCode, String currencyCode, String language,
			Context context) throws IOException, JSONException {
		return new ProductVariants(new JSONObject(get("products/" + productId + "/variants", "countryCode", countryCode,
				"currencyCode", currencyCode, "languageCode", language)));
	}

	public static ProductBuildInfoResponse getProductBuildInfo(String sku, Context context, String language)
			throws IOException, JSONException {
		return new ProductBuildInfoResponse(new JSONObject(get("build-info", "sku", sku, "languageCode", language)));
	}

	public static ShipPriceEstimate getShipPriceEstimate(int productId, String countryCode, String currencyCode, String language,
			Context context) throws IOException, JSONException {
		return new ShipPriceEstimate(new JSONObject(get("products/" + productId + "/shipping", "countryCode", countryCode,
				"currencyCode", currencyCode, "languageCode", language)));
	}

	/**
	 * The price (a decimal number in text, formatted in the device's locale) converted from one
	 * currency to the other.
	 */
	public static ConvertedCurrency convertCurrency(String fromCurrencyCode, String toCurrencyCode, String price, Context context)
			throws IOException, JSONException {
		// A comma is turned into a point so that a locale's decimal comma reads as a decimal:
		// "12,50" is sent as amount=12.50.
		return new ConvertedCurrency(new JSONObject(get("currency/convert", "from", fromCurrencyCode, "to", toCurrencyCode,
				"amount", price.replace(',', '.'))));
	}

	/** Asks the shop to mail the address when the (coming soon) product can be ordered. */
	public static void productReadyMail(String email, Product product, Context context) throws IOException, JSONException {
		// The answer body is ignored; only a non-2xx status, thrown as ClientProtocolException,
		// signals failure.
		request("POST", api("products/" + product.getId() + "/ready-mail"), "application/x-www-form-urlencoded",
				("email=" + encode(email)).getBytes("UTF-8"));
	}

	/** Uploads the file's bytes; the answer lists the stored file and its URL. */
	public static FileResult uploadImage(String filePath, Context context) throws IOException, JSONException {
		File file = new File(filePath);
		// The whole file is held in memory, in an array sized from its length; the int cast limits
		// this to files under 2 GB.
		byte[] body = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(body);
		} finally {
			in.close();
		}
		// The bytes go as an octet-stream body, with the file's own name passed as the name query
		// parameter.
		return new FileResult(new JSONObject(request("POST", withQuery(api("files"), "name", file.getName()),
				"application/octet-stream", body)));
	}
}
