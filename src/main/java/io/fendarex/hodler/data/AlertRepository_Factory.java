package io.fendarex.hodler.data;

import dagger.internal.Factory;

import io.fendarex.hodler.network.cryptocompare.CryptoCompareApi;

import javax.inject.Provider;

/**
 * Builds a new AlertRepository on every get. Its init injects the fields through the app component
 * as well; they are set here again from this factory's providers.
 */
public final class AlertRepository_Factory implements Factory<AlertRepository> {
  private final Provider<CryptoCompareApi> cryptoCompareApiProvider;

  private final Provider<MyPreferences> myPreferencesProvider;

  public AlertRepository_Factory(
      Provider<CryptoCompareApi> cryptoCompareApiProvider,
      Provider<MyPreferences> myPreferencesProvider) {
    this.cryptoCompareApiProvider = cryptoCompareApiProvider;
    this.myPreferencesProvider = myPreferencesProvider;
  }

  @Override
  public AlertRepository get() {
    AlertRepository instance = new AlertRepository();
    AlertRepository_MembersInjector.injectCryptoCompareApi(instance, cryptoCompareApiProvider.get());
    AlertRepository_MembersInjector.injectMyPreferences(instance, myPreferencesProvider.get());
    return instance;
  }

  public static Factory<AlertRepository> create(
      Provider<CryptoCompareApi> cryptoCompareApiProvider,
      Provider<MyPreferences> myPreferencesProvider) {
    return new AlertRepository_Factory(cryptoCompareApiProvider, myPreferencesProvider);
  }
}
