/*
 * Checks DeepLinks.INSTANCE. A coin URL built by toCoinUrl parses back to the same id, and
 * parseCoinId returns null for another host, a non-numeric id or an empty id segment.
 */
package io.fendarex.hodler.utils.deeplink;

import android.app.Application;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeepLinksTest {

    @Test
    public void coinLinksParseBackToTheCoinId() {
        // Round trip: 1027 becomes a URL and parses back to 1027.
        assertEquals(Long.valueOf(1027), DeepLinks.INSTANCE.parseCoinId(Uri.parse(DeepLinks.INSTANCE.toCoinUrl(1027))));
        assertEquals(Long.valueOf(52), DeepLinks.INSTANCE.parseCoinId(Uri.parse("https://app.coinfolio.example/coin/52")));
    }

    @Test
    public void otherLinksGiveNoCoin() {
        // The same path on another host gives no coin.
        assertNull(DeepLinks.INSTANCE.parseCoinId(Uri.parse("https://example.com/coin/52")));
        // An id segment that is not a number gives no coin.
        assertNull(DeepLinks.INSTANCE.parseCoinId(Uri.parse("https://app.coinfolio.example/coin/bitcoin")));
        assertNull(DeepLinks.INSTANCE.parseCoinId(Uri.parse("https://app.coinfolio.example/coin/")));
    }
}
