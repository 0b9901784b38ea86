package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

/**
 * Maps beans to and from their JSON form through Gson.
 */
public class JsonMapper {

	private static final Gson GSON = new Gson();

	public <T> T fromJson(String json, Class<T> type) throws JsonParseException {
		try {
			return GSON.fromJson(json, type);
		} catch (JsonSyntaxException e) {
			throw new JsonParseException(e);
		}
	}

	public String toJson(Object object) {
		return GSON.toJson(object);
	}
}
