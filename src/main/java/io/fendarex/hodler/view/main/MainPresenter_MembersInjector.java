/*
 * Wires a MainPresenter with coin, news and alert repositories plus MyPreferences, one static
 * setter per dependency, each assigning the matching presenter field directly. The setters touch
 * separate fields, so their order does not matter, and calling one twice keeps only the last
 * value.
 */
package io.fendarex.hodler.view.main;

import io.fendarex.hodler.data.AlertRepository;
import io.fendarex.hodler.data.CoinRepository;
import io.fendarex.hodler.data.MyPreferences;
import io.fendarex.hodler.data.NewsRepository;

public final class MainPresenter_MembersInjector {
    public MainPresenter_MembersInjector() {
    }

    public static void injectCoinRepository(MainPresenter mainPresenter, CoinRepository mainPresenterCoinRepository) {
        mainPresenter.coinRepository = mainPresenterCoinRepository;
    }

    public static void injectNewsRepository(MainPresenter mainPresenter, NewsRepository mainPresenterNewsRepository) {
        mainPresenter.newsRepository = mainPresenterNewsRepository;
    }

    public static void injectAlertRepository(MainPresenter mainPresenter, AlertRepository mainPresenterAlertRepository) {
        mainPresenter.alertRepository = mainPresenterAlertRepository;
    }

    /**
     * Passing null stores null, because nothing here checks the argument.
     */
    public static void injectMyPreferences(MainPresenter mainPresenter, MyPreferences mainPresenterMyPreferences) {
        mainPresenter.myPreferences = mainPresenterMyPreferences;
    }

}
