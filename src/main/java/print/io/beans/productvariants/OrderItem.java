/*
 * Holds one order line exactly as given, with no checks on quantity or nulls. The image list is
 * kept by reference and not copied, so later edits to that list show through getImages.
 */
package print.io.beans.productvariants;

import java.util.ArrayList;

/**
 * One line of an order sent to the shop: how many of a variant (by SKU) and the images that
 * make each copy.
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

	public int getQuantity() {
		return quantity;
	}

	public String getSku() {
		return sku;
	}

	public ArrayList<Image> getImages() {
		return images;
	}
}
