/*
 * Renders one row per sticker subimage, showing the photo under a shared design overlay and a
 * quantity label. Sizes are unknown until layout, so getView registers pre-draw listeners that
 * record the measured sizes, set the product's global scale, release readyLatch and call
 * notifyDataSetChanged, which runs getView again with the sizes known. Later passes load the
 * overlay once onto the product's first overlay and draw each ready subimage once into a cached
 * previewBitmap that further passes reuse.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.BaseAdapter;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import print.io.beans.CustomizeProduct;
import print.io.beans.CustomizeProductSubimage;
import print.io.beans.productvariants.ProductBuildInfo;
import print.io.view.CustomizeProductView;
import print.io.view.ImageViewBookProducts;

public class StickerAdapter extends BaseAdapter {
	private LayoutInflater inflater;
    private ArrayList<CustomizeProductSubimage> subimages;
    private ImageLoader imageLoader;

    /**
     * Zero means not yet measured; getView's branches depend on this, and the getters return 0
     * until the first pre-draw.
     */
    private int imageWidth = 0;
    private int  imageHeight = 0;
    private int overlayWidth = 0;
    private int overlayHeight = 0;

    /**
     * Static so that StickerHolder, a static nested class, can read them; every constructor call
     * overwrites them for all instances.
     */
    static ProductBuildInfo overlayBuildInfo;
    static ProductBuildInfo imageBuildInfo;

    private CustomizeProduct product;
    /**
     * Cleared as soon as the overlay load starts, so at most one load is requested per adapter.
     */
    private boolean needsOverlayLoad = true;
    private final CountDownLatch readyLatch;

    public StickerAdapter(Activity context, CustomizeProduct product, ArrayList<CustomizeProductSubimage> subimages, int cellSize, CountDownLatch readyLatch) {
        inflater = context.getLayoutInflater();
        this.subimages = subimages;
        overlayBuildInfo = product.getProductInfoDesign();
        imageBuildInfo = product.getProductInfoImage();
        imageLoader = new ImageLoader(context);
        this.product = product;
        this.readyLatch = readyLatch;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getOverlayWidth() {
        return overlayWidth;
    }

    public int getOverlayHeight() {
        return overlayHeight;
    }

    public ArrayList<CustomizeProductSubimage> getSubimages() {
    	return this.subimages;
    }
    
    /**
     * Afterwards imageLoader is null, yet getView still calls it while the overlay load has not
     * started, so call this only once rows are no longer drawn.
     */
    public void recycle() {
        imageLoader.clearCache();
        imageLoader = null;
    }
    
    public int getCount() {
        return subimages.size();
    }
    
    public Object getItem(int position) {
        return subimages.get(position);
    }
    
    public long getItemId(int position) {
        return 0;
    }
    
    public View getView(final int position, View convertView, ViewGroup parent) {
        final StickerHolder holder;
    	
    	if(convertView == null) {
    		convertView = inflater.inflate(R.layout.list_item_stickerbook, null);
    		
    		holder = new StickerHolder(convertView);
    		
    		convertView.setTag(holder);
    	} else {
    		holder = (StickerHolder) convertView.getTag();
    	}
    	
    	// Set quantity
    	holder.quantityText.setText("Qty " + subimages.get(position).quantity);

        Log.i(StickerAdapter.class.getName(), "-----------getView Set bitmap on imageView position=" + position + "  url=" + subimages.get(position).photo.getUri());

        // Each getView call made while the size is unknown adds another listener, and each
        // listener removes itself after its first pre-draw. The progress bar stays visible until a
        // later pass shows a bitmap.
        if (imageWidth == 0 || imageHeight == 0) {
            holder.imageView.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    imageWidth = holder.imageView.getMeasuredWidth();
                    imageHeight = holder.imageView.getMeasuredHeight();
                    Log.i(StickerAdapter.class.getName(), "getView onPreDraw imageView width=" + imageWidth + " height=" + imageHeight);

                    // Product area in build-info units: with x1=0, x2=600, y1=0, y2=300 and a 300
                    // by 200 view, the scales are 0.5 and 0.667, and the smaller one, 0.5, is kept
                    // so the whole area fits.
                    float productWidth = imageBuildInfo.getX2() - imageBuildInfo.getX1();
                    float productHeight = imageBuildInfo.getY2() - imageBuildInfo.getY1();

                    float imageScaleWidth = imageWidth / productWidth;
                    float imageScaleHeight = imageHeight / productHeight;

                    float imageScale = Math.min(imageScaleWidth, imageScaleHeight);

                    product.setGlobalScale(imageScale);

                    // Release waiters once the image view has a real size
                    if (imageWidth != 0 && imageHeight != 0) {
                        // A zero measurement leaves the latch alone while the listener is still
                        // removed; the notify below triggers another getView, which registers a
                        // fresh listener because the width is still 0.
                        readyLatch.countDown();
                    }
                    holder.imageView.getViewTreeObserver().removeOnPreDrawListener(this);

                    // Since we messed around with a ViewTreeObserver, tell the view to update itself
                    notifyDataSetChanged();
                    return true;
                }
            });

            holder.progressBar.setVisibility(View.VISIBLE);
         }

        // Same measure-then-notify pattern for the overlay view, without touching the latch or the
        // scale.
        if (overlayHeight == 0 || overlayWidth == 0) {
            holder.overlayView.getViewTreeObserver().addOnPreDrawListener(new OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {

                    overlayWidth = holder.overlayView.getMeasuredWidth();
                    overlayHeight = holder.overlayView.getMeasuredHeight();
                    Log.i(StickerAdapter.class.getName(), "getView onPreDraw overlayView width=" + overlayWidth + " height=" + overlayHeight);

                    holder.overlayView.getViewTreeObserver().removeOnPreDrawListener(this);

                    // Since we messed around with a ViewTreeObserver, tell the view to update itself
                    notifyDataSetChanged();
                    return true;
                }
            });
        }

        if (overlayHeight != 0 && overlayWidth != 0) { // Only if we know how big the overlay should be sized, do we try to load it
            if (needsOverlayLoad) {
                needsOverlayLoad = false;
                // Width and height are passed to the loader as 0; the listener itself rescales the
                // loaded bitmap to the measured overlay size.
                imageLoader.loadImage(overlayBuildInfo.getOverlayImageUrl(), holder.overlayView, 0, 0, new CustomizeProductView.ImageLoadListener() {
                    @Override
                    public void onImageLoaded() {
                        if (holder.overlayView.getDrawable() != null) {
                            // The scaled copy is stored on the product's first overlay, which must
                            // exist, and every row then shows this one bitmap. On failure the flag
                            // stays false, so no retry is made.
                            product.getOverlays().get(0).bitmap = Bitmap.createScaledBitmap(
                                    ((BitmapDrawable) holder.overlayView.getDrawable()).getBitmap(), overlayWidth, overlayHeight, true);

                            StickerAdapter.this.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onImageFailed() {}
                });
            }

            // Runs on every pass once sizes are known, so rows drawn or reused after the load also
            // get the overlay.
            if (product.getOverlays().get(0).bitmap != null) {
                holder.overlayView.setImageBitmap(product.getOverlays().get(0).bitmap);
            }
        }


        if (imageWidth != 0 && imageHeight != 0) {

            // With no source bitmap yet, the row shows progress and returns; it is drawn again on
            // the next notifyDataSetChanged.
            if (subimages.get(position).bitmap == null) {

                // Restore the loading progress and skip
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.imageView.setImageDrawable(null);

                Log.i(StickerAdapter.class.getName(), "getView Bitmap on position=" + position + "is NULL");

                return convertView;
            }

            // A cached preview already matches the view's size, so it is shown with an identity
            // matrix and the costly render below is skipped.
            if (subimages.get(position).previewBitmap != null) {
                holder.progressBar.setVisibility(View.GONE);
                holder.imageView.setImageMatrix(new Matrix());
                holder.imageView.setImageBitmap(subimages.get(position).previewBitmap);

                return convertView;
            }

            // If we made it this far, we actuall want to load the image from scratch, but only if the right matrix is ready for us
            if (subimages.get(position).matrixInitialized) {

                holder.progressBar.setVisibility(View.GONE);
                // MATRIX makes the view apply the subimage's matrix as given instead of fitting
                // the bitmap itself.
                holder.imageView.setScaleType(ScaleType.MATRIX);
                holder.imageView.setImageMatrix(new Matrix());
                holder.imageView.setImageMatrix(subimages.get(position).matrix);
                holder.imageView.setImageBitmap(subimages.get(position).bitmap);

                // Now that we have the fully populated image with our bitmap in it, we can copy that into the previewBitmap
                subimages.get(position).previewBitmap = Bitmap.createBitmap(imageWidth, imageHeight, Config.ARGB_8888);
                // The preview is allocated at the view's measured size; ARGB_8888 takes 4 bytes a
                // pixel, so a 300 by 200 view costs 240,000 bytes per subimage.
                Canvas canvas = new Canvas(subimages.get(position).previewBitmap);

                // Laying out at the measured size before drawing makes the canvas capture exactly
                // what the row shows, matrix included.
                holder.imageView.layout(0, 0, imageWidth, imageHeight);
                holder.imageView.draw(canvas);

                //set the left right top and bottom values to be used when applying the transformation to the real bitmap
                subimages.get(position).left = imageBuildInfo.getX1();
                subimages.get(position).right = imageBuildInfo.getX2();
                subimages.get(position).top = imageBuildInfo.getY1();
                subimages.get(position).bottom = imageBuildInfo.getY2();

            } else {
                // Until the matrix is ready the row waits like one with no bitmap yet.
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.imageView.setImageDrawable(null);
            }
        }
    	
        return convertView;
    }
    
    public static class StickerHolder {
    	public TextView quantityText;
    	public ImageViewBookProducts imageView, overlayView;
    	public ProgressBar progressBar;

    	public StickerHolder(View root) {

            imageView = (ImageViewBookProducts) root.findViewById(R.id.imageview_stickerbook);
            // Reads the static build info, so a StickerAdapter must have been constructed before
            // any holder is made.
            imageView.setProductBuildInfo(imageBuildInfo);

            overlayView = (ImageViewBookProducts) root.findViewById(R.id.imageview_overlay);
            overlayView.setProductBuildInfo(overlayBuildInfo);

    		quantityText = (TextView) root.findViewById(R.id.textview_quantity);
    		progressBar = (ProgressBar) root.findViewById(R.id.image_progress);
    	}
    }   
}
