/*
 * Marker interface with no methods; Builder holds one in its decoder field.
 */
package unnamed;

public interface Decoder
{
}
