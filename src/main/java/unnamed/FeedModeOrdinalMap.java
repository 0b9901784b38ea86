/*
 * Maps the ordinal of each SlideUpMode constant to a fixed case number from 1 to 4, filled once
 * when the class is initialized.
 */
package unnamed;

// Case indices for switches over SlideUpMode, indexed by ordinal.
final class FeedModeOrdinalMap
{
    /**
     * Sized by values().length, so every ordinal has a slot, and any slot not assigned below stays
     * 0.
     */
    static final int[] SLIDE_UP_MODE_CASES = new int[SlideUpMode.values().length];

    static
    {
        // Each assignment sits in its own try, so a NoSuchFieldError for one constant leaves only
        // its slot at 0 and the rest are still filled.
        try
        {
            SLIDE_UP_MODE_CASES[SlideUpMode.FEED_AND_SLIDEUP.ordinal()] = 1;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            SLIDE_UP_MODE_CASES[SlideUpMode.SLIDEUP_ONLY.ordinal()] = 2;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            SLIDE_UP_MODE_CASES[SlideUpMode.FEED_ONLY.ordinal()] = 3;
        }
        catch (NoSuchFieldError e)
        {
        }
        try
        {
            SLIDE_UP_MODE_CASES[SlideUpMode.NONE.ordinal()] = 4;
        }
        catch (NoSuchFieldError e)
        {
        }
    }
}
