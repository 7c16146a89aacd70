/*
 * Supplies PortfolioRepository objects with a Context, the general and CryptoCompare API clients
 * and the preferences. get() creates the repository, writes the four provider values into it
 * through PortfolioRepository_MembersInjector in constructor-argument order, and returns it;
 * create() is a static shortcut to the constructor with the same four providers.
 */
package io.fendarex.hodler.data;

import android.content.Context;

import dagger.internal.Factory;

import io.fendarex.hodler.network.cryptocompare.CryptoCompareApi;
import io.fendarex.hodler.network.general.MainApi;

import javax.inject.Provider;

/**
 * Builds a new PortfolioRepository on every get. Its init injects the fields through the app
 * component as well; they are set here again from this factory's providers.
 */
public final class PortfolioRepository_Factory implements Factory<PortfolioRepository> {
  /**
   * Unlike the news factory, the Context here lands in a field named context on the repository.
   */
  private final Provider<Context> contextProvider;

  private final Provider<MainApi> mainApiProvider;

  private final Provider<CryptoCompareApi> cryptoCompareApiProvider;

  private final Provider<MyPreferences> myPreferencesProvider;

  public PortfolioRepository_Factory(
      Provider<Context> contextProvider,
      Provider<MainApi> mainApiProvider,
      Provider<CryptoCompareApi> cryptoCompareApiProvider,
      Provider<MyPreferences> myPreferencesProvider) {
    this.contextProvider = contextProvider;
    this.mainApiProvider = mainApiProvider;
    this.cryptoCompareApiProvider = cryptoCompareApiProvider;
    this.myPreferencesProvider = myPreferencesProvider;
  }

  @Override
  public PortfolioRepository get() {
    PortfolioRepository instance = new PortfolioRepository();
    // Providers are only queried inside get(), one call each, so a provider that throws makes
    // get() throw and the partly injected instance is never returned.
    PortfolioRepository_MembersInjector.injectContext(instance, contextProvider.get());
    PortfolioRepository_MembersInjector.injectMainApi(instance, mainApiProvider.get());
    PortfolioRepository_MembersInjector.injectCryptoCompareApi(instance, cryptoCompareApiProvider.get());
    PortfolioRepository_MembersInjector.injectMyPreferences(instance, myPreferencesProvider.get());
    return instance;
  }

  public static Factory<PortfolioRepository> create(
      Provider<Context> contextProvider,
      Provider<MainApi> mainApiProvider,
      Provider<CryptoCompareApi> cryptoCompareApiProvider,
      Provider<MyPreferences> myPreferencesProvider) {
    return new PortfolioRepository_Factory(contextProvider, mainApiProvider, cryptoCompareApiProvider, myPreferencesProvider);
  }
}
