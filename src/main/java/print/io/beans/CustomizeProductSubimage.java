/*
 * Holds one photo slot of a customized product: its rectangle bounds, whether a photo fills it,
 * the full and preview bitmaps, a transform matrix and a print quantity. The state can be cloned
 * with the copy constructor, overwritten except for the bounds with copyFrom, cleared with reset,
 * sent across processes through a Parcel, or saved as JSON. The Parcel reader and writer must keep
 * the same field order. scalePreview fits the preview to this slot's size at a reference scale and
 * rebuilds the matrix, so bitmap has to be set before it is called.
 */
package print.io.beans;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DialogUtil;

public class CustomizeProductSubimage implements Parcelable {

	public int left;
	public int top;
	public int right;
	public int bottom;

	public boolean populated; //has a photo

	public Bitmap bitmap;
	public double scale;
	public int bitmapManagerScale; //scale of bitmap related to bitmap manager
	public Bitmap previewBitmap;

	public Matrix matrix;
	public boolean matrixInitialized;

	public GenericPhoto photo;

	public int quantity;

	public CustomizeProductSubimage(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;

		this.scale = 1;

		this.quantity = 1;
		this.bitmapManagerScale = 1;
	}
	
	/**
	 * A null sub leaves every field at its Java default, so scale and quantity are 0 rather than
	 * the 1 the bounds constructor sets. The bitmaps and photo are shared with sub, while the
	 * matrix gets its own copy so that editing one does not move the other.
	 */
	public CustomizeProductSubimage(CustomizeProductSubimage sub){
		if(sub != null){
			this.left = sub.left;
			this.top = sub.top;
			this.right = sub.right;
			this.bottom = sub.bottom;
			this.populated = sub.populated;
			this.bitmap = sub.bitmap;
			this.scale = sub.scale;
			this.previewBitmap = sub.previewBitmap;
			
			if(sub.matrix != null){
				this.matrix = new Matrix(sub.matrix);		
			}
			
			this.matrixInitialized = sub.matrixInitialized;
			this.photo = sub.photo;
			
			this.quantity = sub.quantity;
			this.bitmapManagerScale = sub.bitmapManagerScale;
		}
	}

	/**
	 * Reads fields in exactly the order writeToParcel writes them. A Matrix is always built from
	 * the nine stored floats, so a subimage written with a null matrix comes back with a non-null
	 * one.
	 */
	private CustomizeProductSubimage(Parcel in) {
		this.left = in.readInt();
		this.top = in.readInt();
		this.right = in.readInt();
		this.bottom = in.readInt();
		this.populated = in.readByte() == 1;

		this.bitmap = in.readParcelable(Bitmap.class.getClassLoader());
		this.scale = in.readDouble();
		this.bitmapManagerScale = in.readInt();
		this.previewBitmap = in.readParcelable(Bitmap.class.getClassLoader());

		float[] matrixArray = new float[9];
		in.readFloatArray(matrixArray);
		this.matrix = new Matrix();
		matrix.setValues(matrixArray);

		this.matrixInitialized = in.readByte() == 1;

		this.photo = in.readParcelable(GenericPhoto.class.getClassLoader());
		this.quantity = in.readInt();
	}

	/**
	 * Missing keys fall back to the org.json defaults: 0 for the ints, false for the flags and NaN
	 * for scale. Bitmaps are never restored, and matrix and photo are read only when isPopulated
	 * is true, so an unpopulated slot keeps a null matrix.
	 */
	public CustomizeProductSubimage(JSONObject jsonObject) {
		this.left = jsonObject.optInt("left");
		this.top = jsonObject.optInt("top");
		this.right = jsonObject.optInt("right");
		this.bottom = jsonObject.optInt("bottom");

		this.populated = jsonObject.optBoolean("isPopulated");

		this.scale = jsonObject.optDouble("scale");
		this.bitmapManagerScale = jsonObject.optInt("bitmapManagerScale");
		this.quantity = jsonObject.optInt("quantity");

		this.matrixInitialized = jsonObject.optBoolean("isMatrixInitialized");
		
		if(this.populated){
			this.matrix = new Matrix();

			JSONArray matrixJson = jsonObject.optJSONArray("matrix");
			if(matrixJson != null){
				float[] matrixFloatArray = new float[9];
				for(int i = 0; i < 9; i++){
					// A missing or non-numeric entry comes back from optDouble as NaN.
					matrixFloatArray[i] = (float) matrixJson.optDouble(i);
				}
				this.matrix.setValues(matrixFloatArray);
			}

			JSONObject photoData = jsonObject.optJSONObject("photoData");
			if(photoData != null){
				this.photo = new GenericPhoto(photoData);			
			}
		}


	}

