/*
 * Cart of CartItem lines with a currency label. Totals are computed on demand from unit price
 * times quantity, and the whole cart round-trips through Gson JSON.
 */
package print.io.beans.cart;

import java.util.ArrayList;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

public class ShoppingCart {
	
	private String currency;
	private ArrayList<CartItem> items;
	
	public ShoppingCart() {
		this.currency = "$ ";
		this.items = new ArrayList<CartItem>();
	}
	
	public ShoppingCart(String currency, ArrayList<CartItem> items) {
		this.currency = currency;
		this.items = items;
	}
	
	/**
	 * Null, empty or unparsable input gives an empty cart with the "$ " currency.
	 */
	public static ShoppingCart fromJson(String jsonString) {
		
		ShoppingCart cart = null;
		
		if (jsonString != null && !jsonString.equals("")) {
			
			try {
				
				cart = new Gson().fromJson(jsonString, ShoppingCart.class);
			}
			catch (JsonParseException e) { cart = new ShoppingCart(); }
			
		}
		else { cart = new ShoppingCart(); }

		return cart;
	}
	
	public void addItem(CartItem item) { this.items.add(item); }
	public void addItem(CartItem item, int position) { this.items.add(position, item); }
	
	/**
	 * Quantity never drops below 1: 3 becomes 2, and 1 stays 1.
	 */
	public void decrementItem(int position) {

		int itemQuantity = this.items.get(position).getQuantity();
		CartItem item = this.items.get(position);
		
		// if quantity is 1, set to 1
		// otherwise, decrement quantity
		int quantity = itemQuantity == 1 ? 1 : itemQuantity - 1;
		
		item.setQuantity(quantity);
	}
	
	/**
	 * Example: items at 2.5 x 2 and 1.0 x 1 give "6.0 $ ".
	 */
	public String getFriendlyPrice() { return this.getTotalPrice() + " " + this.currency; }
	public ArrayList<CartItem> getItems() { return this.items; }
	
	public double getTotalPrice() {
		
		double price = 0;
		
		for (CartItem item : this.items) { price += (item.getPrice() * item.getQuantity()); }

		return price;
	}
	
	public void incrementItem(int position) {
		
		CartItem item = this.items.get(position);
		item.setQuantity(1 + item.getQuantity());
	}
	
	public void removeAllItems() { this.items.clear(); }
	
	/**
	 * Positions at or past the end are ignored; any other position goes straight to
	 * ArrayList.remove.
	 */
	public void removeItem(int position) {
		
		if (this.items.size() > position) { this.items.remove(position); }
	}
	
	public String toString() { return new Gson().toJson(this); }

}
