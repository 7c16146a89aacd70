/*
 * Supplies CoinPriceRepository objects to the dependency graph: create() or the constructor
 * captures the API and preferences providers, and each get() assembles a new repository by writing
 * both fields straight onto it.
 */
package io.fendarex.hodler.data;

import dagger.internal.Factory;

import io.fendarex.hodler.network.cryptocompare.CryptoCompareApi;

import javax.inject.Provider;

/**
 * Builds a new CoinPriceRepository on every get and sets its fields, which it does not inject
 * itself.
 */
public final class CoinPriceRepository_Factory implements Factory<CoinPriceRepository> {
  private final Provider<CryptoCompareApi> cryptoCompareApiProvider;

  private final Provider<MyPreferences> myPreferencesProvider;

  public CoinPriceRepository_Factory(
      Provider<CryptoCompareApi> cryptoCompareApiProvider,
      Provider<MyPreferences> myPreferencesProvider) {
    this.cryptoCompareApiProvider = cryptoCompareApiProvider;
    this.myPreferencesProvider = myPreferencesProvider;
  }

  @Override
  public CoinPriceRepository get() {
    CoinPriceRepository instance = new CoinPriceRepository();
    // The providers are asked only here, at build time, not when the factory is made, so a
    // repository gets whatever they return at the moment get() runs.
    instance.cryptoCompareApi = cryptoCompareApiProvider.get();
    instance.myPreferences = myPreferencesProvider.get();
    return instance;
  }

  public static Factory<CoinPriceRepository> create(
      Provider<CryptoCompareApi> cryptoCompareApiProvider,
      Provider<MyPreferences> myPreferencesProvider) {
    return new CoinPriceRepository_Factory(cryptoCompareApiProvider, myPreferencesProvider);
  }
}
