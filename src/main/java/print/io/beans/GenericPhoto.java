/*
 * Describes a picked photo and carries it between screens in two forms: JSON for saving and a
 * Parcel for intents. A new pick gets a fresh random image id, while both restoring paths keep the
 * stored one. After upload, setImageUrl replaces the URI with the uploaded URL, so the photo no
 * longer holds its original location.
 */
package print.io.beans;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A photo picked from any source (phone 16, Instagram 17, Facebook 18, Flickr 19, Picasa 20,
 * Dropbox 21, Photobucket 22), with its place in the selection. Its local copy is saved as
 * {@code <imageId>.jpg}; once uploaded, its URI is the uploaded image's URL.
 */
public class GenericPhoto implements Parcelable {

	private String uri;
	private String thumbnailUrl;
	private int width;
	private int height;
	private int sourceType;
	private int indexOfPhoto;
	private String imageId;

	public GenericPhoto(String uri, String thumbnailUrl, int width, int height, int sourceType, int indexOfPhoto) {
		this.uri = uri;
		this.thumbnailUrl = thumbnailUrl;
		this.width = width;
		this.height = height;
		this.sourceType = sourceType;
		this.indexOfPhoto = indexOfPhoto;
		// A random UUID per pick, so picking the same picture twice gives two distinct ids and two
		// distinct local files.
		this.imageId = UUID.randomUUID().toString();
	}

	public GenericPhoto(JSONObject json) {
		// Absent keys give null for text and 0 for numbers, so a JSON without imageId restores
		// with a null id.
		this.uri = json.optString("uri", null);
		this.thumbnailUrl = json.optString("thumbnailUrl", null);
		this.width = json.optInt("width");
		this.height = json.optInt("height");
		this.sourceType = json.optInt("sourceType");
		this.indexOfPhoto = json.optInt("indexOfPhoto");
		this.imageId = json.optString("imageId", null);
	}

	private GenericPhoto(Parcel in) {
		// Reads the fields in exactly the order writeToParcel writes them; changing one side
		// without the other shifts every later value.
		this.uri = in.readString();
		this.thumbnailUrl = in.readString();
		this.width = in.readInt();
		this.height = in.readInt();
		this.sourceType = in.readInt();
		this.indexOfPhoto = in.readInt();
		this.imageId = in.readString();
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			// Putting a null value leaves the key out, and the JSON constructor then reads it back
			// as null.
			json.put("uri", uri);
			json.put("thumbnailUrl", thumbnailUrl);
			json.put("width", width);
			json.put("height", height);
			json.put("sourceType", sourceType);
			json.put("indexOfPhoto", indexOfPhoto);
			json.put("imageId", imageId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public String getUri() {
		return uri;
	}

	/** Points the photo at its uploaded copy. */
	public void setImageUrl(String url) {
		this.uri = url;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getIndexOfPhoto() {
		return indexOfPhoto;
	}

	public void setIndexOfPhoto(int indexOfPhoto) {
		this.indexOfPhoto = indexOfPhoto;
	}

	public String getImageId() {
		return imageId;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(uri);
		dest.writeString(thumbnailUrl);
		dest.writeInt(width);
		dest.writeInt(height);
		dest.writeInt(sourceType);
		dest.writeInt(indexOfPhoto);
		dest.writeString(imageId);
	}

	public static final Parcelable.Creator<GenericPhoto> CREATOR = new Parcelable.Creator<GenericPhoto>() {
		public GenericPhoto createFromParcel(Parcel in) {
			return new GenericPhoto(in);
		}

		public GenericPhoto[] newArray(int size) {
			return new GenericPhoto[size];
		}
	};
}
