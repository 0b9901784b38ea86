/*
 * Builds the shop setup for one test: it starts a StandInServer, points PIO at its URL and clears
 * the static catalogue caches and SDK settings. Tests then call select to save a country, product
 * to read catalogue entries through RestClient, and count to read the server's request log. await
 * pumps the main looper while HTTP runs on background threads. get and set reach private fields by
 * reflection.
 */
package print.io;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.concurrent.Callable;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import print.io.beans.Country;
import print.io.network.RestClient;
import server.StandInServer;
import unnamed.DialogUtil;
import unnamed.Product;

/**
 * The stand-in shop server for a test, PIO pointed at it, and the SDK's static state cleared.
 */
public class ShopFixture {

	final StandInServer server;

	ShopFixture() throws Exception {
		server = new StandInServer();
		// The URL is set first, so any catalogue request made afterwards, including by select,
		// reaches this test's server.
		PIO.setServerUrl(server.getUrl());
		PIO.setProductIdFromApp(-1);
		PIO.setCountryCode(null);
		PIO.setCoastersType(0);
		ActivitySideMenu.productsAll = null;
		ActivitySideMenu.products = null;
		ActivitySideMenu.categories = null;
		RestClient.allProductsFeedString = null;
		set(ActivitySideMenu.class, null, "productsCompareThread", null);
	}

	/** Saves the country with the code, and its currency, as the selection. */
	void select(String code) throws Exception {
		// Uses RestClient.getAllCountires, spelled as it is named. A code with no match leaves the
		// saved preferences unchanged, and commit writes them before returning.
		for (Country country : RestClient.getAllCountires(null, "en")) {
			if (country.getCode().equals(code)) {
				DialogUtil.getPreferences(context()).edit().putString("country", country.toString())
						.putString("currency", country.getCurrency().toString()).commit();
			}
		}
	}

	/** The product as the catalogue lists it for the country, in the currency. */
	Product product(int id, String country, String currency) throws Exception {
		for (Product product : RestClient.getAllProducts(country, currency, "en", null)) {
			if (product.getId() == id) {
				return product;
			}
		}
		// An id missing from that country's catalogue fails the test at once.
		throw new AssertionError("no product " + id);
	}

	/** How many of the server's requests were "METHOD path". */
	int count(String request) {
		// Counts exact "METHOD path" strings, so a request never made gives 0.
		return Collections.frequency(server.getShop().requests(), request);
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds (background threads do the HTTP). */
	static void await(Callable<Boolean> condition) throws Exception {
		await("condition", 15000, condition);
	}

	/** As await, failing with "Timed out waiting for what" after timeoutMillis. */
	public static void await(String what, long timeoutMillis, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			// Idling before each check lets main-thread callbacks posted by background threads
			// run. Between checks the loop sleeps 20 ms, and after the deadline the assertTrue
			// fails with the message.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("Timed out waiting for " + what, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static Object get(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the runtime class itself, so fields inherited from a
		// superclass are not found.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
		// For a static field, owner is null.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(owner, value);
	}
}
