/*
 * Implements ActivityComponent by delegating to an AppComponent supplied through its Builder.
 * build refuses to run until setAppComponent has been called, and the constructor copies that
 * reference into the component. Each public inject method passes its activity to a private helper.
 * The helper asks AppComponent for MyPreferences and hands it to that activity's MembersInjector.
 */
package io.fendarex.hodler.di.components;

import dagger.internal.Preconditions;

import io.fendarex.hodler.view.coin.CoinActivity;
import io.fendarex.hodler.view.coin.CoinActivity_MembersInjector;
import io.fendarex.hodler.view.main.MainActivity;
import io.fendarex.hodler.view.main.MainActivity_MembersInjector;
import io.fendarex.hodler.view.market.portfolio.asset.NewAssetActivity;
import io.fendarex.hodler.view.market.portfolio.asset.NewAssetActivity_MembersInjector;
import io.fendarex.hodler.view.newalert.NewAlertActivity;
import io.fendarex.hodler.view.newalert.NewAlertActivity_MembersInjector;

public final class DaggerActivityComponent implements ActivityComponent {
  /**
   * Set once during construction and never reassigned; every injection reads preferences through
   * it.
   */
  private AppComponent appComponent;

  private DaggerActivityComponent(Builder builder) {
    initialize(builder);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final Builder builder) {
    this.appComponent = builder.appComponent;
  }

  /**
   * Preferences are fetched from appComponent on each call and not cached here, so each activity
   * gets whatever getPreferences returns at that moment. A null result throws NullPointerException
   * with the given message before the activity is touched.
   */
  private CoinActivity injectCoinActivityMembers(CoinActivity instance) {
    CoinActivity_MembersInjector.injectMyPreferences(instance, Preconditions.checkNotNull(
        appComponent.getPreferences(),
        "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private MainActivity injectMainActivityMembers(MainActivity instance) {
    MainActivity_MembersInjector.injectMyPreferences(instance, Preconditions.checkNotNull(
        appComponent.getPreferences(),
        "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private NewAssetActivity injectNewAssetActivityMembers(NewAssetActivity instance) {
    NewAssetActivity_MembersInjector.injectPreferences(instance, Preconditions.checkNotNull(
        appComponent.getPreferences(),
        "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  private NewAlertActivity injectNewAlertActivityMembers(NewAlertActivity instance) {
    NewAlertActivity_MembersInjector.injectPreferences(instance, Preconditions.checkNotNull(
        appComponent.getPreferences(),
        "Cannot return null from a non-@Nullable component method"));
    return instance;
  }

  @Override
  public void injectCoinActivity(CoinActivity activity) {
    injectCoinActivityMembers(activity);
  }

  @Override
  public void injectMainActivity(MainActivity activity) {
    injectMainActivityMembers(activity);
  }

  @Override
  public void injectNewAssetActivity(NewAssetActivity activity) {
    injectNewAssetActivityMembers(activity);
  }

  @Override
  public void injectNewAlertActivity(NewAlertActivity activity) {
    injectNewAlertActivityMembers(activity);
  }

  public static final class Builder {
    private AppComponent appComponent;

    private Builder() {}

    /**
     * Builds only after setAppComponent; otherwise it throws IllegalStateException naming the
     * AppComponent class.
     */
    public ActivityComponent build() {
      if (appComponent == null) {
        throw new IllegalStateException(AppComponent.class.getCanonicalName() + " must be set");
      }
      return new DaggerActivityComponent(this);
    }

    public Builder setAppComponent(AppComponent appComponent) {
      // A null argument fails here with NullPointerException instead of surfacing later at build.
      this.appComponent = Preconditions.checkNotNull(appComponent);
      return this;
    }
  }
}
