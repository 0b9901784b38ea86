/*
 * Describes one overlay image drawn over a customized product: its location, an optionally loaded
 * bitmap and view, and a flag marking it as last. toJson and the JSONObject constructor carry only
 * the location and the flag, under the keys overlayUrl and isLast. The Parcel form also carries
 * the bitmap, and neither form carries the image view.
 */
package print.io.beans;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomizeProductOverlay implements Parcelable {

	public static final Parcelable.Creator<CustomizeProductOverlay> CREATOR = new Parcelable.Creator<CustomizeProductOverlay>() {
		public CustomizeProductOverlay createFromParcel(Parcel source) {
			return new CustomizeProductOverlay(source);
		}

		public CustomizeProductOverlay[] newArray(int size) {
			return new CustomizeProductOverlay[size];
		}
	};

	public String overlayUrl;
    public Bitmap bitmap;
    public ImageView imageView;
	public boolean last;

	public CustomizeProductOverlay(JSONObject json) {
		overlayUrl = json.optString("overlayUrl");
		last = json.optBoolean("isLast");
	}
	
	/**
	 * An overlay made from a URL starts with last false and no bitmap.
	 */
	public CustomizeProductOverlay(String url) {
		overlayUrl = url;
	}

	private CustomizeProductOverlay(Parcel parcel) {
        this.overlayUrl = parcel.readString();
        // Must follow the same order as writeToParcel: the URL, then the bitmap, then the flag
        // byte.
        this.bitmap = parcel.readParcelable(Bitmap.class.getClassLoader());
        
        // The flag travels as one byte: 1 means true and any other value is read as false.
        this.last = (parcel.readByte() == 1) ? true : false;
    }
	
	/**
     * Get the JSON representation of this overlay.
     *
     * @return a new JSONObject
     */
    public JSONObject toJson () {
        JSONObject json = new JSONObject();
        try {
            json.put("overlayUrl", overlayUrl);
            json.put("isLast", last);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.overlayUrl);
		// A null bitmap is written as null, and readParcelable then gives null back.
		dest.writeParcelable(this.bitmap, 0);
		dest.writeByte((byte) (last ? 1 : 0));
	}
}
