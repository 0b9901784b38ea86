/*
 * Stands in for the Facebook SDK's UI helper; the code only names the type.
 */
package unnamed;

public class FacebookUiHelper {
}
