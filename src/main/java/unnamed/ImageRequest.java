/*
 * Holds an immutable snapshot of image-loading settings, copied field by field from a Builder when
 * the request is constructed.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.os.Handler;

public final class ImageRequest
{
    final int width;
    final int height;
    final int inSampleSize;
    final boolean cacheInMemory;
    final boolean cacheOnDisk;
    final boolean considerExif;
    public final Decoder decoder;
    public final Object extraData;
    final int delay;
    public final  BitmapFactory.Options decodingOptions;
    final ImageAware preProcessor;
    final ImageAware postProcessor;
    final Handler handler;
    final Listener downloader;

    /**
     * Copies each builder field as it is, with no checks; object fields such as the decoding
     * options, processors, handler and downloader are shared references, so later changes to those
     * objects are visible through the request.
     */
    ImageRequest(Builder builder)
    {
        this.width = builder.width;
        this.height = builder.height;
        this.inSampleSize = builder.inSampleSize;

        this.cacheInMemory = builder.cacheInMemory;
        this.cacheOnDisk = builder.cacheOnDisk;

        this.considerExif = builder.considerExif;

        this.decoder = builder.decoder;
        this.decodingOptions = builder.decodingOptions;

        this.delay = builder.delay;
        this.extraData = builder.extraData;

        this.preProcessor = builder.preProcessor;
        this.postProcessor = builder.postProcessor;
        this.downloader = builder.downloader;
        this.handler = builder.handler;
    }
}
