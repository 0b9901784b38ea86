/*
 * Stores no values of its own: contains asks the map's containsValue, size is the map's size, and
 * the iterator yields each entry's value in entry order, so a repeated value appears once per
 * entry.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

/**
 * The values of an ImmutableMap, read through its entries.
 */
final class MapValues<K, V> extends ValueCollection<V>
{
    private final ImmutableMap<K, V> map;

    MapValues(ImmutableMap<K, V> map)
    {
        this.map = map;
    }

    public boolean contains(Object target)
    {
        return this.map.containsValue(target);
    }

    /**
     * Each call returns a new iterator, independent of earlier ones.
     */
    public Iterator<V> iterator()
    {
        final UnmodifiableIterator<Map.Entry<K, V>> entries = this.map.getEntries().createIterator();
        return new UnmodifiableIterator<V>()
        {
            public boolean hasNext()
            {
                return entries.hasNext();
            }

            public V next()
            {
                return entries.next().getValue();
            }
        };
    }

    public int size()
    {
        return this.map.size();
    }
}
