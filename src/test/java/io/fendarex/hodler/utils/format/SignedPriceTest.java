/*
 * Checks that PriceFormatUtils.INSTANCE cuts extra fraction digits instead of rounding them, for
 * signed prices and for other amounts, with one sign placed before the currency symbol.
 */
package io.fendarex.hodler.utils.format;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The signed price change the coin screen shows above its chart. */
public class SignedPriceTest {

    private static String signed(double value) {
        return PriceFormatUtils.INSTANCE.formatSignedPrice(value, "USD");
    }

    @Test
    public void fractionIsCutNotCarriedIntoTheDigitsBeforeIt() {
        // Rounded, 3.996 would show as $4.00; cut to two places, it stays $3.99.
        assertEquals("+$3.99", signed(3.996));
        assertEquals("-$12.50", signed(-12.5));
        // Values below one keep more places: 0.019999 keeps four and -0.009999 keeps five.
        assertEquals("+$0.0199", signed(0.019999));
        assertEquals("-$0.00999", signed(-0.009999));
        // 1234.9 shows no fraction at all and gets a grouping comma.
        assertEquals("+$1,234", signed(1234.9));
        assertEquals("+$2.30", signed(2.3));
    }

    @Test
    public void otherPricesAndAmountsCutTheirFractionTooAndSignItOnce() {
        PriceFormatUtils f = PriceFormatUtils.INSTANCE;
        assertEquals(".90", f.formatFractionalPart(318.9));
        assertEquals("5.99", f.formatSymbolPrice(5.996, "XRP"));
        // The minus goes before the dollar sign.
        assertEquals("-$12.45", f.formatCurrencyValue(-12.456, "USD", true, true, true));
        assertEquals("-$0.4500", f.formatCurrencyValue(-0.45, "USD", true, true, true));
    }
}
