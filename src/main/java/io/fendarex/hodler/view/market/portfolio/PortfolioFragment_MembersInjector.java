/*
 * Gives a PortfolioFragment its MyPreferences through one static setter that writes the fragment's
 * myPreferences field, replacing any earlier value.
 */
package io.fendarex.hodler.view.market.portfolio;

import io.fendarex.hodler.data.MyPreferences;

public final class PortfolioFragment_MembersInjector {
    public PortfolioFragment_MembersInjector() {
    }

    public static void injectMyPreferences(PortfolioFragment portfolioFragment, MyPreferences portfolioFragmentMyPreferences) {
        portfolioFragment.myPreferences = portfolioFragmentMyPreferences;
    }

}
