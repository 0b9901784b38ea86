/*
 * Models a customizable print: its canvas size in pixels, a background image location, photo slots
 * (subimages), overlays, a global scale and two ProductBuildInfo records. An instance is rebuilt
 * from JSON or from a Parcel and written back with toJson or writeToParcel; the Parcel writer and
 * reader must keep the same field order. buildExportJson turns the populated slots into a nested
 * command description. Each slot becomes its own cropped canvas holding the photo under an affine
 * transform, and the slots are combined onto a full-size canvas, with an optional conversion to
 * jpg.
 */
package print.io.beans;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.beans.productvariants.ProductBuildInfo;

import unnamed.AppLog;
import unnamed.DialogUtil;

public class CustomizeProduct implements Parcelable {

	/**
	 * Parcelable needs this so that Android can recreate instances through the private Parcel
	 * constructor.
	 */
	public static final Parcelable.Creator<CustomizeProduct> CREATOR = new Parcelable.Creator<CustomizeProduct>() {
		public CustomizeProduct createFromParcel(Parcel source) {
			return new CustomizeProduct(source);
		}

		public CustomizeProduct[] newArray(int size) {
			return new CustomizeProduct[size];
		}
	};

	private String id;
	private int printWidth;			// in pixels
	private int printHeight;		// in pixels
	private String backgroundUrl;
	/**
	 * Photo slots in their order; buildExportJson numbers only the populated ones, in this order.
	 */
	private ArrayList<CustomizeProductSubimage> subimages;
	private ArrayList<CustomizeProductOverlay> overlays;
	private ProductBuildInfo productInfoImage;
	private ProductBuildInfo productInfoDesign;

	/**
	 * Divisor in buildExportJson's scale factor. The first constructor leaves it at 0 until
	 * setGlobalScale is called.
	 */
	private float globalScale;

	/**
	 * Starts with empty slot and overlay lists and a global scale of 0.
	 */
	public CustomizeProduct(String id, int printWidth, int printHeight, String backgroundUrl, ProductBuildInfo productInfoImage,
	                        ProductBuildInfo productInfoDesign) {
		this.id = id;
		this.printWidth = printWidth;
		this.printHeight = printHeight;
		this.backgroundUrl = backgroundUrl;
		this.subimages = new ArrayList<CustomizeProductSubimage>();
		this.overlays = new ArrayList<CustomizeProductOverlay>();
		this.productInfoDesign = productInfoDesign;
		this.productInfoImage = productInfoImage;
	}

	/**
	 * Array entries that are not objects are skipped. A missing globalScale becomes 0, as in a new
	 * product.
	 */
	public CustomizeProduct(JSONObject json) {
		id = json.optString("id");
		printWidth = json.optInt("printWidth");
		printHeight = json.optInt("printHeight");
		backgroundUrl = json.optString("backgroundUrl");
		subimages = new ArrayList<CustomizeProductSubimage>();
		// A missing or non-array key leaves the list empty rather than failing.
		JSONArray arr = json.optJSONArray("subimages");
		if (null != arr) {
			for (int i = 0, n = arr.length(); i < n; ++i) {
				JSONObject obj = arr.optJSONObject(i);
				if (null != obj) {
					subimages.add(new CustomizeProductSubimage(obj));
				}
			}
		}
		overlays = new ArrayList<CustomizeProductOverlay>();
		arr = json.optJSONArray("overlays");
		if (null != arr) {
			for (int i = 0, n = arr.length(); i < n; ++i) {
				JSONObject obj = arr.optJSONObject(i);
				if (null != obj) {
					overlays.add(new CustomizeProductOverlay(obj));
				}
			}
		}
		globalScale = (float) json.optDouble("globalScale", 0);
		// optJSONObject returns null when the key is missing, and that null is passed straight to
		// ProductBuildInfo.
		productInfoImage = new ProductBuildInfo(json.optJSONObject("productInfoImage"));
		productInfoDesign = new ProductBuildInfo(json.optJSONObject("productInfoDesign"));
	}

	/**
	 * Throws JSONException only when the text is not a JSON object; the parsing that follows is
	 * lenient.
	 */
	public CustomizeProduct(String json) throws JSONException {
		this(new JSONObject(json));
	}
	
