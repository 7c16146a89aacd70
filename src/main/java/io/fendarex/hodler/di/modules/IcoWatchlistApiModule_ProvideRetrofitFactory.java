/*
 * Builds the Retrofit for IcoWatchlistApiModule. get takes an OkHttpClient from clientProvider and
 * a Converter.Factory from converterProvider and hands both to provideRetrofit. Results are not
 * stored, and a null Retrofit throws NullPointerException.
 */
package io.fendarex.hodler.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class IcoWatchlistApiModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final IcoWatchlistApiModule module;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Converter.Factory> converterProvider;

  public IcoWatchlistApiModule_ProvideRetrofitFactory(
      IcoWatchlistApiModule module,
      Provider<OkHttpClient> clientProvider,
      Provider<Converter.Factory> converterProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.converterProvider = converterProvider;
  }

  @Override
  public Retrofit get() {
    // Arguments are evaluated left to right, so the client is obtained first. A failure there
    // means converterProvider is never called.
    return Preconditions.checkNotNull(
        module.provideRetrofit(clientProvider.get(), converterProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Retrofit> create(
      IcoWatchlistApiModule module,
      Provider<OkHttpClient> clientProvider,
      Provider<Converter.Factory> converterProvider) {
    return new IcoWatchlistApiModule_ProvideRetrofitFactory(module, clientProvider, converterProvider);
  }
}
