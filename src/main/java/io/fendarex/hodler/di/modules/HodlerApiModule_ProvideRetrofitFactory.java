/*
 * Builds the Retrofit for HodlerApiModule from an OkHttpClient and a Converter.Factory drawn from
 * the two providers. Nothing is stored between calls, and a null Retrofit from the module throws
 * NullPointerException.
 */
package io.fendarex.hodler.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class HodlerApiModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final HodlerApiModule module;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Converter.Factory> converterProvider;

  public HodlerApiModule_ProvideRetrofitFactory(
      HodlerApiModule module,
      Provider<OkHttpClient> clientProvider,
      Provider<Converter.Factory> converterProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.converterProvider = converterProvider;
  }

  @Override
  public Retrofit get() {
    // The client is fetched before the converter because of left-to-right argument evaluation. An
    // exception from clientProvider therefore skips converterProvider entirely.
    return Preconditions.checkNotNull(
        module.provideRetrofit(clientProvider.get(), converterProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Retrofit> create(
      HodlerApiModule module,
      Provider<OkHttpClient> clientProvider,
      Provider<Converter.Factory> converterProvider) {
    return new HodlerApiModule_ProvideRetrofitFactory(module, clientProvider, converterProvider);
  }
}
