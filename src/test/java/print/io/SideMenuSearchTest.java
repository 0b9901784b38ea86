/*
 * Tests ActivitySideMenu's product search, country switching, catalogue caching and cart repricing
 * against the shop server from ShopFixture. Each test saves a country with openIn before building
 * the screen and calls getAllProducts to load the catalogue into the static productsAll. Results
 * are checked in the list adapter, in the saved preferences and in the server's request log. The
 * fixture clears the static catalogue state between tests.
 */
package print.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static print.io.ShopFixture.await;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import print.io.beans.cart.CartItem;
import print.io.beans.cart.ShoppingCart;
import unnamed.DialogUtil;
import unnamed.Product;
import unnamed.R;

@RunWith(RobolectricTestRunner.class)
public class SideMenuSearchTest {

	private ShopFixture shop;
	/**
	 * The same preferences hold the selected country and currency, the cached product feed and the
	 * saved cart.
	 */
	private SharedPreferences preferences;

	@Before
	public void setUp() throws Exception {
		shop = new ShopFixture();
		preferences = DialogUtil.getPreferences(ShopFixture.context());
	}

	@After
	public void tearDown() {
		shop.server.stop();
	}

	private ActivitySideMenu openIn(String country) throws Exception {
		// The country is saved before the activity is built, so the screen starts with it.
		shop.select(country);
		return Robolectric.buildActivity(ActivitySideMenu.class).setup().get();
	}

