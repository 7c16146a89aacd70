/*
 * Turns an HTML market table into CoinMarketItem values using Jsoup. parse hands every element
 * with class cmc-table-row to parseMarketItem with one shared timestamp, and rows that fail to
 * parse are dropped, so the result can be shorter than the row count or empty.
 */
package io.fendarex.hodler.network.general

import io.fendarex.hodler.data.models.market.CoinMarketItem
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element

object CoinMarketParser {
    /**
     * Reads the columns by position: 0 is the rank, found inside a nested child, then name, pair,
     * market cap, price and percent change. Any missing or unparsable column gives null instead of
     * an exception.
     */
    private fun parseMarketItem(element: Element, timestamp: Long): CoinMarketItem? {
        if (element.childrenSize() < 6) {
            return null
        }

        val rank = element.child(0).child(0).text().toIntOrNull() ?: return null

        val name = element.child(1).text() ?: return null
        // A pair such as "BTC/USDT" splits into exactly two symbols; text with no slash or with
        // several slashes is rejected at the size check.
        val pair = element.child(2).text()?.split("/") ?: return null

        if (pair.size != 2) {
            return null
        }

        val baseSymbol = pair[0]
        val quoteSymbol = pair[1]

        val marketCapSpan = element.child(3)
        if (marketCapSpan.childrenSize() == 0) {
            return null
        }
        val marketCapElement = marketCapSpan.child(0) ?: return null
        // Leading currency signs and commas are removed, so "$1,234,567" becomes "1234567" and
        // then 1234567.0; a decimal point makes toLongOrNull fail and the row is skipped.
        val marketCapString = marketCapElement.text()
            ?.dropWhile { !it.isDigit() }
            ?.replace(",", "") ?: ""

        val marketCap = marketCapString.toLongOrNull()?.toDouble() ?: return null

        val priceSpan = element.child(4)
        if (priceSpan.childrenSize() == 0) {
            return null
        }
        // Same cleanup as market cap but parsed as Double, so "$0.0512" gives 0.0512.
        val price = priceSpan
            .text()
            ?.dropWhile { !it.isDigit() }
            ?.replace(",", "")
            ?.toDoubleOrNull() ?: return null

        val changeDiv = element.child(5)
        if (changeDiv.childrenSize() == 0) {
            return null
        }
        // Drops the trailing percent sign: "-2.35%" gives -2.35.
        val change = changeDiv.text()?.dropLast(1)?.toDoubleOrNull() ?: return null

        // Mixes timestamp, name and both symbols, so the same row parsed with the same timestamp
        // gets the same id.
        val id = timestamp.hashCode() * name.hashCode() - baseSymbol.hashCode() * quoteSymbol.hashCode()

        return CoinMarketItem(
                id, timestamp, rank, name, baseSymbol, quoteSymbol, marketCap, price, change
        )

    }

    fun parse(html: String, timestamp: Long): List<CoinMarketItem>? {
        val doc: Document = Jsoup.parse(html) ?: return null

        val rows = doc.getElementsByClass("cmc-table-row")
        return rows.mapNotNull { parseMarketItem(it, timestamp) }
    }
}
