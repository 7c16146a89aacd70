/*
 * Holds one range's portfolio chart points and derives the first and last close and the overall
 * low and high; entries must be non-empty.
 */
package io.fendarex.hodler.view.market.portfolio

data class PortfolioChart(
    val range: String,
    val currency: String,
    val entries: List<PortfolioChartEntry>
) {
    val startValue = entries.first().close
    val endValue = entries.last().close
    val minValue = entries.minBy { it.low }!!.low
    val maxValue = entries.maxBy { it.high }!!.high
}
