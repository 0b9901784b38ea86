package print.io.beans.productvariants;

import java.util.ArrayList;

import unnamed.JsonMapper;

/**
 * One line of an order sent to the shop: how many of a variant (by SKU) and the images that
 * make each copy, in the shop API's order-item shape.
 */
public class OrderItem {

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

	/** Throws JsonParseException on text that is not an order item. */
	public static OrderItem fromJson(String json) {
		return new JsonMapper().fromJson(json, OrderItem.class);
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
		return new JsonMapper().toJson(this);
	}
}