    /**
     * Reads fields in exactly the order writeToParcel writes them, so any change to one must be
     * made in the other.
     */
    private CustomizeProduct(Parcel parcel) {
        this.id = parcel.readString();
        this.printWidth = parcel.readInt();
        this.printHeight = parcel.readInt();
        this.backgroundUrl = parcel.readString();
        this.subimages = new ArrayList<CustomizeProductSubimage>();
        parcel.readTypedList(this.subimages, CustomizeProductSubimage.CREATOR);
        this.overlays = new ArrayList<CustomizeProductOverlay>();
        parcel.readTypedList(this.overlays, CustomizeProductOverlay.CREATOR);
        this.globalScale = parcel.readFloat();  
        // The build-info records travel as JSON strings. If parsing fails, the exception is only
        // printed and any record not yet assigned stays null.
        try {
			this.productInfoDesign = new ProductBuildInfo(new JSONObject(parcel.readString()));
			this.productInfoImage = new ProductBuildInfo(new JSONObject(parcel.readString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    /**
     * Get the id of this customized product.
     *
     * @return String id
     */
    public String getId () {
        return id;
    }

    /**
     * Get the print width.
     *
     * @return width in pixels
     */
    public int getPrintWidth () {
        return printWidth;
    }

    /**
     * Get the print height.
     *
     * @return height in pixels
     */
    public int getPrintHeight () {
        return printHeight;
    }

    /**
     * Get the backdrop image URL.
     *
     * @return String URL
     */
    public String getBackgroundUrl () {
        return backgroundUrl;
    }

    /**
     * Get the list of subimages for one of these prints.
     *
     * @return List of customizeProductSubimage
     */
    public ArrayList<CustomizeProductSubimage> getSubimages () {
        // Returns the list itself, so callers that add or edit slots change this product.
        return subimages;
    }

    /**
     * Get the list of overlays for one of these prints.
     *
     * @return List of customizeProductOverlay
     */
    public ArrayList<CustomizeProductOverlay> getOverlays () {
        return overlays;
    }

    public ProductBuildInfo getProductInfoDesign () {
        return this.productInfoDesign;
    }

    public ProductBuildInfo getProductInfoImage () {
        return this.productInfoImage;
    }

    /**
     * Get the global scale factor for these prints.
     *
     * @return floating point scale factor
     */
    public float getGlobalScale () {
        return globalScale;
    }

    /**
     * Get the JSON representation of one of these prints.
     *
     * @return a new JSONObject
     */
    public JSONObject toJson () {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("printWidth", printWidth);
            json.put("printHeight", printHeight);
            json.put("backgroundUrl", backgroundUrl);
            JSONArray arr = new JSONArray();
            for (CustomizeProductSubimage subimg : subimages) {
                arr.put(subimg.toJson());
            }
            json.put("subimages", arr);
            arr = new JSONArray();
            for (CustomizeProductOverlay overlay : overlays) {
                arr.put(overlay.toJson());
            }
            json.put("overlays", arr);
            json.put("globalScale", globalScale);
            // Both build-info records must be non-null and must print as JSON object text. A
            // JSONException here skips the keys that follow.
            json.put("productInfoImage", new JSONObject(productInfoImage.toString()));
            json.put("productInfoDesign", new JSONObject(productInfoDesign.toString()));
        } catch (JSONException e) {
            // The keys written before the failure are still returned.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Build the export description of this product as JSON.
     *
     * @param bg background color
     * @param quality unless this is 40, a command converting the result to jpg is added.
     * @return a new JSONObject
     */
     public JSONObject buildExportJson(String bg, int quality) {
        // Counts the populated slots. Each slot's count is both its canvas index and its key in
        // the outer combine map.
        int layerCount = 0;
        JSONObject exportJson = new JSONObject();
        Log.i("exportImgManip","---------Background color: " + bg);
         try {
            exportJson.put("name", "canvas");
            JSONObject jsonCanvas = new JSONObject();
            // Sizes are written as decimal strings, not as numbers.
            jsonCanvas.put("height", Integer.toString(this.printHeight));
            jsonCanvas.put("width", Integer.toString(this.printWidth));
            // bg must not be null, because equals would throw and only JSONException is caught. A
            // non-empty bg loses its first three characters, so it must be at least three
            // characters long.
            if (!bg.equals(""))
                jsonCanvas.put("color", "#" + bg.substring(3));
            exportJson.put("settings", jsonCanvas);
            JSONObject combineJson = new JSONObject();
            combineJson.put("name", "combine");
            StringBuilder builder = new StringBuilder();
            JSONArray subimgArr = new JSONArray();
            for (CustomizeProductSubimage subimg : subimages) {
                // Slots that are not populated are skipped and use no layer index.
                if (subimg.populated) {
                    String uriString = subimg.photo.getUri();
                    Matrix m;
                    Log.i("----------CustomizeProduct--------", "----------Full image width="+subimg.photo.getWidth()+"  full image height="+subimg.photo.getHeight());
                    AppLog.log("scale bitmap manager-------------------:"+subimg.bitmapManagerScale);
                    float[] values = new float[9];
                    float[] scaledMatrix = new float[9];
                    m = subimg.matrix;
                    // The values are copied out and a new Matrix is built from them, so the slot's
                    // own matrix is left unchanged.
                    m.getValues(values);

                    DialogUtil.logMatrix(subimg.matrix, "Initial matrix from UI");

                    // Example: a globalScale of 0.5 and a bitmapManagerScale of 0.25 give 8. If
                    // either is 0, the float division gives Infinity instead of throwing.
                    float scaleFactor = 1.0f/(globalScale*subimg.bitmapManagerScale);
                    AppLog.log("scaleFactor -------------------:"+scaleFactor);
                    // Indices 2 and 5 are the x and y translations. Scaling them by
                    // bitmapManagerScale and then by scaleFactor gives a net translation of t
                    // divided by globalScale: with the numbers above, 10 becomes 2.5 and then 20.
                    values[2] *= subimg.bitmapManagerScale;
                    values[5] *= subimg.bitmapManagerScale;

                    m = new Matrix();
                    m.setValues(values);

                    DialogUtil.logMatrix(m, "Translated matrix ");

                    // postScale scales the whole matrix about the origin, including the
                    // translation.
                    m.postScale(scaleFactor, scaleFactor);

                    DialogUtil.logMatrix(m, "----Scaled matrix");

                    m.getValues(scaledMatrix);
                    // Writes scale-x, skew-y, skew-x and scale-y, then a zero translation, because
                    // the position travels in mapStr instead. An unrotated 8x scale gives
                    // "8.0,0.0,0.0,8.0,0,0".
                    String matrixStr = "" + (scaledMatrix[0]) + "," + (scaledMatrix[3]) + "," + (scaledMatrix[1]) + "," + (scaledMatrix[4]) + ",0,0";

                    RectF bounds = new RectF();
                    bounds.left = 0;
                    bounds.top = 0;
                    // The photo's size times bitmapManagerScale, mapped through m, gives the
                    // transformed photo's extent; its top-left corner places the photo inside the
                    // slot.
                    bounds.right = subimg.photo.getWidth() * subimg.bitmapManagerScale;
                    bounds.bottom = subimg.photo.getHeight() * subimg.bitmapManagerScale;
                    RectF newRect = new RectF();
                    m.mapRect(newRect,bounds);

                    Log.i("Position", "-------------New rectangle left="+newRect.left+" right="+newRect.right+" top="+newRect.top+" bottom="+newRect.bottom);

                    // Places layer 0 at the mapped top-left, truncated toward zero and with
                    // explicit signs: a left of 20.7 and a top of -5.2 give "0=+20-5".
                    String mapStr = String.format(Locale.US, "0=%+d%+d", (int)newRect.left, (int)newRect.top);
                    // Example: a slot with left 100 and right 400 is 300 wide and sits at an x
                    // offset of 100 on the full canvas.
                    int slotWidth = subimg.right - subimg.left;
                    int slotHeight = subimg.bottom - subimg.top;
                    int xoffset = subimg.left;
                    int yoffset = subimg.top;
                    JSONObject cropCanvasJson = new JSONObject();
                    cropCanvasJson.put("name", "canvas");
                    JSONObject jsonCrop = new JSONObject();
                    // This slot's layer number, written as a string.
                    jsonCrop.put("index", Integer.toString(layerCount));
                    jsonCrop.put("height", Integer.toString(slotHeight));
                    jsonCrop.put("width", Integer.toString(slotWidth));
                    if (!bg.equals(""))
                        jsonCrop.put("color", "#" + bg.substring(3));
                    cropCanvasJson.put("settings", jsonCrop);

                    // ---- Combine command ----
                    JSONArray combineCommands = new JSONArray();
                    JSONObject combineCommand = new JSONObject();
                    combineCommand.put("name", "combine");
                    jsonCrop = new JSONObject();
                    jsonCrop.put("map", mapStr);
                    combineCommand.put("args", jsonCrop);
                    combineCommands.put(combineCommand);
                    cropCanvasJson.put("commands",combineCommands);
                    // ---- end combine ----

                    JSONArray imageLayers = new JSONArray();
                    JSONObject imageLayer = new JSONObject();
                    imageLayer.put("name", "image");
                    JSONObject imageLayerJson = new JSONObject();
                    // Inside the slot canvas the photo is always layer 0, which matches the "0="
                    // key in mapStr.
                    imageLayerJson.put("index","0");
                    imageLayerJson.put("uri",uriString);
                    imageLayer.put("settings",imageLayerJson);

                    // ---- Image layers affine -----
                    JSONArray imageLayerCommands = new JSONArray();
                    JSONObject affineCommand = new JSONObject();
                    affineCommand.put("name", "affine");
                    JSONObject affineJson = new JSONObject();
                    affineJson.put("matrix", matrixStr);
                    affineCommand.put("args",affineJson);
                    imageLayerCommands.put(affineCommand);
                    imageLayer.put("commands",imageLayerCommands);
                    //---- end image layer affine ----
                    imageLayers.put(imageLayer);
                    cropCanvasJson.put("layers", imageLayers);
                    subimgArr.put(cropCanvasJson);

                    // Adds this slot's offset under its layer number, for example "0=+100+50,".
                    // layerCount goes up only after it has served as the canvas index above.
                    builder.append(String.format(Locale.US, "%d=%+d%+d,",
                            layerCount++,
                            xoffset,
                            yoffset));
                }
            }

            // ---- Combine command ----
            JSONArray combineCommands = new JSONArray();
            JSONObject jsonCrop = new JSONObject();
            // Removes the trailing comma, so two slots give "0=+100+50,1=+400+50". With no
            // populated slots, the map is an empty string and the layers array is empty.
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
            }
            jsonCrop.put("map", builder.toString());
            combineJson.put("args", jsonCrop);
            combineCommands.put(combineJson);

            // ---- Add command for conversion ----
            if (quality != 40) {
                JSONObject jsonConvert = new JSONObject();
                jsonConvert.put("name", "convert");
                jsonConvert.put("index", 99);
                JSONObject convertArgs = new JSONObject();
                convertArgs.put("format", "jpg");
                jsonConvert.put("args", convertArgs);
                combineCommands.put(jsonConvert);
            }
            // ---- end add command for Conversion ----

            exportJson.put("commands", combineCommands);
            // ---- end combine ----
            exportJson.put("layers", subimgArr);
        } catch (JSONException e) {
            // The export may be only partly built; the exception is printed and the partial object
            // is returned.
            e.printStackTrace();
        }
        return exportJson;
    }

    /**
     * Call this before buildExportJson, since a scale of 0 makes its scale factor infinite.
     */
    public void setGlobalScale(float scale) {
        globalScale = scale;
    }

    @Override
    public int describeContents () {
        return 0;
    }

    @Override
    public void writeToParcel (Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.printWidth);
        dest.writeInt(this.printHeight);
        dest.writeString(this.backgroundUrl);
        dest.writeTypedList(this.subimages);
        dest.writeTypedList(this.overlays);
        dest.writeFloat(this.globalScale);
        dest.writeString(this.productInfoDesign.toString());
        dest.writeString(this.productInfoImage.toString());
	}
    
}
