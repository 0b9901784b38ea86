/*
 * Stores no keys of its own: contains asks the map, size is the map's size, and the iterator walks
 * the map's entries and yields each key in entry order.
 */
package unnamed;

import java.util.Map;

/**
 * The keys of an ImmutableMap, read through its entries.
 */
final class MapKeySet<K, V> extends ViewSet<K>
{
    private final ImmutableMap<K, V> map;

    MapKeySet(ImmutableMap<K, V> map)
    {
        this.map = map;
    }

    public boolean contains(Object target)
    {
        return this.map.containsKey(target);
    }

    public UnmodifiableIterator<K> createIterator()
    {
        final UnmodifiableIterator<Map.Entry<K, V>> entries = this.map.getEntries().createIterator();
        return new UnmodifiableIterator<K>()
        {
            public boolean hasNext()
            {
                return entries.hasNext();
            }

            public K next()
            {
                // The entry iterator's own end check applies, since next delegates straight to it.
                return entries.next().getKey();
            }
        };
    }

    public int size()
    {
        return this.map.size();
    }
}
