/*
 * Marker interface with no methods; Builder holds two of them, as pre- and post-processor.
 */
package unnamed;

public interface ImageAware
{
}
