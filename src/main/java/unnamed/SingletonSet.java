/*
 * Stores one element and computes its hash lazily, or takes the hash it is given.
 */
package unnamed;

/**
 * A set of one element. The hash is cached when given, or once computed.
 */
final class SingletonSet<E> extends ImmutableSet<E>
{
    final E element;
    // 0 means not known yet.
    private int cachedHashCode;

    SingletonSet(E element)
    {
        // This constructor rejects null. The two-argument one stores its arguments unchecked.
        this.element = Preconditions.checkNotNull(element, "null element");
    }

    SingletonSet(E element, int cachedHashCode)
    {
        this.element = element;
        this.cachedHashCode = cachedHashCode;
    }

    public boolean contains(Object target)
    {
        return this.element.equals(target);
    }

    public UnmodifiableIterator<E> createIterator()
    {
        return new SingletonIterator(this.element);
    }

    public int size()
    {
        return 1;
    }

    public int hashCode()
    {
        int code = this.cachedHashCode;
        // An element whose hash really is 0 is rehashed on every call, and isHashCodeCached then
        // stays false.
        if (code == 0)
        {
            code = this.element.hashCode();
            this.cachedHashCode = code;
        }
        return code;
    }

    boolean isHashCodeCached()
    {
        return (this.cachedHashCode != 0);
    }
}
