/*
 * The three states of a portfolio chart load: still loading, nothing to draw, or a finished chart
 * carried by Success.
 */
package io.fendarex.hodler.data

import io.fendarex.hodler.view.market.portfolio.PortfolioChart

sealed class NewPortfolioChartResult {
    object Loading : NewPortfolioChartResult()
    object Empty : NewPortfolioChartResult()
    data class Success(val chart: PortfolioChart) : NewPortfolioChartResult()
}
