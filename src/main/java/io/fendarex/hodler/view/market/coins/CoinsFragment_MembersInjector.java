/*
 * Wires a CoinsFragment with MyPreferences and a CoinRepository through two independent static
 * setters, each assigning one fragment field directly.
 */
package io.fendarex.hodler.view.market.coins;

import io.fendarex.hodler.data.CoinRepository;
import io.fendarex.hodler.data.MyPreferences;

public final class CoinsFragment_MembersInjector {
    public CoinsFragment_MembersInjector() {
    }

    public static void injectMyPreferences(CoinsFragment coinsFragment, MyPreferences coinsFragmentMyPreferences) {
        coinsFragment.myPreferences = coinsFragmentMyPreferences;
    }

    /**
     * Runs the same way before or after the preferences setter.
     */
    public static void injectCoinRepository(CoinsFragment coinsFragment, CoinRepository coinsFragmentCoinRepository) {
        coinsFragment.coinRepository = coinsFragmentCoinRepository;
    }

}
