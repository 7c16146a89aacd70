/*
 * Supplies CoinRepository objects with five dependencies: three API clients, the preferences and a
 * GlobalRepository. get() creates the repository, then passes it with each provider's value
 * through CoinRepository_MembersInjector, one field per call, and returns it once all five are
 * set. Nothing checks the values, so a null from a provider ends up in the field.
 */
package io.fendarex.hodler.data;

import dagger.internal.Factory;

import io.fendarex.hodler.network.cryptocompare.CryptoCompareApi;
import io.fendarex.hodler.network.general.MainApi;
import io.fendarex.hodler.network.hodler.HodlerApi;

import javax.inject.Provider;

/**
 * Builds a new CoinRepository on every get. Its init injects the fields through the app component
 * as well; they are set here again from this factory's providers.
 */
public final class CoinRepository_Factory implements Factory<CoinRepository> {
  private final Provider<MainApi> mainApiProvider;

  private final Provider<HodlerApi> hodlerApiProvider;

  private final Provider<CryptoCompareApi> cryptoCompareApiProvider;

  private final Provider<MyPreferences> myPreferencesProvider;

  /**
   * This provider is asked on every get(); if it is backed by GlobalRepository_Factory, each
   * CoinRepository gets its own new GlobalRepository.
   */
  private final Provider<GlobalRepository> globalRepositoryProvider;

  public CoinRepository_Factory(
      Provider<MainApi> mainApiProvider,
      Provider<HodlerApi> hodlerApiProvider,
      Provider<CryptoCompareApi> cryptoCompareApiProvider,
      Provider<MyPreferences> myPreferencesProvider,
      Provider<GlobalRepository> globalRepositoryProvider) {
    this.mainApiProvider = mainApiProvider;
    this.hodlerApiProvider = hodlerApiProvider;
    this.cryptoCompareApiProvider = cryptoCompareApiProvider;
    this.myPreferencesProvider = myPreferencesProvider;
    this.globalRepositoryProvider = globalRepositoryProvider;
  }

  @Override
  public CoinRepository get() {
    CoinRepository instance = new CoinRepository();
    // The instance is fully built before injection starts, so any work in its constructor or init
    // runs before these five fields hold the provider values.
    CoinRepository_MembersInjector.injectMainApi(instance, mainApiProvider.get());
    CoinRepository_MembersInjector.injectHodlerApi(instance, hodlerApiProvider.get());
    CoinRepository_MembersInjector.injectCryptoCompareApi(instance, cryptoCompareApiProvider.get());
    CoinRepository_MembersInjector.injectMyPreferences(instance, myPreferencesProvider.get());
    CoinRepository_MembersInjector.injectGlobalRepository(instance, globalRepositoryProvider.get());
    return instance;
  }

  public static Factory<CoinRepository> create(
      Provider<MainApi> mainApiProvider,
      Provider<HodlerApi> hodlerApiProvider,
      Provider<CryptoCompareApi> cryptoCompareApiProvider,
      Provider<MyPreferences> myPreferencesProvider,
      Provider<GlobalRepository> globalRepositoryProvider) {
    return new CoinRepository_Factory(mainApiProvider, hodlerApiProvider, cryptoCompareApiProvider, myPreferencesProvider, globalRepositoryProvider);
  }
}
