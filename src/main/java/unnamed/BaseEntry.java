/*
 * Backs Maps.immutableEntry with a key and value fixed at construction; either of them may be
 * null.
 */
package unnamed;

import java.util.Map;

/**
 * A read-only map entry, equal to and hashing like any Map.Entry with the same key and value.
 */
class BaseEntry<K, V> implements Map.Entry<K, V>
{
    private final K key;
    private final V value;

    BaseEntry(K key, V value)
    {
        this.key = key;
        this.value = value;
    }

    public final K getKey()
    {
        return this.key;
    }

    public final V getValue()
    {
        return this.value;
    }

    public final V setValue(V value)
    {
        // Always throws, so an entry never changes after construction.
        throw new UnsupportedOperationException();
    }

    public boolean equals(Object object)
    {
        // Any Map.Entry implementation can compare equal, not only BaseEntry, so the other side is
        // read through its getters.
        if (!(object instanceof Map.Entry))
            return false;
        Map.Entry<?, ?> other = (Map.Entry<?, ?>) object;
        return equal(this.key, other.getKey()) && equal(this.value, other.getValue());
    }

    private static boolean equal(Object a, Object b)
    {
        return (a == null) ? (b == null) : a.equals(b);
    }

    public int hashCode()
    {
        // XOR of the two hashes, with 0 for null; e.g. key "a" with value "a" hashes to 0.
        return (this.key == null ? 0 : this.key.hashCode()) ^ (this.value == null ? 0 : this.value.hashCode());
    }

    public String toString()
    {
        return this.key + "=" + this.value;
    }
}
