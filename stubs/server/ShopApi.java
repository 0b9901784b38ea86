/*
 * Stand-in for the shop's REST API (part of StandInServer): the calls of
 * print.io.network.RestClient. Every answer is computed from data/shop/catalogue.json (countries,
 * currencies, products with their variants, layouts and shipping; prices in the rates' base
 * currency) and data/shop/rates.json. Relative image paths of the data are answered as URLs of
 * this server, which serves data/shop's files and the uploaded files.
 */
package server;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers the shop's JSON calls under /api/ and serves catalogue images and uploaded files under
 * /shop-files/, with catalogue.json and the "Rates" object of rates.json read once in the
 * constructor and uploads written to a temporary directory. register installs both handlers, and
 * the /api/ handler passes each request's method and path to answer, which picks a call by pattern
 * and checks its parameters through the lookup methods. A lookup that fails throws Failure, which
 * the handler sends with its status and an "Error" message, while any other exception becomes a
 * 500. Prices are catalogue amounts multiplied by the currency's rate and rounded half-up to two
 * decimals, so a base amount of 10 at a rate of 0.9 gives 9.00; convert first divides by the
 * source currency's rate. Relative image paths become URLs under this server's address, and every
 * answered request and product-ready mail is kept in a synchronized list that requests and
 * readyMails return as copies.
 */
public class ShopApi {

	private static final String API = "/api/";
	private static final String FILES = "/shop-files/";

	private final StandInServer server;
	private final File root = new File(StandInServer.DATA, "shop");
	private final File uploads;
	private final JSONObject catalogue;
	private final JSONObject rates;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> readyMails = Collections.synchronizedList(new ArrayList<String>());

	/** An answer other than 200: its status and message. */
	private static class Failure extends Exception {
		final int status;

