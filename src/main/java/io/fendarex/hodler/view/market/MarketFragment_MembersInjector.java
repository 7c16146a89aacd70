/*
 * Gives a MarketFragment its MyPreferences through one static setter that writes the fragment's
 * myPreferences field, replacing any earlier value.
 */
package io.fendarex.hodler.view.market;

import io.fendarex.hodler.data.MyPreferences;

public final class MarketFragment_MembersInjector {
    public MarketFragment_MembersInjector() {
    }

    public static void injectMyPreferences(MarketFragment marketFragment, MyPreferences marketFragmentMyPreferences) {
        marketFragment.myPreferences = marketFragmentMyPreferences;
    }

}
