/*
 * Stands in for the Dropbox SDK's API client (the object holding the signed-in session): it
 * fetches thumbnails from the Dropbox stand-in with the session's token.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DropboxClient {

	public static interface LoadCallback {
		void onLoaded(DropboxClient client);
	}

	private final String accessToken;

	public DropboxClient(String accessToken) {
		this.accessToken = accessToken;
	}

	/** Opens the thumbnail at url, signed with the token; an answer other than 200 throws. */
	public InputStream getThumbnail(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestProperty("Authorization", "Bearer " + accessToken);
		int status = connection.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("HTTP " + status + " from " + url);
		}
		return connection.getInputStream();
	}
}
