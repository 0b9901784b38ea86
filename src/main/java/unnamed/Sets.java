package unnamed;

import java.util.Set;

/**
 * Shared implementations of equals and hashCode for the Set classes here.
 */
public final class Sets
{
    /**
     * The Set contract: equal to any Set with the same elements.
     */
    static boolean equalsImpl(Set<?> set, Object object)
    {
        if (set == object)
            return true;
        if (object instanceof Set)
        {
            Set<?> other = (Set<?>) object;
            // Equal sizes plus containment in one direction are enough, since sets hold no
            // duplicates: {a,b} equals {b,a} but not {a,b,c}.
            return (set.size() == other.size()) && set.containsAll(other);
        }
        return false;
    }

    /**
     * The Set contract: the sum of the element hashes.
     */
    static int hashCodeImpl(Set<?> set)
    {
        int hashCode = 0;
        for (Object element : set)
        {
            // A null element adds 0, so {x, null} has the same hash as {x}.
            hashCode += (element != null ? element.hashCode() : 0);
        }
        return hashCode;
    }
}
