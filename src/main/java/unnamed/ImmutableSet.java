/*
 * Base for read-only sets whose static factories return a shared empty set, a single-element set,
 * or a hash-table-backed set. construct removes duplicates while filling an open-addressed table
 * with linear probing, sized by chooseTableSize, and copyOf returns an existing immutable set
 * unchanged when it is neither a view nor partial. Subclasses provide iteration; equals skips the
 * full comparison when both sets report cached, differing hash codes.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public abstract class ImmutableSet<E> extends ValueCollection<E> implements Set<E>
{
    /**
     * Equals 0.7 × 2^30, rounded down; counts at or above it skip the probing loop and go straight
     * to the largest table.
     */
    private static final int CUTOFF = (int) Math.floor(0.7D * 1073741824L);

    ImmutableSet()
    {
    }

    // Smallest power of two that keeps the load factor at or below 0.7.
    private static int chooseTableSize(int elemCount)
    {
        int tableSize = 0;
        if (elemCount < CUTOFF)
        {
            // highestOneBit(n - 1) << 1 is the least power of two at or above n. The loop then
            // doubles until load is at most 0.7. For example, 5 elements stay at 8 (5.6 ≥ 5),
            // while 6 elements go from 8 to 16. Callers must pass at least 2: for 1, tableSize starts at 0
            // and doubling never grows it.
            for (tableSize = Integer.highestOneBit(elemCount - 1) << 1; 0.7D * tableSize < elemCount; tableSize <<= 1) ;
        }
        else
        {
            // Counts from CUTOFF up to 2^30 − 1 get a table of 2^30 slots, a load above 0.7; a
            // count of 2^30 or more fails this check.
            Preconditions.checkArgument(elemCount < 1073741824, "collection too large");
            tableSize = 1073741824;
        }
        return tableSize;
    }

    public static <E> ImmutableSet<E> of(E value)
    {
        return new SingletonSet(value);
    }

    public static <E> ImmutableSet<E> of(E e1, E e2, E e3, E e4, E e5, E e6, E... others)
    {
        // Puts the six fixed arguments and then the varargs into one array for construct, which
        // removes any duplicates.
        Object[] arr = new Object[6 + others.length];
        arr[0] = e1;
        arr[1] = e2;
        arr[2] = e3;
        arr[3] = e4;
        arr[4] = e5;
        arr[5] = e6;
        for (int i = 6; i < arr.length; i++)
        {
            arr[i] = others[i - 6];
        }
        return construct(arr);
    }

    public static <E> ImmutableSet<E> copyOf(Collection<? extends E> elements)
    {
        // The argument itself is returned only when it is an ImmutableSet that is neither a
        // ViewSet nor a partial view; everything else is snapshotted with toArray.
        if ((elements instanceof ImmutableSet) && (!(elements instanceof ViewSet)))
        {
            ImmutableSet<E> set = (ImmutableSet) elements;
            if (!set.isPartialView())
                return set;
        }
        Object[] elems = elements.toArray();
        switch (elems.length)
        {
        // Zero and one element go to the shared empty set and a singleton, so construct receives
        // at least two elements, which chooseTableSize needs.
        case 0:
            return (ImmutableSet<E>) EmptySet.INSTANCE;
        case 1:
            return of((E) elems[0]);
        default:
            return construct(elems);
        }
    }

    // Fills an open-addressed hash table, dropping duplicates; retries when
    // the deduplicated elements need a different table size.
    private static <E> ImmutableSet<E> construct(Object... elements)
    {
        int tableSize;
        Object[] table;
        int mask;
        while (true)
        {
            tableSize = chooseTableSize(elements.length);
            table = new Object[tableSize];
            mask = tableSize - 1;
            ArrayList uniques = null;
            // Sum of the raw hashCode of each distinct element, the same value Set.hashCode
            // defines; it is passed to the new set.
            int hashCode = 0;
            for (int i = 0; i < elements.length; i++)
            {
                Object element = elements[i];
                int code = element.hashCode();
                // Only the low bits, taken with hash & mask, choose the slot, so the code is
                // passed through Hashing.smear first.
                int hash = Hashing.smear(code);
                // Linear probing: a slot holding an unequal element sends the search to the next
                // slot; the table has more slots than elements, so an empty slot is always
                // reached.
                while (true)
                {
                    int idx = hash & mask;
                    Object existing = table[idx];
                    if (existing == null)
                    {
                        // uniques stays null until the first duplicate is found; from then on each
                        // new distinct element is also appended to it.
                        if (uniques != null)
                        {
                            uniques.add(element);
                        }
                        table[idx] = element;
                        hashCode += code;
                        break;
                    }
                    if (existing.equals(element))
                    {
                        // On the first duplicate, uniques is seeded with every earlier element,
                        // all of which are distinct because no duplicate had been seen before.
                        if (uniques == null)
                        {
                            uniques = new ArrayList(elements.length);
                            for (int j = 0; j < i; j++)
                            {
                                uniques.add(elements[j]);
                            }
                        }
                        break;
                    }
                    hash++;
                }
            }
            if (uniques != null)
            {
                elements = uniques.toArray();
            }
            // Removing duplicates can shrink the input. A single survivor becomes a singleton with
            // the summed hash code; a count that wants a different table size reruns the loop on
            // the unique elements. Example: 12 inputs give a table of 32 (0.7 × 16 = 11.2 < 12),
            // but if only 6 remain, 16 is wanted, so the loop runs again.
            if (elements.length == 1)
            {
                return new SingletonSet(elements[0], hashCode);
            }
            else if (tableSize != chooseTableSize(elements.length))
            {
                continue;
            }
            // Here elements holds only distinct values in input order, and the table holds exactly
            // those values.
            return new RegularSet(elements, hashCode, table, mask);
        }
    }

    public static <E> ImmutableSet<E> empty()
    {
        return (ImmutableSet<E>) EmptySet.INSTANCE;
    }

    public static <E> SetBuilder<E> builder()
    {
        return new SetBuilder();
    }

    public abstract UnmodifiableIterator<E> createIterator();

    boolean isHashCodeCached()
    {
        return false;
    }

    public boolean equals(Object object)
    {
        if (object == this)
            return true;
        // Unequal cached hash codes prove the sets differ, so Sets.equalsImpl is skipped; this
        // class reports no cache, so the shortcut applies only when both sets' classes override
        // isHashCodeCached.
        if ((object instanceof ImmutableSet) && (isHashCodeCached()) && (((ImmutableSet) object).isHashCodeCached()) && (hashCode() != object.hashCode()))
            return false;
        return Sets.equalsImpl(this, object);
    }

    public int hashCode()
    {
        return Sets.hashCodeImpl(this);
    }

    public Iterator iterator()
    {
        return createIterator();
    }
}
