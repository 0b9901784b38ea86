/*
 * Uploads cart photos in the background and turns each cart item into an order item of uploaded
 * image URLs and export JSON. onPreExecute counts subimages for progress and picks the pictures
 * directory. buildOrderItems, run from doInBackground, first expands split-cart items into one
 * item per subimage. It then uploads every subimage photo, uploads or reuses the preview image,
 * and builds Image entries per design. startIndex and subimageStartIndex are 1-based resume points
 * that apply only to the first item and design processed. Progress reaches progressHandler as
 * messages of (progressWhat, uploaded, total), and failures send empty message 0 to errorHandler.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import print.io.ActivityShoppingCart;
import print.io.Constants;
import print.io.beans.CustomizeProduct;
import print.io.beans.CustomizeProductOverlay;
import print.io.beans.CustomizeProductSubimage;
import print.io.beans.cart.CartItem;
import print.io.beans.productvariants.FileResult;
import print.io.beans.productvariants.Image;
import print.io.beans.productvariants.OrderItem;
import print.io.beans.productvariants.ProductVariant;
import print.io.network.RestClient;

/**
 * Background upload of every subimage photo in the cart, building one OrderItem per expanded cart
 * item. Returns null when cancelled, when there is nothing to upload, or when an upload still
 * fails after three attempts or a saved design or variant cannot be parsed.
 */
public class UploadImagesTask extends AsyncTask<String, Integer, ArrayList<OrderItem>> {
	/**
	 * Only iterated here, never added to or removed from.
	 */
	private ArrayList<CartItem> cartItems;
	
	private String productVariantJson;
	private Context context;
	/**
	 * Sum of subimages over every parseable design, set in onPreExecute; if it is zero,
	 * buildOrderItems returns null.
	 */
	private int totalCount = 0;
	/**
	 * Starts at 1 and is published before each increment, so the first finished upload is reported
	 * as 1 of totalCount.
	 */
	private int uploadedCount = 1;
	
	private OrderItem orderItem;
	private Handler progressHandler;
	private Handler errorHandler;

	private File imageDir;
	private ProductVariant productVariant;
	private int progressWhat;
	private String sku;
	
	/**
	 * 1-based index of the design to start at in the first item (for per-subimage products, of the
	 * split single-subimage design); reset to 1 once that item is done.
	 */
	public int startIndex = 1;
	/**
	 * 1-based index of the subimage to start at in the first design; reset to 1 after that design.
	 */
	public int subimageStartIndex = 1;
	
	public UploadImagesTask(ArrayList<CartItem> cartItems, Context context) {		
		this.cartItems = cartItems;
		this.context = context;
	}
	
	public UploadImagesTask(ArrayList<CartItem> cartItems, Context context, int startIndex, int subimageStartIndex) {		
		this.cartItems = cartItems;
		this.context = context;
		this.startIndex = startIndex;
		this.subimageStartIndex = subimageStartIndex;
	}

	/**
	 * Builds a canvas descriptor of the given size with one convert-to-jpg command. color is
	 * expected as '#' plus eight hex digits: "#ff112233" is kept from index 3 on and gives
	 * "#112233". An empty color leaves the color setting out, and a JSON error returns null.
	 */
	private JSONObject buildCanvasJson(String color, int width, int height) {
		try {
			JSONObject object = new JSONObject();
			object.put("name", "canvas");
			
			JSONObject settings = new JSONObject();
			settings.put("height", Integer.toString(height));
			settings.put("width", Integer.toString(width));
			if(!color.equals("")) {
				settings.put("color", "#" + color.substring(3));
			}
			
			object.put("settings", settings);
			
			JSONArray commands = new JSONArray(); 
			JSONObject jsonCommand = new JSONObject();
			
			JSONObject args = new JSONObject();
			args.put("format", "jpg");
			jsonCommand.put("args", args);
			
			jsonCommand.put("name", "convert");			
			commands.put(jsonCommand);
			
			object.put("commands", commands);
			
			return object;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}		
		return null;
	}
	
	
	private void sendProgressMessage() {
		if (progressHandler != null) {
			Message message = new Message();
			message.what = progressWhat; 
			message.arg1 = uploadedCount; 
			message.arg2 = totalCount;
			// Clamp: with uploadedCount 5 and totalCount 4, the message carries 4 of 4.
			if (message.arg1 > message.arg2) message.arg1 = message.arg2;
			progressHandler.sendMessage(message);
		}
	}

