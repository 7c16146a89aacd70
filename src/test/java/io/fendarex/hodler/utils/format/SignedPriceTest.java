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
        assertEquals("+$3.99", signed(3.996));
        assertEquals("-$12.50", signed(-12.5));
        assertEquals("+$0.0199", signed(0.019999));
        assertEquals("-$0.00999", signed(-0.009999));
        assertEquals("+$1,234", signed(1234.9));
    }
}
