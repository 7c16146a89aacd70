package io.fendarex.hodler.data;

import dagger.internal.Factory;

import io.fendarex.hodler.network.general.MainApi;

import javax.inject.Provider;

/**
 * Builds a new GlobalRepository on every get. Its init injects the fields through the app component
 * as well; they are set here again from this factory's providers.
 */
public final class GlobalRepository_Factory implements Factory<GlobalRepository> {
  private final Provider<MainApi> mainApiProvider;

  private final Provider<MyPreferences> myPreferencesProvider;

  public GlobalRepository_Factory(
      Provider<MainApi> mainApiProvider,
      Provider<MyPreferences> myPreferencesProvider) {
    this.mainApiProvider = mainApiProvider;
    this.myPreferencesProvider = myPreferencesProvider;
  }

  @Override
  public GlobalRepository get() {
    GlobalRepository instance = new GlobalRepository();
    GlobalRepository_MembersInjector.injectMainApi(instance, mainApiProvider.get());
    GlobalRepository_MembersInjector.injectMyPreferences(instance, myPreferencesProvider.get());
    return instance;
  }

  public static Factory<GlobalRepository> create(
      Provider<MainApi> mainApiProvider,
      Provider<MyPreferences> myPreferencesProvider) {
    return new GlobalRepository_Factory(mainApiProvider, myPreferencesProvider);
  }
}