	public int getProgress() {
		return uploadedCount;
	}
	
	@Override
	protected ArrayList<OrderItem> doInBackground(String... params) {
		return buildOrderItems(params);
	}

	/**
	 * When both resume indexes differ from 1, subimageStartIndex wins because it is assigned last;
	 * startIndex 3 with subimageStartIndex 2 reports 2. An initial progress message is sent at
	 * once.
	 */
	public void setProgressHandler(int progressWhat, Handler progressHandler) {
		this.progressWhat = progressWhat;
		this.progressHandler = progressHandler;
		
		if(startIndex != 1) {
			uploadedCount = startIndex;
		}
		
		if(subimageStartIndex != 1) {
			uploadedCount = subimageStartIndex;
		}
				
		sendProgressMessage();
	}
	
	public void setErrorHandler(Handler errorHandler) {
 		this.errorHandler = errorHandler;
 	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		// Zeroes the counters, so getProgress reads 0 afterwards.
		uploadedCount = 0;
		totalCount = 0;
	}

	@Override
	protected void onPreExecute() {
		// Runs before doInBackground, so totalCount is set by the time buildOrderItems checks it.
		for(CartItem item : cartItems) {

			ArrayList<String> jsonArr = item.getCustomizeProductStringArray();
			
			for(String jsonString : jsonArr) {
				if (jsonString != null && !jsonString.equals("")) {
					CustomizeProduct product = null;
					try {
						product = new CustomizeProduct(jsonString);
					} catch (JSONException e) {
						e.printStackTrace();
						product = null;
					}				
					if (product != null) {
						ArrayList<CustomizeProductSubimage> subimages = product
								.getSubimages();
	
						// Count the images of this product that will be uploaded.
						totalCount += subimages.size();
					} else {
						// A design that fails to parse discards the count gathered so far; later
						// designs still add to it from zero.
						totalCount = 0;
					}
				}
			}
		}
		
		// Subimage photos are read from this directory as <imageId>.jpg.
		imageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		handleProgress(values);
	}

	/**
	 * The published value is only logged; the message carries the task's own counters.
	 */
	protected void handleProgress(Integer... values) {
		Log.i("onProgressUpdate", "current:" + values[0] + ", total:"
				+ totalCount);
		sendProgressMessage();
	}
		
