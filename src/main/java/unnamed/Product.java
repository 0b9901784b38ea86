/*
 * Builds a read-only product from one catalogue JSON object. Scalars, prices, categories,
 * description sections and images are read eagerly into final fields. The object itself is kept so
 * toString can return it. The array helper turns any missing list into an empty one, so every
 * array getter returns an array, possibly of length 0.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A catalogue product as the shop lists it for one country and currency. It keeps the JSON it
 * was read from: toString gives that text back, so the product travels in intent extras and
 * in the cached feed.
 */
public class Product {

	private final JSONObject json;
	private final int id;
	private final String name;
	private final boolean comingSoon;
	private final Price startingPrice;
	private final Price retailPrice;
	private final ProductCategory[] categories;
	private final Section[] sections;
	private final Tags[] tags;

	public Product(JSONObject json) {
		this.json = json;
		// The opt getters never throw on a missing key: a missing Id gives 0, a missing Name gives
		// "", and a missing IsComingSoon gives false.
		id = json.optInt("Id");
		name = json.optString("Name");
		comingSoon = json.optBoolean("IsComingSoon");
		// A missing price object reaches Price as null, and Price turns that into 0 and "".
		startingPrice = new Price(json.optJSONObject("StartingPrice"));
		retailPrice = new Price(json.optJSONObject("RetailPrice"));

		// The array helper replaces a missing Categories list with an empty array, so categories
		// gets length 0.
		JSONArray array = array(json, "Categories");
		categories = new ProductCategory[array.length()];
		for (int i = 0; i < categories.length; i++) {
			JSONObject category = array.optJSONObject(i);
			categories[i] = new ProductCategory(category.optInt("Id"), category.optString("Name"));
		}

		array = array(json, "Sections");
		sections = new Section[array.length()];
		for (int i = 0; i < sections.length; i++) {
			sections[i] = new Section(array.optJSONObject(i));
		}

		// One Tags per product image: the image's URL and its tags ("AppDetails" marks the
		// images of the details screen).
		array = array(json, "Images");
		tags = new Tags[array.length()];
		for (int i = 0; i < tags.length; i++) {
			JSONObject image = array.optJSONObject(i);
			// An image without Tags gets an empty String array, so callers can loop over getValues
			// without a null check.
			tags[i] = new Tags(image.optString("Url"), strings(array(image, "Tags")));
		}
	}

	/**
	 * Returns a new empty JSONArray when the key is missing or not an array.
	 */
	private static JSONArray array(JSONObject json, String key) {
		JSONArray array = json.optJSONArray(key);
		return array == null ? new JSONArray() : array;
	}

	/**
	 * optString(i) converts non-string items to text, and a null item becomes "".
	 */
	private static String[] strings(JSONArray array) {
		String[] values = new String[array.length()];
		for (int i = 0; i < values.length; i++) {
			values[i] = array.optString(i);
		}
		return values;
	}

	public int getId() { return id; }
	public String getName() { return name; }
	public boolean isComingSoon() { return comingSoon; }
	public Price getStartingPrice() { return startingPrice; }
	public Price getRetailPrice() { return retailPrice; }
	public ProductCategory[] getCategories() { return categories; }
	public Section[] getSections() { return sections; }
	public Tags[] getTags() { return tags; }

	/**
	 * The JSON form the constructor reads.
	 */
	@Override
	public String toString() {
		// Serialises the original object, so passing the text back to the constructor builds an
		// equivalent product.
		return json.toString();
	}

	/**
	 * An inner, non-static class, so each instance holds a reference to the Product that built it.
	 */
	public class ProductCategory {
		private final int id;
		private final String name;

		public ProductCategory(int id, String name) {
			this.id = id;
			this.name = name;
		}

		public int getId() { return id; }
		public String getName() { return name; }
	}

	/**
	 * A part of the description: "Text" (a paragraph in values[0]) or "List" (one detail row
	 * per value, under the key).
	 */
	public static class Section {
		private final String key;
		private final String type;
		private final String[] values;

		Section(JSONObject json) {
			// Stays null when Key is absent, while a missing Type becomes "".
			key = json.optString("Key", null);
			type = json.optString("Type");
			values = strings(array(json, "Values"));
		}

		public String getKey() { return key; }
		public String getType() { return type; }
		public String[] getValues() { return values; }
	}

	/**
	 * The tags of one product image.
	 */
	public static class Tags {
		private final String imageUrl;
		private final String[] values;

		Tags(String imageUrl, String[] values) {
			this.imageUrl = imageUrl;
			this.values = values;
		}

		public String[] getValues() { return values; }

		/**
		 * Package-private; the adapters in this package read it to pick the images they show.
		 */
		String getImageUrl() { return imageUrl; }
	}

	/**
	 * A price in the listed currency: the amount and its formatted text.
	 */
	public static class Price {
		private final double value;
		private final String formattedValue;

		Price(JSONObject json) {
			// When Value is absent from a present object, optDouble returns NaN, not 0. Only a
			// null object gives 0 and "".
			value = json == null ? 0 : json.optDouble("Value");
			formattedValue = json == null ? "" : json.optString("FormattedValue");
		}

		public double getValue() { return value; }
		public String getFormattedValue() { return formattedValue; }
	}
}
