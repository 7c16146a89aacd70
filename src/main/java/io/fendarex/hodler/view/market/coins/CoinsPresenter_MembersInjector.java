/*
 * Wires a CoinsPresenter with MyPreferences and a CoinRepository through two static setters, each
 * assigning one presenter field directly with no checks.
 */
package io.fendarex.hodler.view.market.coins;

import io.fendarex.hodler.data.CoinRepository;
import io.fendarex.hodler.data.MyPreferences;

public final class CoinsPresenter_MembersInjector {
    public CoinsPresenter_MembersInjector() {
    }

    public static void injectMyPreferences(CoinsPresenter coinsPresenter, MyPreferences coinsPresenterMyPreferences) {
        coinsPresenter.myPreferences = coinsPresenterMyPreferences;
    }

    /**
     * Its order relative to the preferences setter does not matter.
     */
    public static void injectCoinRepository(CoinsPresenter coinsPresenter, CoinRepository coinsPresenterCoinRepository) {
        coinsPresenter.coinRepository = coinsPresenterCoinRepository;
    }

}
