/*
 * Four modes covering the feed, the slide-up, both, or neither.
 */
package unnamed;

public enum SlideUpMode
{
    FEED_ONLY,
    SLIDEUP_ONLY,
    FEED_AND_SLIDEUP,
    NONE;
}
