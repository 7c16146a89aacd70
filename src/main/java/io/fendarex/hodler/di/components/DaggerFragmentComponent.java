/*
 * Implements FragmentComponent by filling the fields of the app's fragments with objects taken
 * from an AppComponent. A caller gets a Builder from builder(), supplies the AppComponent through
 * setAppComponent, and calls build. The resulting component keeps that AppComponent. On each
 * inject call it asks the AppComponent for the needed values, rejects nulls, and hands each value
 * to the matching MembersInjector. Nothing is cached in this class, so every inject call queries
 * the AppComponent again.
 */
package io.fendarex.hodler.di.components;

import dagger.internal.Preconditions;

import io.fendarex.hodler.view.alerts.AlertsFragment;
import io.fendarex.hodler.view.alerts.AlertsFragment_MembersInjector;
import io.fendarex.hodler.view.ico.IcoFragment;
import io.fendarex.hodler.view.ico.list.IcoListFragment;
import io.fendarex.hodler.view.ico.list.IcoListFragment_MembersInjector;
import io.fendarex.hodler.view.market.MarketFragment;
import io.fendarex.hodler.view.market.MarketFragment_MembersInjector;
import io.fendarex.hodler.view.market.coins.CoinsFragment;
import io.fendarex.hodler.view.market.coins.CoinsFragment_MembersInjector;
import io.fendarex.hodler.view.market.global.GlobalFragment;
import io.fendarex.hodler.view.market.global.GlobalFragment_MembersInjector;
import io.fendarex.hodler.view.market.portfolio.PortfolioFragment;
import io.fendarex.hodler.view.market.portfolio.PortfolioFragment_MembersInjector;
import io.fendarex.hodler.view.newalert.choosepair.ChoosePairFragment;
import io.fendarex.hodler.view.newalert.choosepair.ChoosePairFragment_MembersInjector;
import io.fendarex.hodler.view.news.NewsFragment;
import io.fendarex.hodler.view.news.NewsFragment_MembersInjector;
import io.fendarex.hodler.view.settings.SettingsFragment;
import io.fendarex.hodler.view.settings.SettingsFragment_MembersInjector;

public final class DaggerFragmentComponent implements FragmentComponent {
  /**
   * Assigned once during construction and read by every inject helper. Builder.build has already
   * ensured it is non-null.
   */
  private AppComponent appComponent;

  /**
   * Private, so the only way to get an instance is Builder.build, after the AppComponent check has
   * passed.
   */
  private DaggerFragmentComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {

    this.appComponent = builder.appComponent;
  }

  /**
   * Every injectX helper has the same shape. It fetches a value from appComponent, and if the
   * value is null, checkNotNull throws NullPointerException with the message shown. Otherwise it
   * passes the value to the fragment's MembersInjector and returns the same instance it received.
   */
  private AlertsFragment injectAlerts(AlertsFragment instance) {
    AlertsFragment_MembersInjector.injectMyPreferences(
        instance,
        Preconditions.checkNotNull(
            appComponent.getPreferences(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private IcoListFragment injectIcoList(IcoListFragment instance) {
    IcoListFragment_MembersInjector.injectIcoRepository(
        instance,
        Preconditions.checkNotNull(
            appComponent.getIcoRepository(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private MarketFragment injectMarket(MarketFragment instance) {
    MarketFragment_MembersInjector.injectMyPreferences(
        instance,
        Preconditions.checkNotNull(
            appComponent.getPreferences(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Two members are set in a fixed order: the coin repository first, then the preferences. If
   * getCoinRepository returns null, the NullPointerException ends the call before the preferences
   * are fetched, so the fragment is left with neither member set by this call.
   */
  private CoinsFragment injectCoins(CoinsFragment instance) {
    CoinsFragment_MembersInjector.injectCoinRepository(
        instance,
        Preconditions.checkNotNull(
            appComponent.getCoinRepository(),
            "Cannot return null from a non-@Nullable component method"));
    CoinsFragment_MembersInjector.injectMyPreferences(
        instance,
        Preconditions.checkNotNull(
            appComponent.getPreferences(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private GlobalFragment injectGlobal(GlobalFragment instance) {
    GlobalFragment_MembersInjector.injectMyPreferences(
        instance,
        Preconditions.checkNotNull(
            appComponent.getPreferences(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private PortfolioFragment injectPortfolio(PortfolioFragment instance) {
    PortfolioFragment_MembersInjector.injectMyPreferences(
        instance,
        Preconditions.checkNotNull(
            appComponent.getPreferences(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private ChoosePairFragment injectChoosePair(ChoosePairFragment instance) {
    ChoosePairFragment_MembersInjector.injectPreferences(
        instance,
        Preconditions.checkNotNull(
            appComponent.getPreferences(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private NewsFragment injectNews(NewsFragment instance) {
    NewsFragment_MembersInjector.injectPreferences(
        instance,
        Preconditions.checkNotNull(
            appComponent.getPreferences(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private SettingsFragment injectSettings(SettingsFragment instance) {
    SettingsFragment_MembersInjector.injectPreferences(
        instance,
        Preconditions.checkNotNull(
            appComponent.getPreferences(),
            "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  /**
   * Each public inject overload simply delegates to its private helper and discards the returned
   * instance, because the fragment is changed in place.
   */
  @Override
  public void inject(AlertsFragment fragment) {
    injectAlerts(fragment);
  }

  /**
   * Empty body: no value is fetched from appComponent and no member of the fragment is set.
   */
  @Override
  public void inject(IcoFragment fragment) {}

  @Override
  public void inject(IcoListFragment fragment) {
    injectIcoList(fragment);
  }

  @Override
  public void inject(MarketFragment fragment) {
    injectMarket(fragment);
  }

  @Override
  public void inject(CoinsFragment fragment) {
    injectCoins(fragment);
  }

  @Override
  public void inject(GlobalFragment fragment) {
    injectGlobal(fragment);
  }

  @Override
  public void inject(PortfolioFragment fragment) {
    injectPortfolio(fragment);
  }

  @Override
  public void inject(ChoosePairFragment fragment) {
    injectChoosePair(fragment);
  }

  @Override
  public void inject(NewsFragment fragment) {
    injectNews(fragment);
  }

  @Override
  public void inject(SettingsFragment fragment) {
    injectSettings(fragment);
  }

  /**
   * Holds the single required input. Its private constructor means instances come only from
   * DaggerFragmentComponent.builder().
   */
  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {}

    public Builder setAppComponent(AppComponent appComponent) {
      // A null argument fails here at once with NullPointerException, instead of slipping through
      // to build.
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }

    /**
     * build does not clear the stored AppComponent, so calling it twice on one Builder yields two
     * separate components that share the same AppComponent.
     */
    public FragmentComponent build() {
      // Example message: "io.fendarex.hodler.di.components.AppComponent must be set".
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerFragmentComponent(this);
    }
  }
}
