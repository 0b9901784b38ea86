/*
 * Stands in for the Dropbox SDK's API client (the object holding the signed-in session): it
 * fetches thumbnails from the Dropbox stand-in with the session's token.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class DropboxClient {

	public static interface LoadCallback {
		void onLoaded(DropboxClient client);
	}

	private final String accessToken;

	public DropboxClient(String accessToken) {
		this.accessToken = accessToken;
	}

	/** Opens the thumbnail at url, signed with the token; an error answer throws. */
	public InputStream getThumbnail(String url) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		connection.setRequestProperty("Authorization", "Bearer " + accessToken);
		return connection.getInputStream();
	}
}