	protected ArrayList<OrderItem> buildOrderItems(String... params) {		
		ArrayList<OrderItem> orders = new ArrayList<OrderItem>();
		// No countable subimages means there is no work, and null is returned before any upload.
		if (totalCount == 0) {
			return null;
		}
		
		ArrayList<CartItem> cartExpandedItems = new ArrayList<CartItem>();
		for(CartItem item : cartItems) {
			// A split-cart item with one design of three subimages becomes three cart items. Each
			// copy has one subimage, the same overlays and global scale, that subimage's quantity
			// and the variant's price.
			if(item.getProductId() == Constants.ProductIds.SPLIT_CART_PRODUCT) { // split into one cart item per subimage
				String jsonString = item.getCustomizeProductStringArray().get(0);
				CustomizeProduct product = null;
				
				if (jsonString != null) {							
					try {
						product = new CustomizeProduct(jsonString);
					} catch (JSONException e) {
						e.printStackTrace();
						if (errorHandler != null) {
							errorHandler.sendEmptyMessage(0);
						}
						// On a parse failure the error handler is told, the upload task held by
						// ActivityShoppingCart is cancelled and cleared, and null is returned; the
						// same steps recur below.
						ActivityShoppingCart.uploadTask.cancel(true);
						ActivityShoppingCart.uploadTask = null;
						return null;
					}
					
					if(product != null) {				
						ArrayList<CustomizeProductSubimage> subimages = product.getSubimages();
						if(subimages != null) {
							for(CustomizeProductSubimage subimage : subimages) {
								CartItem newItem = null;
								CustomizeProduct newProduct = new CustomizeProduct(product.getId(), product.getPrintWidth(), product.getPrintHeight(), product.getBackgroundUrl(), product.getProductInfoImage(), product.getProductInfoDesign());
								newProduct.setGlobalScale(product.getGlobalScale());
								for(CustomizeProductOverlay overlay : product.getOverlays()) {
									newProduct.getOverlays().add(overlay);
								}
								
								newProduct.getSubimages().add(subimage);
								
								ArrayList<String> newJsonArr = new ArrayList<String>();
								newJsonArr.add(newProduct.toJson().toString());
								try {
									newItem = new CartItem(item.getProductId(), item.getProductName(), item.getProductImage(), item.getProductImageBack(), subimage.quantity, new ProductVariant(new JSONObject(item.getProductVariantString())).getPriceInfo().getPrice(), newJsonArr, item.getProductString(), item.getProductVariantString(), item.getSelectedColor(), item.getSelectedColorType(), item.getProductType());
								} catch (JSONException e) {
									e.printStackTrace();
									if (errorHandler != null) {
										errorHandler.sendEmptyMessage(0);
									}
									ActivityShoppingCart.uploadTask.cancel(true);
									ActivityShoppingCart.uploadTask = null;
									return null;
								}
								if(newItem != null) {					
									cartExpandedItems.add(newItem);
								}			
							}
						}
					}
				}
			} else {
				cartExpandedItems.add(item);
			}
		}
		
		ArrayList<String> cartItemJsons = null;
		for(CartItem item : cartExpandedItems) {
			if (this.isCancelled()) {
				uploadedCount = 0;
				totalCount = 0;
				return null;
			}
			
			ArrayList<Image> images = new ArrayList<Image>();
			
			// These listed products get one design JSON per subimage. Their resume point is
			// startIndex over those JSONs, and subimageStartIndex is reset to 1.
			if(item.getProductId() == 49
				|| item.getProductId() == 50
				|| item.getProductId() == 48
				|| item.getProductId() == Constants.ProductIds.SUBIMAGE_QUANTITY_PRODUCT
				|| item.getProductId() == Constants.ProductIds.PER_SUBIMAGE_PRODUCT
				|| (item.getProductId() == Constants.ProductIds.MULTI_TYPE_PRODUCT && item.getProductType() == 4)) { // one JSON per subimage
				ArrayList<String> splittedCartItemJsons = new ArrayList<String>();
				
				String jsonString = item.getCustomizeProductStringArray().get(0);
				CustomizeProduct cProduct = null;
				
				try {
					cProduct = new CustomizeProduct(jsonString);
				} catch (JSONException e) {
					e.printStackTrace();
					if (errorHandler != null) {
						errorHandler.sendEmptyMessage(0);
					}
					ActivityShoppingCart.uploadTask.cancel(true);
					ActivityShoppingCart.uploadTask = null;
					return null;
				}
				
				if(cProduct != null) {				
					ArrayList<CustomizeProductSubimage> subims = cProduct.getSubimages();
					if(subims != null) {
						for(CustomizeProductSubimage subImg : subims) {
							CustomizeProduct newProduct = new CustomizeProduct(cProduct.getId(), cProduct.getPrintWidth(), cProduct.getPrintHeight(), cProduct.getBackgroundUrl(), cProduct.getProductInfoImage(), cProduct.getProductInfoDesign());
							newProduct.setGlobalScale(cProduct.getGlobalScale());
							for(CustomizeProductOverlay overlay : cProduct.getOverlays()) {
								newProduct.getOverlays().add(overlay);
							}
							newProduct.getSubimages().add(subImg);
							
							splittedCartItemJsons.add(newProduct.toJson().toString());
						}
					} 
				}
				cartItemJsons = splittedCartItemJsons;
				this.subimageStartIndex = 1;
			} else {
				// Other products use their stored designs as they are, and only subimageStartIndex
				// can resume part-way through a design.
				this.startIndex = 1;
				cartItemJsons = item.getCustomizeProductStringArray();
			}
			
			int imageIndex = 0;
			// 1-based loop: startIndex 2 over three JSONs visits get(1) and get(2). Null or empty
			// designs are skipped and add no Image.
			for (int index = startIndex; index <= cartItemJsons.size(); index++) {
				String json = cartItemJsons.get(index - 1);
				
				if (json == null || json.equals("")) continue;
				
				CustomizeProduct product = null;
				try {
					product = new CustomizeProduct(json);
				} catch (JSONException e) {
					e.printStackTrace();
					product = null;
					if (errorHandler != null) {
						errorHandler.sendEmptyMessage(0);
					}
					ActivityShoppingCart.uploadTask.cancel(true);
					ActivityShoppingCart.uploadTask = null;
					return null;
				}				
				if (product != null) {
					
					ArrayList<CustomizeProductSubimage> subImages = product.getSubimages();
					
					for (int idx = subimageStartIndex; idx <= subImages.size(); idx++) {
						CustomizeProductSubimage subImage = subImages.get(idx - 1);

						if (this.isCancelled()) {
							uploadedCount = 0;
							totalCount = 0;
							return null;
						}

						String imagePath = imageDir.getAbsolutePath() + File.separatorChar + subImage.photo.getImageId() + ".jpg";
						
						AppLog.log("URI:" + imagePath);

						// try to upload the image up to three times;
						// if it still fails, cancel the upload and return.

						if (this.isCancelled()) {
							uploadedCount = 0;
							totalCount = 0;
							return null;
						}

						boolean success = false;
						int retryTime = 0;
						int maxRetryTime = 3;
						FileResult result = null;
						// Each pass is one attempt; an exception, or a result without a non-blank
						// first file URL, counts as a failure. The third failed attempt aborts,
						// and every attempt that does not abort, successful ones included, is
						// followed by a one-second pause.
						while (!success) {
							AppLog.log("RestClient.uploadImage");
							boolean error = false;
							try {
								result = RestClient.uploadImage(
										imagePath,
										context);
								if (result == null || result.getFiles() == null || result.getFiles().size() == 0
										|| result.getFiles().get(0) == null
										|| result.getFiles().get(0).getUrl() == null
										|| result.getFiles().get(0).getUrl().trim().equals("")) {
									error = true;
								}
							} catch (Exception exc) {
								exc.printStackTrace();
								error = true;
							}
							success = !error;
							retryTime++;

							if (!success && retryTime == maxRetryTime) {
								if (errorHandler != null) {
									errorHandler.sendEmptyMessage(0);
								}
								
								ActivityShoppingCart.uploadTask.cancel(true);
								ActivityShoppingCart.uploadTask = null;
								return null;
							}

							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							if (success) {
								if (result != null) {
									AppLog.log("File uploaded");
									// Publishes the count before incrementing it, then stores the
									// first returned URL on the subimage's photo.
									publishProgress(uploadedCount);
									uploadedCount++;
									ArrayList<Image> files = result.getFiles();
									if (files != null && files.size() != 0) {
										subImage.photo.setImageUrl(result.getFiles().get(0).getUrl());
									}
								} else {
									AppLog.log("Cannot upload file");
									return null;
								}
							}
						}
					}
					// Only the first design resumes mid-way; later ones start at their first subimage.
					subimageStartIndex = 1;
				}

				if (this.isCancelled()) {
					uploadedCount = 0;
					totalCount = 0;
					return null;
				}
				
				String color = "";
				// Unless the selected color is -2, it becomes '#' plus its hex digits; 0xff112233
				// gives "#ff112233".
				if(item.getSelectedColor() != -2) {
					color = "#" + Integer.toHexString(item.getSelectedColor());
				}
				
				
				JSONObject exportJson = product.buildExportJson(color, item.getProductId());

				Image backImage;
				String exportImageUrl = "";

				// upload the preview image only when it is a locally
				// saved image; otherwise its path is used as it is.
				Log.i("UploadImagesTask", "Product preview image: " + item.getProductImage());
				// Preview images under the saved-images path are uploaded with the same
				// three-attempt rule; any other value is used as the URL directly.
				if(item.getProductImage().contains(Constants.PREF_SAVED_IMAGES_PATH)) {

					boolean success = false;
					int retryTime = 0;
					int maxRetryTime = 3;
					FileResult result = null;
					while (!success) {
						boolean error = false;
						try {
							result = RestClient.uploadImage(
									item.getProductImage(), context);
							if (result == null || result.getFiles() == null || result.getFiles().size() == 0
									|| result.getFiles().get(0) == null
									|| result.getFiles().get(0).getUrl() == null
									|| result.getFiles().get(0).getUrl().trim().equals("")) {
								error = true;
							}
						} catch (Exception exc) {
							exc.printStackTrace();
							error = true;
						}
						success = !error;
						retryTime++;

						if (!success && retryTime == maxRetryTime) {
							if (errorHandler != null) {
								errorHandler.sendEmptyMessage(0);
							}
							
							ActivityShoppingCart.uploadTask.cancel(true);
							ActivityShoppingCart.uploadTask = null;
							return null;
						}

						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						if (success) {
							if (result != null) {
								ArrayList<Image> files = result.getFiles();
								if (files != null && files.size() != 0) {
									exportImageUrl = result.getFiles().get(0).getUrl();
								} else {
									exportImageUrl = "";
								}
							} else {
								AppLog.log("Cannot upload file");
								exportImageUrl = "";
							}
						}
					}
				} else {
					exportImageUrl = item.getProductImage();
				}

				// Copies of the design image: the per-subimage products take their single
				// subimage's quantity, the multi-type product of type 1 takes 4, and all others
				// take 1.
				int quantity = 1;
				
				if(item.getProductId() == 49
						|| item.getProductId() == 50
						|| item.getProductId() == 48
						|| item.getProductId() == Constants.ProductIds.SUBIMAGE_QUANTITY_PRODUCT
						|| item.getProductId() == Constants.ProductIds.PER_SUBIMAGE_PRODUCT
						|| (item.getProductId() == Constants.ProductIds.MULTI_TYPE_PRODUCT && item.getProductType() == 4)) { 
					quantity = product.getSubimages().get(0).quantity;
				} else if(item.getProductId() == Constants.ProductIds.MULTI_TYPE_PRODUCT && item.getProductType() == 1) {
					quantity = 4;
				}  
					
				// Each copy shares the URL and export JSON but takes the next imageIndex, so with
				// quantity 3 the indexes are 0, 1 and 2.
				for(int idx = 0; idx < quantity; idx++) {
					backImage = new Image(imageIndex, exportImageUrl, exportJson.toString(), "");
					images.add(backImage);
					imageIndex++;					
				}	
				
				// When the second design slot is empty, a canvas of the design's print size in the
				// item color is added, at the current imageIndex without advancing it.
				if(item.getProductId() == Constants.ProductIds.BLANK_BACK_PRODUCT && item.getCustomizeProductStringArray().get(1).equalsIgnoreCase("")) {	// add a plain canvas image when no second design exists
					JSONObject canvasJson = buildCanvasJson(color, product.getPrintWidth(), product.getPrintHeight());
					backImage = new Image(imageIndex, exportImageUrl, canvasJson.toString(), "");
					images.add(backImage);
				}
								
			}
			// Only the first item resumes mid-way; later ones start at their first design.
			startIndex = 1;

			// A variant that cannot be parsed fails the task, as a failed upload does.
			productVariantJson = item.getProductVariantString();
			// Items without a variant string produce no order item, though their images have
			// already been uploaded.
			if (productVariantJson != null) {
				try {
					productVariant = new ProductVariant(new JSONObject(productVariantJson));
				} catch (JSONException e) {
					e.printStackTrace();
					if (errorHandler != null) {
						errorHandler.sendEmptyMessage(0);
					}
					ActivityShoppingCart.uploadTask.cancel(true);
					ActivityShoppingCart.uploadTask = null;
					return null;
				}
				if (productVariant != null) {
					sku = productVariant.getSku();
					// The order quantity comes from the cart item and is separate from the image
					// copies made above.
					orderItem = new OrderItem(item.getQuantity(), sku, -1, images);
					orders.add(orderItem);
				}
			}
		}

		// A cancellation after the last item still discards the orders built so far.
		if (this.isCancelled()) {
			uploadedCount = 0;
			totalCount = 0;
			return null;
		}
		
		Log.i("UploadImagesTask", "----------Order items");
		// Logging only; the list is returned unchanged.
		for(int i = 0; i < orders.size(); i++) {
			Log.i("UploadImagesTask", "----------Order " + i + ".   Qty: " + orders.get(i).getQuantity() + "   Sku: " + orders.get(i).getSku());
			for(int idx = 0; idx < orders.get(i).getImages().size(); idx++) {
				Image image = orders.get(i).getImages().get(idx);				
				Log.i("UploadImagesTask", "-------------Image url: " + image.getUrl() + "   Index: " + image.getIndex() + "    ThumbnailUrl: " + image.getThumbnailUrl());
			}
		}
		
		return orders;
	}
}
