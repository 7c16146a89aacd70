/*
 * Checks that CoinMarketParser.INSTANCE.parse reads the market rows of an HTML table into
 * CoinMarketItem objects, keeps the page's order and drops rows it cannot read. A helper builds
 * each row with nine cells in a fixed order. The first six cells take the rank, exchange, pair,
 * volume, price and percent strings unchanged, so a test can put a malformed value into exactly
 * one cell. Both tests pass 1L as the second argument.
 */
package io.fendarex.hodler.network.general;

import org.junit.Test;

import java.util.List;

import io.fendarex.hodler.data.models.market.CoinMarketItem;

import static org.junit.Assert.assertEquals;

public class CoinMarketParserTest {

    /**
     * Only the first six cells vary: the exchange and pair are wrapped in links, and the last
     * three cells hold fixed text.
     */
    private static String row(String rank, String exchange, String pair, String volume, String price, String percent) {
        return "<tr class=\"cmc-table-row\"><td><div>" + rank + "</div></td><td><a href=\"/exchanges/x/\">" + exchange
                + "</a></td><td><a href=\"#markets\">" + pair + "</a></td><td><span>" + volume + "</span></td><td><span>"
                + price + "</span></td><td><span>" + percent + "</span></td><td><div>Spot</div></td><td><div>Percentage</div></td><td><div>Recently</div></td></tr>";
    }

    @Test
    public void readsEachMarketRowOfThePage() {
        String html = "<html><body><table><tbody>"
                + row("1", "Binance", "BTC/USDT", "$1,234,567", "$10,512.33", "14.20%")
                + row("2", "Coinbase Pro", "BTC/USD", "$98,765", "$10,498.01", "3.05%")
                + "</tbody></table></body></html>";

        List<CoinMarketItem> markets = CoinMarketParser.INSTANCE.parse(html, 1L);

        assertEquals(2, markets.size());
        CoinMarketItem first = markets.get(0);
        assertEquals(Integer.valueOf(1), first.getRank());
        assertEquals("Binance", first.getExchange());
        // The pair string is split at its slash, so "BTC/USDT" gives BTC as the from symbol and
        // USDT as the to symbol.
        assertEquals("BTC", first.getFromSymbol());
        assertEquals("USDT", first.getToSymbol());
        // "$1,234,567" loses its dollar sign and grouping commas and must equal 1234567.0 exactly,
        // with zero tolerance.
        assertEquals(1234567.0, first.getVolume24hUsd(), 0.0);
        assertEquals(10512.33, first.getPriceUsd(), 1e-9);
        // The percent cell "14.20%" is read without its percent sign as 14.20.
        assertEquals(14.20, first.getVolume24hPercent(), 1e-9);
        assertEquals("Coinbase Pro", markets.get(1).getExchange());
    }

    @Test
    public void skipsRowsThatDoNotParse() {
        // Four rows each fail in one way. Rank "x" is not a number, "BTCUSD" has no slash, "$1.5"
        // is a volume with a fraction, and the last row has only its rank cell. Only the Kraken
        // row is complete, and the page has no html, body or tbody wrapper.
        String html = "<table>"
                + row("x", "NoRank", "BTC/USD", "$1", "$1", "1%")
                + row("2", "NoPair", "BTCUSD", "$1", "$1", "1%")
                + row("3", "Decimal volume", "BTC/USD", "$1.5", "$1", "1%")
                + row("4", "Kraken", "ETH/EUR", "$5,000", "$190.10", "0.50%")
                + "<tr class=\"cmc-table-row\"><td><div>5</div></td></tr></table>";

        List<CoinMarketItem> markets = CoinMarketParser.INSTANCE.parse(html, 1L);

        // A bad row is skipped instead of failing the whole parse.
        assertEquals(1, markets.size());
        assertEquals("Kraken", markets.get(0).getExchange());
    }
}
