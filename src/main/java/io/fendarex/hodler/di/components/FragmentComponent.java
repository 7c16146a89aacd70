/*
 * Declares one inject overload per fragment type whose members come from the dependency graph.
 * DaggerFragmentComponent supplies the bodies.
 */
package io.fendarex.hodler.di.components;

import io.fendarex.hodler.view.alerts.AlertsFragment;
import io.fendarex.hodler.view.ico.IcoFragment;
import io.fendarex.hodler.view.ico.list.IcoListFragment;
import io.fendarex.hodler.view.market.MarketFragment;
import io.fendarex.hodler.view.market.coins.CoinsFragment;
import io.fendarex.hodler.view.market.global.GlobalFragment;
import io.fendarex.hodler.view.market.portfolio.PortfolioFragment;
import io.fendarex.hodler.view.newalert.choosepair.ChoosePairFragment;
import io.fendarex.hodler.view.news.NewsFragment;
import io.fendarex.hodler.view.settings.SettingsFragment;

/**
 * Java picks an overload by the argument's declared type at compile time. A fragment held in a
 * variable of a broader type therefore matches none of these until it is cast to its exact class.
 */
public interface FragmentComponent {
    // Fragments
    void inject(AlertsFragment alertsFragment);

    void inject(IcoFragment icoFragment);

    void inject(IcoListFragment icoListFragment);

    void inject(MarketFragment marketFragment);

    void inject(CoinsFragment coinListFragment);

    void inject(GlobalFragment globalFragment);

    void inject(PortfolioFragment portfolioFragment);

    void inject(ChoosePairFragment choosePairFragment);

    void inject(NewsFragment newsFragment);

    void inject(SettingsFragment settingsFragment);
}
