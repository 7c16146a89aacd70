/*
 * Gives a CoinActivity its MyPreferences through one static setter that assigns the activity's
 * myPreferences field with no checks.
 */
package io.fendarex.hodler.view.coin;

import io.fendarex.hodler.data.MyPreferences;

public final class CoinActivity_MembersInjector {
    public CoinActivity_MembersInjector() {
    }

    public static void injectMyPreferences(CoinActivity coinActivity, MyPreferences coinActivityMyPreferences) {
        coinActivity.myPreferences = coinActivityMyPreferences;
    }

}