	/**
	 * Clears the photo but keeps the slot bounds, and an identity matrix replaces the old one.
	 */
	public void reset() {
		this.populated = false;

		this.bitmap = null;
		this.scale = 1;
		this.previewBitmap = null;

		this.matrix = new Matrix();
		this.matrixInitialized = false;

		this.photo = null;

		this.quantity = 1;
		this.bitmapManagerScale = 1;
	}

	/**
	 * Unlike the copy constructor, this keeps the bounds, so a photo can move into another slot.
	 * If sub has no matrix, this one keeps its current matrix.
	 */
	public void copyFrom(CustomizeProductSubimage sub) {
		if(sub != null){
			this.populated = sub.populated;

			this.previewBitmap = sub.previewBitmap;
			this.bitmap = sub.bitmap;
			this.scale = sub.scale;

			if(sub.matrix != null){
				this.matrix = new Matrix(sub.matrix);				
			}

			this.matrixInitialized = sub.matrixInitialized;

			this.photo = sub.photo;
			this.quantity = sub.quantity;
			this.bitmapManagerScale = sub.bitmapManagerScale;
		}
	}

	/**
	 * Example: a slot of 80x60 with refScale 2 gives a target of 160x120. For a 400x200 bitmap the
	 * factors are 0.4 and 0.6, so the height branch scales the bitmap to 240x120 and crops at
	 * x=40, y=0, with scaleFactor 0.6.
	 */
	public void scalePreview(
			CustomizeProductSubimage refSub, //scaled reference subimage
			float refScale //scale of reference subimage 
			) {
		
		float refWidth = (refSub.right-refSub.left) * refScale; 
		float refHeight = (refSub.bottom-refSub.top) * refScale;
		
		float thisWidth = (float) Math.ceil((this.right - this.left) * refScale);
		float thisHeight = (float) Math.ceil((this.bottom - this.top) * refScale);
	
		// Nothing changes when both scaled sizes match. Only this slot's size is rounded up; the
		// reference size is not.
		if(refWidth == thisWidth && refHeight == thisHeight){			
			return;
		}
		
		int bitmapWidth = this.bitmap.getWidth();
		int bitmapHeight = this.bitmap.getHeight();

		// The larger factor makes the bitmap cover the whole slot, and the overflow on the other
		// axis is cropped.
		float scaleFactor = Math.max(thisWidth / bitmapWidth, thisHeight / bitmapHeight);
		Bitmap tempBitmap = null;
		int x, y;

		boolean widthFactorBigger = (thisWidth / bitmapWidth) >= (thisHeight / bitmapHeight);
		if(widthFactorBigger){ //fill this view with width

			// The scaled width equals thisWidth and the height keeps the aspect ratio, so x comes
			// out as 0 and the crop is centered vertically.
			float tempScaledWidth = thisWidth * bitmapWidth / bitmapWidth;
			float tempScaledHeight = thisWidth * bitmapHeight / bitmapWidth;

			tempBitmap = Bitmap.createScaledBitmap(this.bitmap, (int) tempScaledWidth, (int) tempScaledHeight, true);

			x = (int) ((tempScaledWidth-thisWidth)/2.f);
			y = (int) ((tempScaledHeight-thisHeight)/2.f);

		} else { //fill this view with height

			float tempScaledWidth = thisHeight * bitmapWidth / bitmapHeight;
			float tempScaledHeight = thisHeight * bitmapHeight / bitmapHeight;

			tempBitmap = Bitmap.createScaledBitmap(this.bitmap, (int) tempScaledWidth, (int) tempScaledHeight, true);

			x = (int) ((tempScaledWidth-thisWidth)/2.f);
			y = (int) ((tempScaledHeight-thisHeight)/2.f);

		}

		Log.i("RescalePreviewBitmap", "Scaled bitmap : " + tempBitmap.getWidth() + " x " + tempBitmap.getHeight());
		Log.i("RescalePreviewBitmap", "Offset: x="+x+" y="+y);
		Log.i("RescalePreviewBitmap", "Slot size: "+((int) thisWidth)+" x "+((int) thisHeight));
		// The crop has the slot's exact size, so the preview needs no further scaling.
		this.previewBitmap = Bitmap.createBitmap(tempBitmap, x, y, (int) thisWidth, (int) thisHeight);
		this.matrix = new Matrix();
		DialogUtil.logMatrix(this.matrix, "original");
		// The translation is divided by scaleFactor because postScale applies after it. A bitmap x
		// then maps to 0.6*x - 40 in the example above.
		this.matrix.setTranslate(-x/scaleFactor, -y/scaleFactor);
		this.matrix.postScale(scaleFactor, scaleFactor);
		this.matrixInitialized = true;

	}

