/*
 * Wires a PortfolioPresenter with MyPreferences and three repositories, for portfolios, coin
 * prices and charts. Each comes through its own static setter that assigns the matching presenter
 * field directly. The setters touch separate fields and share no state, so they can run in any
 * order. None checks its argument, so null is stored as given.
 */
package io.fendarex.hodler.view.market.portfolio;

import io.fendarex.hodler.data.ChartRepository;
import io.fendarex.hodler.data.CoinPriceRepository;
import io.fendarex.hodler.data.MyPreferences;
import io.fendarex.hodler.data.PortfolioRepository;

public final class PortfolioPresenter_MembersInjector {
    public PortfolioPresenter_MembersInjector() {
    }

    public static void injectMyPreferences(PortfolioPresenter portfolioPresenter, MyPreferences portfolioPresenterMyPreferences) {
        portfolioPresenter.myPreferences = portfolioPresenterMyPreferences;
    }

    public static void injectPortfolioRepository(PortfolioPresenter portfolioPresenter, PortfolioRepository portfolioPresenterPortfolioRepository) {
        portfolioPresenter.portfolioRepository = portfolioPresenterPortfolioRepository;
    }

    /**
     * A second call replaces the coin price repository set earlier.
     */
    public static void injectCoinPriceRepository(PortfolioPresenter portfolioPresenter, CoinPriceRepository portfolioPresenterCoinPriceRepository) {
        portfolioPresenter.coinPriceRepository = portfolioPresenterCoinPriceRepository;
    }

    public static void injectChartRepository(PortfolioPresenter portfolioPresenter, ChartRepository portfolioPresenterChartRepository) {
        portfolioPresenter.chartRepository = portfolioPresenterChartRepository;
    }

}
