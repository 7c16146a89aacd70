/*
 * Wires a CoinPresenter with four repositories and MyPreferences, one static method per
 * dependency, each writing the matching presenter field directly. The methods share no state, so
 * they can run in any order. A field whose method is never called keeps whatever it held before.
 * None of them checks its argument, so a null passed in is stored as null.
 */
package io.fendarex.hodler.view.coin;

import io.fendarex.hodler.data.AlertRepository;
import io.fendarex.hodler.data.CoinRepository;
import io.fendarex.hodler.data.MarketRepository;
import io.fendarex.hodler.data.MyPreferences;
import io.fendarex.hodler.data.NewsRepository;

public final class CoinPresenter_MembersInjector {
    public CoinPresenter_MembersInjector() {
    }

    /**
     * Overwrites any coin repository already set on this presenter.
     */
    public static void injectCoinRepository(CoinPresenter coinPresenter, CoinRepository coinPresenterCoinRepository) {
        coinPresenter.coinRepository = coinPresenterCoinRepository;
    }

    public static void injectNewsRepository(CoinPresenter coinPresenter, NewsRepository coinPresenterNewsRepository) {
        coinPresenter.newsRepository = coinPresenterNewsRepository;
    }

    public static void injectMarketRepository(CoinPresenter coinPresenter, MarketRepository coinPresenterMarketRepository) {
        coinPresenter.marketRepository = coinPresenterMarketRepository;
    }

    public static void injectAlertRepository(CoinPresenter coinPresenter, AlertRepository coinPresenterAlertRepository) {
        coinPresenter.alertRepository = coinPresenterAlertRepository;
    }

    public static void injectMyPreferences(CoinPresenter coinPresenter, MyPreferences coinPresenterMyPreferences) {
        coinPresenter.myPreferences = coinPresenterMyPreferences;
    }

}
