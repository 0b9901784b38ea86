package print.io.beans.productvariants;

import java.util.ArrayList;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * One line of an order sent to the shop: how many of a variant (by SKU) and the images that
 * make each copy. Its JSON has the shop API's shape: capitalised keys, as in the shop's answers
 * ("Quantity", "Sku", "ItemId", "Images", and each image's fields named the same way: "Index", "Url"...).
 */
public class OrderItem {

	private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();

	private int quantity;
	private String sku;
	/** The shop's id of this item; -1 while the order has not been placed. */
	private int itemId;
	private ArrayList<Image> images;

	public OrderItem(int quantity, String sku, int itemId, ArrayList<Image> images) {
		this.quantity = quantity;
		this.sku = sku;
		this.itemId = itemId;
		this.images = images;
	}

	/** Throws Gson's JsonSyntaxException on text that is not an order item. */
	public static OrderItem fromJson(String json) {
		return GSON.fromJson(json, OrderItem.class);
	}

	public int getQuantity() {
		return quantity;
	}

	public String getSku() {
		return sku;
	}

	public ArrayList<Image> getImages() {
		return images;
	}

	public String toString() {
		return GSON.toJson(this);
	}
}
