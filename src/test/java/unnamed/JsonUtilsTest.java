/*
 * Tests the JsonUtils helpers on org.json values: dotted paths and entry labels, finding and
 * checking a key whose values tell an array's objects apart, indexing an array by a key,
 * converting arrays to lists, checking element kinds and counting frequencies. PEOPLE holds three
 * objects whose names repeat but whose ids do not.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class JsonUtilsTest {

	private static final String PEOPLE = "[{\"name\":\"ann\",\"id\":1,\"team\":\"x\"},"
			+ "{\"name\":\"bob\",\"id\":2,\"team\":\"x\"},{\"name\":\"ann\",\"id\":3,\"team\":\"y\"}]";

	@Test
	public void pathsAndEntries() {
		// An empty prefix adds no leading dot.
		assertEquals("a", JsonUtils.joinPath("", "a"));
		assertEquals("x.a", JsonUtils.joinPath("x", "a"));
		// formatEntry appends [key=value] to the path.
		assertEquals("x.a[id=3]", JsonUtils.formatEntry(JsonUtils.joinPath("x", "a"), "id", 3));
	}

	@Test
	public void uniqueKeysAndIndexes() throws JSONException {
		JSONArray people = new JSONArray(PEOPLE);
		// Keys come back sorted, id, name, team, not in the order the object was written.
		assertEquals(Arrays.asList("id", "name", "team"), Arrays.asList(JsonUtils.keysOf(people.getJSONObject(0)).toArray()));
		// id is the only key whose values all differ across the array.
		assertEquals("id", JsonUtils.findUniqueKey(people));
		assertFalse(JsonUtils.isUniqueKey("name", people));
		assertTrue(JsonUtils.isUniqueKey("id", people));
		assertFalse(JsonUtils.isUniqueKey("age", people));
		// Object values never make a key unique, even when they differ.
		assertFalse(JsonUtils.isUniqueKey("k", new JSONArray("[{\"k\":{}},{\"k\":{\"a\":1}}]")));
		// Fails when any element is not an object.
		assertFalse(JsonUtils.isUniqueKey("k", new JSONArray("[{\"k\":1},2]")));
		// An empty array counts as unique for any key, yet findUniqueKey throws JSONException on
		// it below.
		assertTrue(JsonUtils.isUniqueKey("k", new JSONArray()));
		// null when no key has distinct values across the array.
		assertNull(JsonUtils.findUniqueKey(new JSONArray("[{\"k\":1},{\"k\":1}]")));
		try {
			JsonUtils.findUniqueKey(new JSONArray());
			fail();
		} catch (JSONException expected) {
		}

		Map<Object, JSONObject> byName = JsonUtils.indexByKey(people, "name");
		// A repeated key value keeps the later object, so ann maps to id 3, and the stored value
		// is the array's own object, as assertSame shows.
		assertEquals(2, byName.size());
		assertEquals(3, byName.get("ann").getInt("id"));
		assertSame(people.get(1), byName.get("bob"));
	}

	@Test
	public void listsAndKinds() throws JSONException {
		JSONArray mixed = new JSONArray("[1,\"a\",null,[2],{}]");
		// JSON null comes back as JSONObject.NULL, not Java null; the nested array and object
		// still count towards the size of 5.
		assertEquals(Arrays.asList(1, "a", JSONObject.NULL), JsonUtils.toList(mixed).subList(0, 3));
		assertEquals(5, JsonUtils.toList(mixed).size());
		// Strings, numbers, null and booleans count as scalars; a nested array or object does not.
		assertTrue(JsonUtils.allScalar(new JSONArray("[1,\"a\",null,true]")));
		assertFalse(JsonUtils.allScalar(mixed));
		assertTrue(JsonUtils.allObjects(new JSONArray("[{},{\"a\":1}]")));
		assertFalse(JsonUtils.allObjects(new JSONArray("[{},[]]")));
		// Both checks hold for an empty array.
		assertTrue(JsonUtils.allScalar(new JSONArray()) && JsonUtils.allObjects(new JSONArray()));

		Map<String, Integer> expected = new HashMap<>();
		expected.put("a", 2);
		expected.put("b", 1);
		assertEquals(expected, JsonUtils.countFrequencies(Arrays.asList("a", "b", "a")));
	}
}
