/*
 * Gathers elements in a list and hands them to ImmutableSet.copyOf when built.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Collects elements, then builds an ImmutableSet of the distinct ones. Null elements are refused.
 */
public class SetBuilder<E>
{
    private final ArrayList<E> contents = new ArrayList<E>();

    public SetBuilder<E> add(E element)
    {
        // Null is rejected when added, with "null element" as the message, so build never sees it.
        this.contents.add(Preconditions.checkNotNull(element, "null element"));
        return this;
    }

    public SetBuilder<E> addAll(Iterable<? extends E> elements)
    {
        // Adds one at a time, so a null partway through throws after the earlier elements are
        // kept.
        for (E element : elements)
        {
            add(element);
        }
        return this;
    }

    public ImmutableSet<E> build()
    {
        return ImmutableSet.copyOf(this.contents);
    }
}
