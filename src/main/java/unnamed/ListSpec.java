/*
 * Immutable triple fixed at construction; MappedList.slice builds a new one with a shifted start
 * rather than changing this one.
 */
package unnamed;

import java.util.List;

/**
 * The range of a source list that a MappedList shows: size elements from start on.
 */
final class ListSpec
{
    final List<?> source;
    final int start;
    final int size;

    ListSpec(List<?> source, int start, int size)
    {
        this.source = source;
        this.start = start;
        this.size = size;
    }
}
