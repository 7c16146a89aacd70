/*
 * Callbacks telling the market screen which of its three tabs was selected.
 */
package io.fendarex.hodler.view.market;

public interface IMarketFragmentListener {
    void onPortfolioTabSelected();

    void onCoinsTabSelected();

    void onGlobalTabSelected();
}
