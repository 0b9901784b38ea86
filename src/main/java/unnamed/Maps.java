/*
 * Static helpers over Map: immutableEntry wraps a pair in a BaseEntry, and mapToString prints the
 * entries inside braces.
 */
package unnamed;

import java.util.Map;

public final class Maps
{
    public static <K, V> Map.Entry<K, V> immutableEntry(K key, V value)
    {
        return new BaseEntry<K, V>(key, value);
    }

    /**
     * For example, {a=1, b=2}, in the map's iteration order.
     */
    public static String mapToString(Map<?, ?> map)
    {
        StringBuilder builder = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<?, ?> entry : map.entrySet())
        {
            // The flag keeps the separator out before the first entry; an empty map prints "{}".
            if (!first)
                builder.append(", ");
            first = false;
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.append('}').toString();
    }
}
