/*
 * Base for read-only maps: subclasses supply lookup, value search and the entry set, and this
 * class builds key, value and entry views lazily and caches each one in a transient field on first
 * use. Every mutator throws UnsupportedOperationException, and equals and hashCode both work
 * through the entry set.
 */
package unnamed;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public abstract class ImmutableMap<K, V> implements Serializable, Map<K, V>
{
    /**
     * Null until first requested; transient, so after deserialization they are null again and get
     * rebuilt on demand.
     */
    private transient ImmutableSet<Entry<K, V>> entries;
    private transient ImmutableSet<K> keys;
    private transient ValueCollection<V> values;

    ImmutableMap()
    {
    }

    /**
     * Rejects a null key or a null value through Preconditions.checkNotNull, with a message naming
     * which one was null, before wrapping the pair.
     */
    public static <K, V> Entry<K, V> entryOf(K k, V v)
    {
        return Maps.immutableEntry(Preconditions.checkNotNull(k, "null key"),
                Preconditions.checkNotNull(v, "null value"));
    }

    public abstract boolean isPartialView();

    abstract ImmutableSet<Entry<K, V>> createEntries();

    ImmutableSet<K> createKeys()
    {
        return new MapKeySet(this);
    }

    public final void clear()
    {
        throw new UnsupportedOperationException();
    }

    /**
     * Any key for which get returns null is reported as absent.
     */
    public boolean containsKey(Object object)
    {
        return (get(object) != null);
    }

    public abstract boolean containsValue(Object object);

    ValueCollection<V> createValues()
    {
        return new MapValues(this);
    }

    public ImmutableSet<Entry<K, V>> getEntries()
    {
        // Reads the field once into a local, so the method returns whichever set it built or
        // found; callers that race may each call createEntries, and the last write is the one
        // kept.
        ImmutableSet<Entry<K, V>> entries1 = this.entries;
        if (entries1 == null)
        {
            entries1 = createEntries();
            this.entries = entries1;
        }
        return entries1;
    }

    public Set entrySet()
    {
        return getEntries();
    }

    public boolean equals(Object object)
    {
        if (object == this)
        {
            return true;
        }
        if (object instanceof Map)
        {
            Map map = (Map) object;
            // Compares entry sets, so this map equals any Map, of any class, whose entry set is
            // equal.
            return getEntries().equals(map.entrySet());
        }
        return false;
    }

    public ImmutableSet<K> getKeys()
    {
        ImmutableSet<K> keys1 = this.keys;
        if (keys1 == null)
        {
            keys1 = createKeys();
            this.keys = keys1;
        }
        return keys1;
    }

    public ValueCollection<V> getValues()
    {
        ValueCollection<V> values1 = this.values;
        if (values1 == null)
        {
            values1 = createValues();
            this.values = values1;
        }
        return values1;
    }

    public abstract V get(Object object);

    public int hashCode()
    {
        return getEntries().hashCode();
    }

    public boolean isEmpty()
    {
        return (size() == 0);
    }

    public Set keySet()
    {
        return getKeys();
    }

    public final V put(K k, V v)
    {
        throw new UnsupportedOperationException();
    }

    public final void putAll(Map<? extends K, ? extends V> map)
    {
        throw new UnsupportedOperationException();
    }

    public final V remove(Object object)
    {
        throw new UnsupportedOperationException();
    }

    public String toString()
    {
        return Maps.mapToString(this);
    }

    public Collection values()
    {
        return getValues();
    }
}
