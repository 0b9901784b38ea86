/*
 * Stand-in for the Android repackaging of Apache HttpClient's ClientProtocolException (no
 * registry serves that repackaging); it is the same exception as Apache's.
 */
package ch.boye.httpclientandroidlib.client;

public class ClientProtocolException extends org.apache.http.client.ClientProtocolException {

	public ClientProtocolException(String message) {
		super(message);
	}
}
