/*
 * Supplies ChartRepository objects to the dependency graph: the constructor keeps two providers,
 * and get() builds a fresh repository and fills its two fields from them by plain assignment, so
 * those fields must be reachable as fields from this package.
 */
package io.fendarex.hodler.data;

import dagger.internal.Factory;

import io.fendarex.hodler.network.cryptocompare.CryptoCompareApi;

import javax.inject.Provider;

/**
 * Builds a new ChartRepository on every get and sets its fields, which it does not inject itself.
 */
public final class ChartRepository_Factory implements Factory<ChartRepository> {
  private final Provider<CryptoCompareApi> cryptoCompareApiProvider;

  private final Provider<MyPreferences> myPreferencesProvider;

  public ChartRepository_Factory(
      Provider<CryptoCompareApi> cryptoCompareApiProvider,
      Provider<MyPreferences> myPreferencesProvider) {
    this.cryptoCompareApiProvider = cryptoCompareApiProvider;
    this.myPreferencesProvider = myPreferencesProvider;
  }

  @Override
  public ChartRepository get() {
    ChartRepository instance = new ChartRepository();
    // Each provider is called once per get(), in field order; two repositories share an API or
    // preferences object only if the provider hands back the same one.
    instance.cryptoCompareApi = cryptoCompareApiProvider.get();
    instance.myPreferences = myPreferencesProvider.get();
    return instance;
  }

  public static Factory<ChartRepository> create(
      Provider<CryptoCompareApi> cryptoCompareApiProvider,
      Provider<MyPreferences> myPreferencesProvider) {
    return new ChartRepository_Factory(cryptoCompareApiProvider, myPreferencesProvider);
  }
}
