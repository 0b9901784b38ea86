/*
 * Static helpers for org.json data: joining dotted paths, collecting keys in sorted order, finding
 * a key whose scalar values tell every object in an array apart, indexing objects by a key, and
 * counting value frequencies. findUniqueKey draws candidate keys from the first element through
 * keysOf and tests each one with isUniqueKey.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils
{
    private static Integer ONE = new Integer(1);

    public static String joinPath(String base, String added)
    {
        // An empty base yields added alone, so a top-level path gets no leading dot; for example,
        // "a" and "b" join to "a.b".
        if (!"".equals(base))
        {
            return (base + "." + added);
        }
        return added;
    }

    public static String formatEntry(String path, String key, Object value)
    {
        return (path + "[" + key + "=" + value + "]");
    }

    public static String findUniqueKey(JSONArray array) throws JSONException
    {
        // Candidates come only from the first element, so the array must be non-empty and start
        // with a JSONObject, or get or the cast throws. Keys are tried in sorted order, the first
        // that passes isUniqueKey is returned, and null is returned if none passes.
        JSONObject head = (JSONObject) array.get(0);
        for (String key : keysOf(head))
        {
            if (isUniqueKey(key, array))
            {
                return key;
            }
        }
        return null;
    }

    public static <T> Map<T, Integer> countFrequencies(Collection<T> values)
    {
        Map<T, Integer> result = new HashMap<T, Integer>();
        for (T value : values)
        {
            // Example: [a, b, a] gives {a=2, b=1}; the shared ONE is stored for each value seen
            // for the first time.
            Integer frequency = result.get(value);
            if (frequency != null)
                result.put(value, 1 + frequency);
            else
                result.put(value, ONE);
        }
        return result;
    }

    public static Map<Object, JSONObject> indexByKey(JSONArray array, String key) throws JSONException
    {
        Map<Object, JSONObject> map = new HashMap<Object, JSONObject>();
        for (int i = 0; i < array.length(); i++)
        {
            JSONObject element = (JSONObject) array.get(i);
            // When two objects have the same key value, the later one replaces the earlier; an
            // object without the key makes get throw JSONException.
            map.put(element.get(key), element);
        }
        return map;
    }

    public static Set<String> keysOf(JSONObject json)
    {
        // A TreeSet returns the keys in sorted order, so findUniqueKey tries candidates in the
        // same order on every call.
        Set<String> result = new TreeSet<>();
        for (Iterator keys = json.keys(); keys.hasNext();)
        {
            result.add((String) keys.next());
        }
        return result;
    }

    private static boolean isScalar(Object value)
    {
        // Anything other than a nested JSONObject or JSONArray counts as scalar, including
        // strings, numbers, booleans and JSONObject.NULL.
        return !(value instanceof JSONObject || value instanceof JSONArray);
    }

    public static boolean isUniqueKey(String key, JSONArray array) throws JSONException
    {
        // Fails at the first element that is not an object, lacks the key, holds a nested object
        // or array under it, or repeats an earlier value by equals; an empty array passes.
        Set<Object> values = new HashSet<>();
        for (int i = 0; i < array.length(); i++)
        {
            Object item = array.get(i);
            if (item instanceof JSONObject)
            {
                JSONObject entry = (JSONObject) item;
                if (!entry.has(key))
                    return false;
                Object value = entry.get(key);
                if (!isScalar(value))
                    return false;
                if (values.contains(value))
                    return false;
                values.add(value);
            }
            else
                return false;
        }
        return true;
    }

    public static List<Object> toList(JSONArray array) throws JSONException
    {
        List<Object> result = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++)
        {
            result.add(array.get(i));
        }
        return result;
    }

    public static boolean allScalar(JSONArray array) throws JSONException
    {
        for (int i = 0; i < array.length(); i++)
        {
            if (!isScalar(array.get(i)))
                return false;
        }
        return true;
    }

    public static boolean allObjects(JSONArray array) throws JSONException
    {
        for (int i = 0; i < array.length(); i++)
        {
            if (!(array.get(i) instanceof JSONObject))
                return false;
        }
        return true;
    }
}
