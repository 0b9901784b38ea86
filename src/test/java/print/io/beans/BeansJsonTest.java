/*
 * Checks that the print.io beans survive a round trip through their own JSON or toString forms,
 * and what each parser gives for malformed input. State and Currency fall back to a default,
 * ShoppingCart to an empty cart, while Country, ConvertedCurrency and PhotoBucketPhoto return
 * null. State.loadStates reads an app resource, so the class runs under Robolectric for an
 * application context.
 */
package print.io.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import print.io.beans.cart.CartItem;
import print.io.beans.cart.ShoppingCart;

@RunWith(RobolectricTestRunner.class)
public class BeansJsonTest {

	/**
	 * Fed to every parser: null, an empty string, non-JSON text and a JSON array where an object
	 * is expected.
	 */
	private static final String[] BAD = { null, "", "not json", "[1,2]" };

	@Test
	public void loadStatesReadsTheRawResource() {
		ArrayList<State> states = State.loadStates(RuntimeEnvironment.getApplication());
		// The list runs from AL first to Wyoming last at index 50.
		assertEquals(51, states.size());
		State wyoming = states.get(50);
		assertEquals("Wyoming", wyoming.getName());
		assertEquals("WY", wyoming.getCode());
		assertEquals(50, wyoming.getCount());
		assertEquals("AL", states.get(0).getCode());
		for (State state : states) {
			assertTrue(state.isAmerica());
		}
	}

	@Test
	public void customizeProductWithoutGlobalScaleKeepsItsBuildInfos() throws Exception {
		// The source JSON has no globalScale key; the copy built from toJson() must read it as 0
		// while the nested image and design build infos still carry their values.
		JSONObject json = new CustomizeProduct("{\"id\":\"ID\",\"productInfoImage\":{\"X1\":10},\"productInfoDesign\":{\"Width\":600}}").toJson();
		CustomizeProduct copy = new CustomizeProduct(json);
		assertEquals(0, copy.getGlobalScale(), 0);
		assertEquals(10, copy.getProductInfoImage().getX1());
		assertEquals(600, copy.getProductInfoDesign().getWidth());
	}

	@Test
	public void stateAndShoppingCartRoundTripAndFallBackToDefaults() throws Exception {
		// State.toString() must produce JSON that fromJsonString reads back.
		State state = State.fromJsonString(new State("Ohio", "OH", 35).toString());
		assertEquals("Ohio", state.getName());
		assertEquals("OH", state.getCode());
		assertEquals(35, state.getCount());
		// The JSON constructor reads the name, abbr and count keys.
		assertEquals("Texas", new State(new JSONObject("{\"name\":\"Texas\",\"abbr\":\"TX\",\"count\":43}")).getName());

		// Quantity 2 at price 3.5 gives the 7.0 EUR friendly price checked below.
		CartItem item = new CartItem(7, "Mug", "m.png", null, 2, 3.5, new ArrayList<>(Arrays.asList("s")), "p", "v", 1, 0, 9);
		ArrayList<CartItem> items = new ArrayList<>(Arrays.asList(item));
		ShoppingCart cart = ShoppingCart.fromJson(new ShoppingCart("EUR", items).toString());
		assertEquals(1, cart.getItems().size());
		assertEquals("Mug", cart.getItems().get(0).getProductName());
		assertEquals(Arrays.asList("s"), cart.getItems().get(0).getCustomizeProductStringArray());
		assertEquals("7.0 EUR", cart.getFriendlyPrice());

		for (String bad : BAD) {
			// A bad input gives the default State with code AL and an empty cart whose price
			// string is "0.0 $ ", trailing space included.
			assertEquals("AL", State.fromJsonString(bad).getCode());
			assertEquals(0, ShoppingCart.fromJson(bad).getItems().size());
			assertEquals("0.0 $ ", ShoppingCart.fromJson(bad).getFriendlyPrice());
		}
	}

	@Test
	public void countryCurrencyAndPhotosRoundTripAndFallBack() throws Exception {
		// The no-argument Country is the US default: code us, inch measurement, supported, with a
		// dollar currency.
		Country country = Country.fromJsonString(new Country().toString());
		assertEquals("us", country.getCode());
		assertEquals("INCH", country.getMeasurementCode());
		assertTrue(country.isSupported());
		// The Object cast selects the Object overload of format rather than the String one used
		// further down.
		assertEquals("$12.5", country.getCurrency().format((Object) 12.5));

		// The pattern's {1} is replaced by the amount, so "3" becomes "3 €".
		Currency euro = Currency.fromJsonString(new Currency("Euro", "EUR", "{1} €").toString());
		assertEquals("EUR", euro.getCode());
		assertEquals("3 €", euro.format("3"));

		// Key spelling is mixed as the class expects: CurrencyCode, FormattedPrice and Price
		// capitalised, currencyDigits not.
		ConvertedCurrency price = ConvertedCurrency.fromJsonString(new ConvertedCurrency(new JSONObject(
				"{\"CurrencyCode\":\"GBP\",\"FormattedPrice\":\"£4.00\",\"currencyDigits\":2,\"Price\":4}")).toString());
		assertEquals("GBP", price.getCurrencyCode());
		assertEquals("£4.00", price.getFormattedPrice());
		assertEquals(2, price.getCurrencyDigits());
		assertEquals(4.0, price.getPrice(), 0);

		PhotoBucketPhoto photo = new PhotoBucketPhoto("p1", "t.jpg", "f.jpg");
		photo.setIndexOfPhoto(3);
		// Serialised with Gson directly; fromJson must restore the index set after construction as
		// well as the constructor fields.
		PhotoBucketPhoto back = PhotoBucketPhoto.fromJson(new Gson().toJson(photo));
		assertEquals("p1", back.getId());
		assertEquals("f.jpg", back.getFileUrl());
		assertEquals(3, back.getIndexOfPhoto());

		for (String bad : BAD) {
			assertNull(Country.fromJsonString(bad));
			// Currency falls back to USD while the other three return null.
			assertEquals("USD", Currency.fromJsonString(bad).getCode());
			assertNull(ConvertedCurrency.fromJsonString(bad));
			assertNull(PhotoBucketPhoto.fromJson(bad));
		}
	}
}
