/*
 * Produces IcoWatchlistApi by taking a Retrofit from retrofitProvider and passing it to
 * IcoWatchlistApiModule.provideIcoWatchlistApi. Each get call repeats both steps without caching,
 * so sharing of the Retrofit depends on the provider supplied. A null API throws
 * NullPointerException.
 */
package io.fendarex.hodler.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.fendarex.hodler.network.icowatchlist.IcoWatchlistApi;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class IcoWatchlistApiModule_ProvideIcoWatchlistApiFactory
    implements Factory<IcoWatchlistApi> {
  private final IcoWatchlistApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public IcoWatchlistApiModule_ProvideIcoWatchlistApiFactory(
      IcoWatchlistApiModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public IcoWatchlistApi get() {
    return Preconditions.checkNotNull(
        module.provideIcoWatchlistApi(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<IcoWatchlistApi> create(
      IcoWatchlistApiModule module, Provider<Retrofit> retrofitProvider) {
    return new IcoWatchlistApiModule_ProvideIcoWatchlistApiFactory(module, retrofitProvider);
  }
}
