package unnamed;

/**
 * A set that shows the contents of another structure. ImmutableSet.copyOf copies it rather than
 * reusing it.
 */
abstract class ViewSet<E> extends ImmutableSet<E>
{
}