	/**
	 * The matrix and photoData keys are written only when present, and the bitmaps are left out. A
	 * JSONException is only printed, so the returned object may be partial.
	 */
	public JSONObject toJson() {
		JSONObject jsonObject = new JSONObject();
		try{
			jsonObject.put("left", this.left);
			jsonObject.put("top", this.top);
			jsonObject.put("right", this.right);
			jsonObject.put("bottom", this.bottom);

			jsonObject.put("isPopulated", this.populated);

			jsonObject.put("scale", this.scale);
			jsonObject.put("bitmapManagerScale", this.bitmapManagerScale);
			jsonObject.put("quantity", this.quantity);

			jsonObject.put("isMatrixInitialized", this.matrixInitialized);

			JSONArray matrixJson = null;
			if(this.matrix != null){
				matrixJson = new JSONArray();
				float[] matrixFloatArray = new float[9];
				this.matrix.getValues(matrixFloatArray);				
				for(float value : matrixFloatArray){
					matrixJson.put(value);
				}
				jsonObject.put("matrix", matrixJson);
			}

			if(this.photo != null){
				jsonObject.put("photoData", this.photo.toJson());
			}

		} catch (JSONException e){
			e.printStackTrace();
		}

		return jsonObject;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.left);
		dest.writeInt(this.top);
		dest.writeInt(this.right);
		dest.writeInt(this.bottom);
		dest.writeByte((byte)(this.populated ? 1 : 0));

		dest.writeParcelable(this.bitmap, 0);
		dest.writeDouble(this.scale);
		dest.writeInt(this.bitmapManagerScale);
		dest.writeParcelable(this.previewBitmap, 0);

		float[] matrixArray = new float[9];
		// A null matrix is written as nine zeros, which keeps the fixed layout the Parcel
		// constructor reads.
		if(this.matrix != null)this.matrix.getValues(matrixArray);
		dest.writeFloatArray(matrixArray);

		dest.writeByte((byte)(this.matrixInitialized ? 1 : 0));

		dest.writeParcelable(photo, 0);
		dest.writeInt(quantity);
	}	

	public static final Parcelable.Creator<CustomizeProductSubimage> CREATOR= new Parcelable.Creator<CustomizeProductSubimage>() {		

		public CustomizeProductSubimage parcelToSubimage(Parcel p) {
			return new CustomizeProductSubimage(p);
		}

		public CustomizeProductSubimage[] allocateArray(int arr) {
			return new CustomizeProductSubimage[arr];
		}

		@Override
		public CustomizeProductSubimage createFromParcel(Parcel source) {
			return parcelToSubimage(source);
		}

		@Override
		public CustomizeProductSubimage[] newArray(int size) {
			return allocateArray(size);
		}

	};
}
