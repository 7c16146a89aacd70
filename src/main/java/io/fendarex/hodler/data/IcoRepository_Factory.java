package io.fendarex.hodler.data;

import dagger.internal.Factory;

import io.fendarex.hodler.network.icowatchlist.IcoWatchlistApi;

import javax.inject.Provider;

/**
 * Builds a new IcoRepository on every get. Its init injects the fields through the app component as
 * well; they are set here again from this factory's providers.
 */
public final class IcoRepository_Factory implements Factory<IcoRepository> {
  private final Provider<IcoWatchlistApi> icoWatchlistApiProvider;

  private final Provider<MyPreferences> myPreferencesProvider;

  public IcoRepository_Factory(
      Provider<IcoWatchlistApi> icoWatchlistApiProvider,
      Provider<MyPreferences> myPreferencesProvider) {
    this.icoWatchlistApiProvider = icoWatchlistApiProvider;
    this.myPreferencesProvider = myPreferencesProvider;
  }

  @Override
  public IcoRepository get() {
    IcoRepository instance = new IcoRepository();
    IcoRepository_MembersInjector.injectIcoWatchlistApi(instance, icoWatchlistApiProvider.get());
    IcoRepository_MembersInjector.injectMyPreferences(instance, myPreferencesProvider.get());
    return instance;
  }

  public static Factory<IcoRepository> create(
      Provider<IcoWatchlistApi> icoWatchlistApiProvider,
      Provider<MyPreferences> myPreferencesProvider) {
    return new IcoRepository_Factory(icoWatchlistApiProvider, myPreferencesProvider);
  }
}
