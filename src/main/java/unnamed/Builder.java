/*
 * A package-scoped bag of fields with no methods. Every field keeps Java's default (0, false or
 * null) until package code assigns it.
 */
package unnamed;

import android.graphics.BitmapFactory;
import android.os.Handler;

/**
 * The settings an ImageRequest copies.
 */
public class Builder
{
    int width;
    int height;
    int inSampleSize;
    boolean cacheInMemory;
    boolean cacheOnDisk;
    boolean considerExif;
    Decoder decoder;
    BitmapFactory.Options decodingOptions;
    int delay;
    Object extraData;
    ImageAware preProcessor;
    ImageAware postProcessor;
    Listener downloader;
    Handler handler;
}
