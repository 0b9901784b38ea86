/*
 * Singleton ImmutableSet with no elements: contains is always false, size is 0, and each iterator
 * wraps a new zero-length array.
 */
package unnamed;

/**
 * The one empty set, shared by every element type.
 */
final class EmptySet extends ImmutableSet<Object>
{
    static final EmptySet INSTANCE = new EmptySet();

    private EmptySet()
    {
    }

    public boolean contains(Object target)
    {
        return false;
    }

    public UnmodifiableIterator<Object> createIterator()
    {
        return new ArrayView(0, new Object[0]);
    }

    public int size()
    {
        return 0;
    }
}
