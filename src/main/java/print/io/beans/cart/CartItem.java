/*
 * Parcelable cart line for one product: id, name, front and back images, quantity, unit price,
 * customization strings, variant and color choices, selected photos and product type. The private
 * Parcel constructor and writeToParcel must keep the same order. Each of the three string lists is
 * sent as a count followed by that many strings. The public constructor leaves both selected-photo
 * lists null, so they have to be set through their setters before the item is parceled.
 */
package print.io.beans.cart;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.google.gson.Gson;

public class CartItem implements Parcelable {
	
	/**
	 * Both methods hand off directly to the Parcel constructor and to array allocation.
	 */
	public static final Parcelable.Creator<CartItem> CREATOR = new Creator<CartItem>() {
		@Override
		public CartItem createFromParcel(Parcel p) { return new CartItem(p); }
		@Override
		public CartItem[] newArray(int size) { return new CartItem[size]; }
	};
	
	private ArrayList<String> customizeProductStringArray;
	private double price;
	private int productId;
	private String productImage, productImageBack;
	private String productName;
	private int quantity;
	private String productString;
	private String productVariantString;
	private ArrayList<String> selectedPhotosNames;
	private ArrayList<String> selectedPhotosJson;
	/**
	 * Both constructors replace these initial values.
	 */
	private int selectedColor = -2;
	private int selectedColorType = -1;
	private int productType;
	
	/**
	 * The lists are stored by reference, so later changes the caller makes to them show through
	 * here.
	 */
	public CartItem(int productId, String productName, String productImage, String productImageBack, int quantity, double price, ArrayList<String> customizeProductStringArray, String productString, String variantString, int selectedColor, int selectedColorType, int productType) {
		
		this.productId = productId;
		this.productName = productName;
		this.productImage = productImage;
		this.productImageBack = productImageBack;
		this.quantity = quantity;
		this.price = price;
		this.customizeProductStringArray = customizeProductStringArray;
		this.productString = productString;
		this.productVariantString = variantString;
		this.selectedColor = selectedColor;
		this.selectedColorType = selectedColorType;
		this.productType = productType;
	}
	
	private CartItem(Parcel p) {
		this.productId = p.readInt();
		this.productName = p.readString();
		this.productImage = p.readString();
		this.productImageBack = p.readString();
		this.quantity = p.readInt();
		this.price = p.readDouble();
		
		// The count written before each list says how many strings follow. A list read back with a
		// count of 0 is empty, not null.
		int nSubphotos = p.readInt();
		this.customizeProductStringArray = new ArrayList<String>();
		
		for (int i=0;i<nSubphotos;++i) {
			this.customizeProductStringArray.add(p.readString());
		}
		
		this.productString = p.readString();
		this.productVariantString = p.readString();
		this.selectedColor = p.readInt();
		this.selectedColorType = p.readInt();

		
		int nSelectedPhotos = p.readInt();
		this.selectedPhotosNames = new ArrayList<String>();
		for (int i=0;i<nSelectedPhotos;++i) {
			this.selectedPhotosNames.add(p.readString());
		}
		
		int nSelectedPhotosJson = p.readInt();
		this.selectedPhotosJson = new ArrayList<String>();
		for (int i=0;i<nSelectedPhotosJson;++i) {
			this.selectedPhotosJson.add(p.readString());
		}
		
		// Product type comes last, matching the final write.
		this.productType = p.readInt();
	}
	
	public int describeContents() {
		
		return 0;
	}
	
	/**
	 * Returns the same CREATOR instance as the static field.
	 */
	public static Parcelable.Creator<CartItem> getCreator() {
		
		return CartItem.CREATOR;
	}
	
	public ArrayList<String> getCustomizeProductStringArray() { return this.customizeProductStringArray; }
	public double getPrice() { return this.price; }
	public int getProductId() { return this.productId; }
	public String getProductImage() { return this.productImage; }
	public String getProductImageBack() { return this.productImageBack; }
	public String getProductName() { return this.productName; }
	public String getProductString() { return this.productString; }
	public int getProductType() { return this.productType; }
	public String getProductVariantString() { return this.productVariantString; }
	public int getQuantity() { return this.quantity; }
	public int getSelectedColor() { return this.selectedColor; }
	public int getSelectedColorType() { return this.selectedColorType; }
	public ArrayList<String> getSelectedPhotosJson() { return this.selectedPhotosJson; }
	public ArrayList<String> getSelectedPhotosNames() { return this.selectedPhotosNames; }
	
	/**
	 * Has no upper bound; ShoppingCart.incrementItem does the same through setQuantity.
	 */
	public void incrementQuantity() { this.quantity++; }
	
	public void setCustomizeProductStringArray(ArrayList<String> customizeProductStringArray) { this.customizeProductStringArray = customizeProductStringArray; }
	public void setPrice(double price) { this.price = price; }
	public void setProductId(int productId) { this.productId = productId; }
	public void setProductString(String productString) { this.productString = productString; }
	public void setProductType(int productType) { this.productType = productType; }
	public void setProductVariantString(String variantString) { this.productVariantString = variantString; }
	public void setQuantity(int quantity) { this.quantity = quantity; }
	public void setSelectedColor(int selectedColor) { this.selectedColor = selectedColor; }
	public void setSelectedColorType(int selectedColorType) { this.selectedColorType = selectedColorType; }
	public void setSelectedPhotosJson(ArrayList<String> selectedPhotosJson) { this.selectedPhotosJson = selectedPhotosJson; }
	public void setSelectedPhotosNames(ArrayList<String> selectedPhotosNames) { this.selectedPhotosNames = selectedPhotosNames; }
	
	/**
	 * Produces Gson JSON of all fields, including the string lists.
	 */
	public String toString() { return new Gson().toJson(this); }
	
	/**
	 * The order here is the contract with CartItem(Parcel). Every list field must be non-null,
	 * because size() is called on each one.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.productId);
		dest.writeString(this.productName);
		dest.writeString(this.productImage);
		dest.writeString(this.productImageBack);
		dest.writeInt(this.quantity);
		dest.writeDouble(this.price);
		
		// The count goes first so the reader knows how many strings to read back.
		dest.writeInt(this.customizeProductStringArray.size());
		
		for (int i=0;i<this.customizeProductStringArray.size();++i) {
			dest.writeString(this.customizeProductStringArray.get(i));
		}
		
		dest.writeString(this.productString);
		dest.writeString(this.productVariantString);
		dest.writeInt(this.selectedColor);
		dest.writeInt(this.selectedColorType);

		dest.writeInt(this.selectedPhotosNames.size());
		
		for (int i=0;i<this.selectedPhotosNames.size();++i) {
			dest.writeString(this.selectedPhotosNames.get(i));
		}
		
		dest.writeInt(this.selectedPhotosJson.size());
		
		for (int i=0;i<this.selectedPhotosJson.size();++i) {
			dest.writeString(this.selectedPhotosJson.get(i));
		}
		
		dest.writeInt(this.productType);
	}

}