		Failure(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	ShopApi(StandInServer server) throws IOException {
		this.server = server;
		try {
			catalogue = new JSONObject(read(new File(root, "catalogue.json")));
			rates = new JSONObject(read(new File(root, "rates.json"))).getJSONObject("Rates");
		} catch (JSONException e) {
			throw new IOException(e);
		}
		uploads = Files.createTempDirectory("shop-uploads").toFile();
		uploads.deleteOnExit();
	}

	void register(HttpServer http) {
		http.createContext(API, exchange -> {
			try {
				byte[] body = StandInServer.readBody(exchange);
				Map<String, String> params = StandInServer.params(exchange, body);
				String path = exchange.getRequestURI().getPath().substring(API.length());
				requests.add(exchange.getRequestMethod() + " " + path);
				StandInServer.sendJson(exchange, 200, answer(exchange.getRequestMethod(), path, params, body).toString());
			} catch (Failure e) {
				StandInServer.sendJson(exchange, e.status, "{\"Error\":" + JSONObject.quote(e.getMessage()) + "}");
			} catch (Exception e) {
				StandInServer.sendJson(exchange, 500, "{\"Error\":" + JSONObject.quote(String.valueOf(e)) + "}");
			} finally {
				exchange.close();
			}
		});
		http.createContext(FILES, exchange -> {
			try {
				String name = exchange.getRequestURI().getPath().substring(FILES.length());
				File file = name.startsWith("uploads/") ? new File(uploads, name.substring(8)) : new File(root, name);
				if (!file.isFile()) {
					StandInServer.send(exchange, 404, "text/plain", new byte[0]);
				} else {
					StandInServer.send(exchange, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(file.toPath()));
				}
			} finally {
				exchange.close();
			}
		});
	}

	/** The requests answered so far, each "METHOD path" with the path after /api/. */
	public List<String> requests() {
		return new ArrayList<String>(requests);
	}

	/** The addresses product-ready mails were asked for, each "productId email". */
	public List<String> readyMails() {
		return new ArrayList<String>(readyMails);
	}

	private JSONObject answer(String method, String path, Map<String, String> params, byte[] body) throws Exception {
		String[] parts = path.split("/");
		if (method.equals("GET") && path.equals("countries")) {
			return countries();
		} else if (method.equals("GET") && path.equals("products")) {
			return products(country(params), currency(params));
		} else if (method.equals("GET") && parts.length == 3 && parts[0].equals("products") && parts[2].equals("variants")) {
			return variants(sold(parts[1], country(params)), currency(params));
		} else if (method.equals("GET") && parts.length == 3 && parts[0].equals("products") && parts[2].equals("shipping")) {
			return shipping(sold(parts[1], country(params)), country(params), currency(params));
		} else if (method.equals("POST") && parts.length == 3 && parts[0].equals("products") && parts[2].equals("ready-mail")) {
			return readyMail(product(parts[1]), required(params, "email"));
		} else if (method.equals("GET") && path.equals("build-info")) {
			return buildInfo(required(params, "sku"));
		} else if (method.equals("GET") && path.equals("currency/convert")) {
			return convert(params);
		} else if (method.equals("POST") && path.equals("files")) {
			return upload(required(params, "name"), body);
		}
		throw new Failure(404, "No such call: " + method + " " + path);
	}

	// ---- the calls ----

	private JSONObject countries() throws JSONException {
		JSONArray countries = new JSONArray();
		JSONArray data = catalogue.getJSONArray("Countries");
		for (int i = 0; i < data.length(); i++) {
			JSONObject country = data.getJSONObject(i);
			String currencyCode = country.getString("Currency");
			JSONObject currency = catalogue.getJSONObject("Currencies").getJSONObject(currencyCode);
			countries.put(new JSONObject()
					.put("Name", country.getString("Name"))
					.put("Code", country.getString("Code"))
					.put("IsSupported", true)
					.put("MeasurementCode", country.getString("MeasurementCode"))
					.put("FlagUrl", url(country.getString("Flag")))
					.put("DefaultCurrency", new JSONObject()
							.put("Name", currency.getString("Name"))
							.put("Code", currencyCode)
							.put("Format", currency.getString("Format"))));
		}
		return new JSONObject().put("Countries", countries);
	}

	/** The products sold in the country, priced in the currency. */
	private JSONObject products(String countryCode, String currencyCode) throws JSONException {
		JSONArray products = new JSONArray();
		JSONArray data = catalogue.getJSONArray("Products");
		for (int i = 0; i < data.length(); i++) {
			JSONObject product = data.getJSONObject(i);
			if (!soldIn(product, countryCode)) {
				continue;
			}
			double startingPrice = Double.MAX_VALUE;
			JSONArray variants = product.getJSONArray("Variants");
			for (int j = 0; j < variants.length(); j++) {
				startingPrice = Math.min(startingPrice, variants.getJSONObject(j).getDouble("Price"));
			}
			JSONArray images = new JSONArray();
			JSONArray imageData = product.getJSONArray("Images");
			for (int j = 0; j < imageData.length(); j++) {
				JSONObject image = imageData.getJSONObject(j);
				images.put(new JSONObject().put("Url", url(image.getString("Url"))).put("Tags", image.getJSONArray("Tags")));
			}
			products.put(new JSONObject()
					.put("Id", product.getInt("Id"))
					.put("Name", product.getString("Name"))
					.put("IsComingSoon", product.optBoolean("IsComingSoon"))
					.put("StartingPrice", amount(startingPrice, currencyCode))
					.put("RetailPrice", amount(product.getDouble("RetailPrice"), currencyCode))
					.put("Categories", new JSONArray().put(product.getJSONObject("Category")))
					.put("Sections", product.getJSONArray("Sections"))
					.put("Images", images));
		}
		return new JSONObject().put("Products", products);
	}

	private JSONObject variants(JSONObject product, String currencyCode) throws JSONException {
		JSONArray variants = new JSONArray();
		JSONArray data = product.getJSONArray("Variants");
		for (int i = 0; i < data.length(); i++) {
			JSONObject variant = data.getJSONObject(i);
			variants.put(new JSONObject()
					.put("Sku", variant.getString("Sku"))
					.put("MaxImages", variant.getInt("MaxImages"))
					.put("Price", price(variant.getDouble("Price"), currencyCode)));
		}
		return new JSONObject().put("ProductId", product.getInt("Id")).put("Variants", variants).put("Options", product.getJSONArray("Options"));
	}

	/** Days on the way to the country and the cheapest of the product's shipping prices. */
	private JSONObject shipping(JSONObject product, String countryCode, String currencyCode) throws Exception {
		JSONObject shipping = product.getJSONObject("Shipping");
		JSONObject days = shipping.getJSONObject("Days");
		if (!days.has(countryCode)) {
			throw new Failure(404, product.getString("Name") + " does not ship to " + countryCode);
		}
		double minPrice = Double.MAX_VALUE;
		JSONArray prices = shipping.getJSONArray("Prices");
		for (int i = 0; i < prices.length(); i++) {
			minPrice = Math.min(minPrice, prices.getDouble(i));
		}
		return new JSONObject().put("EstShipDays", days.getInt(countryCode)).put("MinPrice", price(minPrice, currencyCode));
	}

	/** The layout options of the variant with the sku, image paths as URLs. */
	private JSONObject buildInfo(String sku) throws Exception {
		JSONArray data = catalogue.getJSONArray("Products");
		for (int i = 0; i < data.length(); i++) {
			JSONArray variants = data.getJSONObject(i).getJSONArray("Variants");
			for (int j = 0; j < variants.length(); j++) {
				JSONObject variant = variants.getJSONObject(j);
				if (variant.getString("Sku").equalsIgnoreCase(sku)) {
					JSONArray options = new JSONArray(variant.getJSONArray("Layouts").toString());
					urls(options);
					return new JSONObject().put("Sku", variant.getString("Sku")).put("Options", options);
				}
			}
		}
		throw new Failure(404, "No variant " + sku);
	}

	private JSONObject convert(Map<String, String> params) throws Exception {
		String from = known(required(params, "from"));
		String to = known(required(params, "to"));
		double amount;
		try {
			amount = Double.parseDouble(required(params, "amount"));
		} catch (NumberFormatException e) {
			throw new Failure(400, "Not an amount: " + params.get("amount"));
		}
		return price(amount / rates.getDouble(from), to);
	}

	private JSONObject readyMail(JSONObject product, String email) throws Exception {
		if (!email.contains("@")) {
			throw new Failure(400, "Not an address: " + email);
		}
		readyMails.add(product.getInt("Id") + " " + email);
		return new JSONObject().put("ProductId", product.getInt("Id")).put("Email", email);
	}

	/** Stores the body as a new file and answers its URL. */
	private JSONObject upload(String name, byte[] body) throws Exception {
		if (body.length == 0) {
			throw new Failure(400, "Empty file");
		}
		String stored = UUID.randomUUID() + "-" + name.replaceAll("[^A-Za-z0-9._-]", "_");
		Files.write(new File(uploads, stored).toPath(), body);
		String url = server.getUrl() + FILES + "uploads/" + stored;
		return new JSONObject().put("Files", new JSONArray().put(new JSONObject().put("Index", 0).put("Url", url).put("ThumbnailUrl", url)));
	}

	// ---- prices: catalogue amounts are in the rates' base currency ----

	/** A price in ConvertedCurrency's form. */
	private JSONObject price(double baseAmount, String currencyCode) throws JSONException {
		BigDecimal value = inCurrency(baseAmount, currencyCode);
		JSONObject currency = catalogue.getJSONObject("Currencies").getJSONObject(currencyCode);
		return new JSONObject()
				.put("CurrencyCode", currencyCode)
				.put("CurrencyFormat", currency.getString("Format"))
				.put("FormattedPrice", currency.getString("Format").replace("{1}", value.toPlainString()))
				.put("currencyDigits", 2)
				.put("Price", value.doubleValue());
	}

	/** A price in Product's form (value and formatted value). */
	private JSONObject amount(double baseAmount, String currencyCode) throws JSONException {
		JSONObject price = price(baseAmount, currencyCode);
		return new JSONObject().put("Value", price.getDouble("Price")).put("FormattedValue", price.getString("FormattedPrice"));
	}

	private BigDecimal inCurrency(double baseAmount, String currencyCode) throws JSONException {
		return BigDecimal.valueOf(baseAmount * rates.getDouble(currencyCode)).setScale(2, RoundingMode.HALF_UP);
	}

	// ---- lookups ----

	private JSONObject product(String id) throws Exception {
		JSONArray data = catalogue.getJSONArray("Products");
		for (int i = 0; i < data.length(); i++) {
			if (String.valueOf(data.getJSONObject(i).getInt("Id")).equals(id)) {
				return data.getJSONObject(i);
			}
		}
		throw new Failure(404, "No product " + id);
	}

	private JSONObject sold(String id, String countryCode) throws Exception {
		JSONObject product = product(id);
		if (!soldIn(product, countryCode)) {
			throw new Failure(404, product.getString("Name") + " is not sold in " + countryCode);
		}
		return product;
	}

	private static boolean soldIn(JSONObject product, String countryCode) throws JSONException {
		JSONArray countries = product.getJSONArray("Countries");
		for (int i = 0; i < countries.length(); i++) {
			if (countries.getString(i).equals(countryCode)) {
				return true;
			}
		}
		return false;
	}

	private String country(Map<String, String> params) throws Exception {
		String code = required(params, "countryCode").toUpperCase(Locale.ROOT);
		JSONArray countries = catalogue.getJSONArray("Countries");
		for (int i = 0; i < countries.length(); i++) {
			if (countries.getJSONObject(i).getString("Code").equals(code)) {
				return code;
			}
		}
		throw new Failure(400, "Unknown country " + code);
	}

	private String currency(Map<String, String> params) throws Exception {
		return known(required(params, "currencyCode"));
	}

	private String known(String currencyCode) throws Exception {
		String code = currencyCode.toUpperCase(Locale.ROOT);
		if (!rates.has(code) || !catalogue.getJSONObject("Currencies").has(code)) {
			throw new Failure(400, "Unknown currency " + currencyCode);
		}
		return code;
	}

	private static String required(Map<String, String> params, String name) throws Failure {
		String value = params.get(name);
		if (value == null || value.isEmpty()) {
			throw new Failure(400, "Missing " + name);
		}
		return value;
	}

	// ---- URLs and files ----

	private String url(String path) {
		return path.startsWith("http") ? path : server.getUrl() + FILES + path;
	}

	/** Turns the relative paths under keys ending in "Url" into URLs, all through the tree. */
	private void urls(Object node) throws JSONException {
		if (node instanceof JSONArray) {
			JSONArray array = (JSONArray) node;
			for (int i = 0; i < array.length(); i++) {
				urls(array.get(i));
			}
		} else if (node instanceof JSONObject) {
			JSONObject object = (JSONObject) node;
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				Object value = object.get(key);
				if (key.endsWith("Url") && value instanceof String) {
					object.put(key, url((String) value));
				} else {
					urls(value);
				}
			}
		}
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
