/*
 * Rounds money amounts to two decimal places, with halves rounded away from zero; for example,
 * 2.345 becomes 2.35.
 */
package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class Money
{
    private static final BigDecimal HUNDRED = new BigDecimal("100");

    public static BigDecimal roundToCents(BigDecimal amount)
    {
        return amount.setScale(2, RoundingMode.HALF_UP);
    }
}
