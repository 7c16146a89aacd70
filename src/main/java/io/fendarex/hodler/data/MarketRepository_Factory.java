/*
 * Supplies MarketRepository objects: the factory holds the MainApi and preferences providers, and
 * get() makes a repository and sets both fields itself rather than through a members injector.
 */
package io.fendarex.hodler.data;

import dagger.internal.Factory;

import io.fendarex.hodler.network.general.MainApi;

import javax.inject.Provider;

/**
 * Builds a new MarketRepository on every get and sets its fields, which it does not inject itself.
 */
public final class MarketRepository_Factory implements Factory<MarketRepository> {
  private final Provider<MainApi> mainApiProvider;

  private final Provider<MyPreferences> myPreferencesProvider;

  public MarketRepository_Factory(
      Provider<MainApi> mainApiProvider,
      Provider<MyPreferences> myPreferencesProvider) {
    this.mainApiProvider = mainApiProvider;
    this.myPreferencesProvider = myPreferencesProvider;
  }

  @Override
  public MarketRepository get() {
    MarketRepository instance = new MarketRepository();
    // Each call to get() asks both providers again, so two repositories share a MainApi or
    // preferences object only if the providers hand back the same one.
    instance.mainApi = mainApiProvider.get();
    instance.myPreferences = myPreferencesProvider.get();
    return instance;
  }

  public static Factory<MarketRepository> create(
      Provider<MainApi> mainApiProvider,
      Provider<MyPreferences> myPreferencesProvider) {
    return new MarketRepository_Factory(mainApiProvider, myPreferencesProvider);
  }
}
