/*
 * A class with no fields or methods of its own beyond those of Object.
 */
package unnamed;

public class ImageItem
{
}
