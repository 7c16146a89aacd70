/*
 * Supplies NewsRepository objects with four dependencies: an Android Context, the general and
 * CryptoCompare API clients and the preferences. get() constructs the repository first, then
 * routes each provider's value through NewsRepository_MembersInjector and returns it with all four
 * fields assigned.
 */
package io.fendarex.hodler.data;

import android.content.Context;

import dagger.internal.Factory;

import io.fendarex.hodler.network.cryptocompare.CryptoCompareApi;
import io.fendarex.hodler.network.general.MainApi;

import javax.inject.Provider;

/**
 * Builds a new NewsRepository on every get. Its init injects the fields through the app component
 * as well; they are set here again from this factory's providers.
 */
public final class NewsRepository_Factory implements Factory<NewsRepository> {
  /**
   * The Context this provider returns ends up in the repository's appContext field, not a field
   * named context.
   */
  private final Provider<Context> contextProvider;

  private final Provider<MainApi> mainApiProvider;

  private final Provider<CryptoCompareApi> cryptoCompareApiProvider;

  private final Provider<MyPreferences> myPreferencesProvider;

  public NewsRepository_Factory(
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
  public NewsRepository get() {
    NewsRepository instance = new NewsRepository();
    // Injection runs only after the constructor returns, so the values assigned here replace
    // anything the constructor or init put in these four fields.
    NewsRepository_MembersInjector.injectContext(instance, contextProvider.get());
    NewsRepository_MembersInjector.injectMainApi(instance, mainApiProvider.get());
    NewsRepository_MembersInjector.injectCryptoCompareApi(instance, cryptoCompareApiProvider.get());
    NewsRepository_MembersInjector.injectMyPreferences(instance, myPreferencesProvider.get());
    return instance;
  }

  public static Factory<NewsRepository> create(
      Provider<Context> contextProvider,
      Provider<MainApi> mainApiProvider,
      Provider<CryptoCompareApi> cryptoCompareApiProvider,
      Provider<MyPreferences> myPreferencesProvider) {
    // create() and the constructor are interchangeable; both take the four providers in the same
    // order.
    return new NewsRepository_Factory(contextProvider, mainApiProvider, cryptoCompareApiProvider, myPreferencesProvider);
  }
}
