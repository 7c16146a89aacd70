/*
 * View contract for the portfolio screen: the presenter pushes one or more portfolios, total
 * value, priced assets, and line and pie charts. It also drives the empty, no-portfolio and
 * refresh states.
 */
package io.fendarex.hodler.view.market.portfolio;

import io.fendarex.hodler.data.models.chart.Chart;
import io.fendarex.hodler.data.models.portfolio.AssetWithPrice;
import io.fendarex.hodler.data.models.portfolio.Portfolio;
import io.fendarex.hodler.view.base.mvp.IMvpView;

import java.util.List;
import java.util.Map;

public interface IPortfolioView extends IMvpView {

    void showPortfolio(Portfolio portfolio);

    void showPortfolios(List<? extends Portfolio> portfolios);

    void setEmptyVisible(boolean visible);

    void setRefreshing(boolean isRefreshing);

    void refreshAssets();

    void hideChart();

    void showTotalValue(Double totalValue);

    /**
     * The assets come with a map from Long keys to Integer colours.
     */
    void showAssets(List<AssetWithPrice> assets, Map<Long, Integer> colorMap);

    void showPortfolioChart(PortfolioChart portfolioChart);

    /**
     * The chart arrives paired with a long id.
     */
    void showChart(long id, Chart chart);

    void showPieChart(PortfolioPieChart pieChart);

    void onTypeSelected(Object viewTag);

    void showNoPortfolios();

    void onAssetClick(long identifier);

    void showEmptyChart();
}
