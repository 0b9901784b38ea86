/*
 * Holds shared constants: a payment encryption key, the folder name for saved preview images, and
 * the numeric product ids that screens compare against. Several names are aliases of one value, so
 * those names are interchangeable wherever an id is compared.
 */
package print.io;

/**
 * Fixed values of the SDK.
 */
public class Constants {

	/** Client-side encryption key of the card payment service: a placeholder key. */
	public static final String BRAINTREE_ENCR = "YOUR_BRAINTREE_CSE_KEY";

	/** Part of the path of preview images saved on the device (uploaded with the order). */
	public static final String PREF_SAVED_IMAGES_PATH = "saved_images";

	/**
	 * Product ids. Names of one product share one value. The literal ids that the screens
	 * compare beside these (41, 42, 43, 47, 48, 49, 50, 57, 58, 62) are products of their own.
	 */
	public static class ProductIds {
		/**
		 * Aliases of one id compare equal, so a switch can use only one name per value; two case
		 * labels with aliased names fail to compile as duplicates.
		 */
		public static final int SHOWER_CURTAIN = 70;
		public static final int stds = SHOWER_CURTAIN;
		public static final int GRID_LAYOUT = SHOWER_CURTAIN;
		public static final int ALBUM = SHOWER_CURTAIN;

		public static final int BEACH_BAG = 71;
		public static final int ttp = BEACH_BAG;
		public static final int GRID_LAYOUT_ALT = BEACH_BAG;
		public static final int COFFEE_TABLE_BOOK = BEACH_BAG;

		public static final int WOOD_PRINTS = 72;
		public static final int ukouva = WOOD_PRINTS;

		public static final int ACRYLIC_PRINTS = 73;
		public static final int premium_metal_print = ACRYLIC_PRINTS;

		public static final int METAL_MAGNETS = 74;
		public static final int metal_magnet = METAL_MAGNETS;
		public static final int CUSTOM_DESIGN_PRODUCT = METAL_MAGNETS;

		public static final int COASTERS = 75;
		public static final int coasters = COASTERS;
		public static final int MULTI_TYPE_PRODUCT = COASTERS;
		public static final int CUSTOM_OVERLAY_PRODUCT = COASTERS;

		public static final int THROW_PILLOW = 76;
		public static final int tw = THROW_PILLOW;
		public static final int BLANK_BACK_PRODUCT = THROW_PILLOW;

		public static final int THICK_PRINT = 77;
		public static final int thick_prints = THICK_PRINT;
		public static final int SUBIMAGE_QUANTITY_PRODUCT = THICK_PRINT;

		/**
		 * Here the lowercase name holds the base value and the uppercase name is the alias, the
		 * reverse of the groups above.
		 */
		public static final int magnetgram = 78;
		public static final int PER_SUBIMAGE_PRODUCT = magnetgram;

		/**
		 * From here on each name has a value of its own, shared with no other constant.
		 */
		public static final int CASE_COLOR_STYLE_PRODUCT = 79;
		public static final int PHONE_CASE = 80;
		public static final int PHONE_CASE_ALT = 81;
		public static final int THICK_PRINT_ALT = 82;
		public static final int CANVAS_WRAP = 83;
		public static final int CANVAS_WRAP_ALT = 84;
		public static final int SPLIT_CART_PRODUCT = 85;
		public static final int canvas = 86;
		public static final int fleece_blanket = 87;
	}
}
