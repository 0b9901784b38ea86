/*
 * Reuses ImageLoader's caching, sampling and threading, and changes only where the bytes come
 * from: openStream asks the DropboxClient for the thumbnail named by the url string.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import android.content.Context;

/**
 * An ImageLoader for Dropbox thumbnails: each one is fetched through the signed-in client.
 */
public class DropboxImageLoader extends ImageLoader {

	private final DropboxClient client;

	public DropboxImageLoader(Context context, DropboxClient client) {
		super(context);
		this.client = client;
	}

	@Override
	protected InputStream openStream(String url) throws IOException {
		return client.getThumbnail(url);
	}
}
