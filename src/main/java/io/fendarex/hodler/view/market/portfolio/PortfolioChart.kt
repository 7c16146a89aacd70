package io.fendarex.hodler.view.market.portfolio

data class PortfolioChart(
    val chartRange: String,
    val toCurrency: String,
    val entries: List<PortfolioChartEntry>
) {
    /**
     * Entries must be non-empty, or first() throws NoSuchElementException.
     */
    val minTime = entries.first().close
    val maxTime = entries.last().close
    val minValue = entries.minBy { it.low }!!.low
    val maxValue = entries.maxBy { it.high }!!.high
}
