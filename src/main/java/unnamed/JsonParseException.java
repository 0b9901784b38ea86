package unnamed;

/**
 * Thrown by {@link JsonMapper#fromJson} when the text is not the JSON form of the class.
 */
public class JsonParseException extends RuntimeException {

	public JsonParseException(Throwable cause) {
		super(cause);
	}
}
