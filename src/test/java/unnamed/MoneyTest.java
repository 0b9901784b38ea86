/*
 * Checks Money.roundToCents: results always carry two decimals, ties round away from zero for both
 * signs, and 2.3449 stays at 2.34 because only the third decimal decides.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.math.BigDecimal;

import org.junit.Test;

public class MoneyTest {

	@Test
	public void roundToCentsRoundsTiesAwayFromZero() {
		assertEquals(new BigDecimal("2.35"), Money.roundToCents(new BigDecimal("2.345")));
		assertEquals(new BigDecimal("-2.35"), Money.roundToCents(new BigDecimal("-2.345")));
		assertEquals(new BigDecimal("2.34"), Money.roundToCents(new BigDecimal("2.3449")));
		assertEquals(new BigDecimal("7.00"), Money.roundToCents(new BigDecimal("7")));
	}
}
