package io.fendarex.hodler.data;

import dagger.internal.Factory;

import io.fendarex.hodler.network.cryptocompare.CryptoCompareApi;

import javax.inject.Provider;

/**
 * Builds a new AssetRepository on every get. Its init injects the fields through the app component
 * as well; they are set here again from this factory's providers.
 */
public final class AssetRepository_Factory implements Factory<AssetRepository> {
  private final Provider<CryptoCompareApi> cryptoCompareApiProvider;

  private final Provider<MyPreferences> myPreferencesProvider;

  public AssetRepository_Factory(
      Provider<CryptoCompareApi> cryptoCompareApiProvider,
      Provider<MyPreferences> myPreferencesProvider) {
    this.cryptoCompareApiProvider = cryptoCompareApiProvider;
    this.myPreferencesProvider = myPreferencesProvider;
  }

  @Override
  public AssetRepository get() {
    AssetRepository instance = new AssetRepository();
    AssetRepository_MembersInjector.injectCryptoCompareApi(instance, cryptoCompareApiProvider.get());
    AssetRepository_MembersInjector.injectMyPreferences(instance, myPreferencesProvider.get());
    return instance;
  }

  public static Factory<AssetRepository> create(
      Provider<CryptoCompareApi> cryptoCompareApiProvider,
      Provider<MyPreferences> myPreferencesProvider) {
    return new AssetRepository_Factory(cryptoCompareApiProvider, myPreferencesProvider);
  }
}