	/**
	 * Assumes every adapter item is a Product, as the search list uses.
	 */
	private static ArrayList<String> names(ListView list) {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((Product) list.getAdapter().getItem(i)).getName());
		}
		return names;
	}

	@Test
	public void searchListsProductsByAnyWordAndOpensDetails() throws Exception {
		final ActivitySideMenu menu = openIn("US");
		// Loads the catalogue before typing, since the search filters the loaded products.
		menu.getAllProducts("US");
		final ListView list = (ListView) menu.findViewById(R.id.list_view_side_menu);

		((EditText) menu.findViewById(R.id.edittext_search)).setText("ca");
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertEquals("[Phone Case, Gift Card]", names(list).toString());
		assertEquals(View.GONE, menu.findViewById(R.id.scroll_view_side_menu).getVisibility());
		assertEquals(View.VISIBLE, menu.findViewById(R.id.layout_for_listview).getVisibility());

		((EditText) menu.findViewById(R.id.edittext_search1)).setText("COA");
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals("[Coasters]", names(list).toString());
		// Clicking the result starts product details with the product as JSON, here id 75.
		list.performItemClick(null, 0, 0);
		Intent details = shadowOf(menu).getNextStartedActivity();
		assertEquals(ActivityProductDetails.class.getName(), details.getComponent().getClassName());
		assertEquals(75, new JSONObject(details.getStringExtra("product")).getInt("Id"));

		((EditText) menu.findViewById(R.id.edittext_search1)).setText("");
		assertEquals(View.VISIBLE, menu.findViewById(R.id.scroll_view_side_menu).getVisibility());
		assertEquals(View.GONE, menu.findViewById(R.id.layout_for_listview).getVisibility());
	}

	@Test
	public void countrySwitchSelectsCountryAndCurrencyAndReloads() throws Exception {
		final ActivitySideMenu menu = openIn("US");
		menu.getAllProducts("US");
		// Switching to DE, after US, changes the selected country and currency, both in memory and
		// in the saved preferences.
		menu.getAllProducts("DE");

		assertEquals("DE", menu.selectedCountry.getCode());
		assertEquals("EUR", menu.currency.getCode());
		// The preferences hold each as JSON, so the code is looked for in quotes.
		assertTrue(preferences.getString("country", "").contains("\"DE\""));
		assertTrue(preferences.getString("currency", "").contains("\"EUR\""));
		// The currency label is a space followed by the symbol.
		assertEquals(" €", ((TextView) menu.findViewById(R.id.text_view_change_currency)).getText().toString());
		final ImageView flag = (ImageView) menu.findViewById(R.id.image_view_country);
		// The flag image loads asynchronously.
		await(() -> flag.getDrawable() instanceof BitmapDrawable);
		ArrayList<String> names = new ArrayList<String>();
		for (Product product : ActivitySideMenu.productsAll) {
			names.add(product.getName() + " " + product.getStartingPrice().getFormattedValue());
		}
		// The reloaded catalogue is priced for DE, with Beach Bag at 27.59 € rather than 29.99,
		// and it leaves out the shower curtain, which is not sold there.
		assertTrue(names.contains("Beach Bag 27.59 €"));
		assertFalse(names.toString().contains("Shower Curtain"));

		// The unknown code ZZ leaves DE selected and saved. By now the log holds three catalogue
		// requests, one per getAllProducts call.
		menu.getAllProducts("ZZ");
		assertEquals("DE", menu.selectedCountry.getCode());
		assertTrue(preferences.getString("country", "").contains("\"DE\""));
		assertEquals(3, shop.count("GET products"));
	}

	@Test
	public void firstLoadFetchesAndCachesLaterLoadsReadCacheAndRefreshOnce() throws Exception {
		ActivitySideMenu menu = openIn("US");
		menu.getAllProducts("US");
		// The first load fetches once and caches the raw feed, with 8 products, under
		// products_all.
		assertEquals(1, shop.count("GET products"));
		String feed = preferences.getString("products_all", "");
		assertEquals(8, new JSONObject(feed).getJSONArray("Products").length());

		// The cache is replaced with a one-product feed and the static list is cleared, so the
		// next load must read from preferences.
		preferences.edit().putString("products_all", "{\"Products\":[{\"Id\":71,\"Name\":\"Cached Bag\"}]}").commit();
		ActivitySideMenu.productsAll = null;
		final AtomicReference<ArrayList<Product>> refreshed = new AtomicReference<ArrayList<Product>>();
		menu.setOnProductsListChangeListener(products -> refreshed.set(products));
		// The cached list is available as soon as the call returns. A single background refresh
		// then sends the 8 fresh products to the listener and writes the server feed back to the
		// cache.
		menu.getAllProducts("US");

		assertEquals(1, ActivitySideMenu.productsAll.size());
		assertEquals("Cached Bag", ActivitySideMenu.productsAll.get(0).getName());
		await(() -> refreshed.get() != null);
		assertEquals(8, refreshed.get().size());
		assertEquals(feed, preferences.getString("products_all", ""));
		assertEquals(2, shop.count("GET products"));

		// A further load makes no request; the 300 ms sleep gives a stray background fetch time to
		// show up in the log.
		ActivitySideMenu.productsAll = null;
		menu.getAllProducts("US");
		Thread.sleep(300);
		assertEquals(2, shop.count("GET products"));
	}

	@Test
	public void cartPricesFollowCountryAndCurrency() throws Exception {
		ActivitySideMenu menu = openIn("DE");
		menu.shoppingCart = new ShoppingCart();
		// The cart holds a bag and a phone case, and repricing for DE fetches the variants once
		// per product id.
		menu.shoppingCart.addItem(new CartItem(71, "Beach Bag", "", "", 1, 29.99, new ArrayList<String>(), "", "{\"Sku\":\"bag-16\"}", -2, -1, 0));
		menu.shoppingCart.addItem(new CartItem(57, "Phone Case", "", "", 2, 24.99, new ArrayList<String>(), "", "{\"Sku\":\"CASE-XL\"}", -2, -1, 0));

		assertTrue(menu.calculateNewPricesForItemsInShoppingCart());

		// The cart is read back from the "shoping_cart" key as spelled, which shows the repriced
		// cart was saved.
		ShoppingCart saved = ShoppingCart.fromJson(preferences.getString("shoping_cart", ""));
		assertNotNull(saved);
		assertEquals(27.59, saved.getItems().get(0).getPrice(), 0);
		assertEquals(-1, saved.getItems().get(1).getPrice(), 0);
		assertEquals(1, shop.count("GET products/71/variants"));
		assertEquals(1, shop.count("GET products/57/variants"));
	}
}
