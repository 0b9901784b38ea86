/*
 * Reads one build-space entry from the shop's JSON, and toString writes it back as JSON text so
 * the entry can be saved and rebuilt. Absent numbers become 0 and absent URLs null. A null input
 * leaves every field at those defaults, with no type.
 */
package print.io.beans.productvariants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a build space: the design (overlay) of a layout, or one image slot of it. The
 * slot rectangle is x1, y1, x2, y2 in print pixels.
 */
public class ProductBuildInfo {

	public static enum ProductBuildInfoType {
		DESIGN, IMAGE;
	}

	private ProductBuildInfoType type;
	private int width;
	private int height;
	private String overlayImageUrl;
	private String backgroundImageUrl;
	private int x1;
	private int y1;
	private int x2;
	private int y2;

	/**
	 * A null json (an absent key in a saved CustomizeProduct) gives an entry with no type.
	 */
	public ProductBuildInfo(JSONObject json) {
		if (json == null) {
			return;
		}
		String typeName = json.optString("Type", null);
		if (typeName != null) {
			// valueOf is case-sensitive: a Type other than DESIGN or IMAGE throws
			// IllegalArgumentException, while an absent Type leaves the type null.
			type = ProductBuildInfoType.valueOf(typeName);
		}
		width = json.optInt("Width");
		height = json.optInt("Height");
		overlayImageUrl = json.optString("OverlayImageUrl", null);
		backgroundImageUrl = json.optString("BackgroundImageUrl", null);
		x1 = json.optInt("X1");
		y1 = json.optInt("Y1");
		x2 = json.optInt("X2");
		y2 = json.optInt("Y2");
	}

	public ProductBuildInfoType getType() { return type; }
	public int getWidth() { return width; }
	public int getHeight() { return height; }
	public String getOverlayImageUrl() { return overlayImageUrl; }
	public String getBackgroundImageUrl() { return backgroundImageUrl; }
	public int getX1() { return x1; }
	public int getY1() { return y1; }
	public int getX2() { return x2; }
	public int getY2() { return y2; }

	/**
	 * The JSON form the constructor reads.
	 */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			// putOpt drops null values, so a null type or URL is left out and the constructor
			// reads it back as null; the round trip keeps every field.
			json.putOpt("Type", type == null ? null : type.name());
			json.put("Width", width);
			json.put("Height", height);
			json.putOpt("OverlayImageUrl", overlayImageUrl);
			json.putOpt("BackgroundImageUrl", backgroundImageUrl);
			json.put("X1", x1);
			json.put("Y1", y1);
			json.put("X2", x2);
			json.put("Y2", y2);
		} catch (JSONException e) {
			// Wraps the checked exception so that toString needs no throws clause.
			throw new IllegalStateException(e);
		}
		return json.toString();
	}
}
