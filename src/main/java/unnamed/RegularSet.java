/*
 * Holds the elements both as an array in insertion order and as a hash table indexed through mask.
 * contains probes the table, while size, iteration and hashCode use the array or the cached hash.
 */
package unnamed;

/**
 * A set of two or more elements: the elements in insertion order, and the open-addressed table
 * that ImmutableSet.construct filled with them.
 */
final class RegularSet<E> extends ImmutableSet<E>
{
    final Object[] elements;
    private final int cachedHashCode;
    final Object[] table;
    private final int mask;

    RegularSet(Object[] elements, int hashCode, Object[] table, int mask)
    {
        this.elements = elements;
        this.cachedHashCode = hashCode;
        this.table = table;
        this.mask = mask;
    }

    public boolean contains(Object target)
    {
        // A null never matches, since null elements are not stored.
        if (target == null)
            return false;
        // Probes as construct placed the elements: same smear, same mask, one slot onward.
        for (int hash = Hashing.smear(target.hashCode());; hash++)
        {
            // The mask keeps every probe inside the table, wrapping past the end. The first empty
            // slot ends the search as a miss.
            Object candidate = this.table[hash & this.mask];
            if (candidate == null)
                return false;
            if (candidate.equals(target))
                return true;
        }
    }

    public UnmodifiableIterator<E> createIterator()
    {
        // Iterates the insertion-ordered array, not the sparse table.
        return (UnmodifiableIterator) new ArrayView(this.elements.length, this.elements);
    }

    public int size()
    {
        return this.elements.length;
    }

    public int hashCode()
    {
        // The sum passed to the constructor, never recomputed here.
        return this.cachedHashCode;
    }

    boolean isHashCodeCached()
    {
        return true;
    }
}
