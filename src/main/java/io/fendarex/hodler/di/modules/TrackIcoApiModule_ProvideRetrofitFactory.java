/*
 * Supplies a Retrofit instance by taking an OkHttpClient and a Converter.Factory from their
 * providers and passing both to TrackIcoApiModule.provideRetrofit. Both providers are queried on
 * every get(), the client first and then the converter, since Java evaluates arguments left to
 * right.
 */
package io.fendarex.hodler.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class TrackIcoApiModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final TrackIcoApiModule module;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Converter.Factory> converterFactoryProvider;

  public TrackIcoApiModule_ProvideRetrofitFactory(
      TrackIcoApiModule module,
      Provider<OkHttpClient> clientProvider,
      Provider<Converter.Factory> converterFactoryProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.converterFactoryProvider = converterFactoryProvider;
  }

  @Override
  public Retrofit get() {
    // A null Retrofit from the module throws a NullPointerException with this message rather than
    // being returned.
    return Preconditions.checkNotNull(
        module.provideRetrofit(
            clientProvider.get(),
            converterFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Only forwards to the constructor; neither the module nor the providers are touched until get()
   * runs.
   */
  public static Factory<Retrofit> create(
      TrackIcoApiModule module,
      Provider<OkHttpClient> clientProvider,
      Provider<Converter.Factory> converterFactoryProvider) {
    return new TrackIcoApiModule_ProvideRetrofitFactory(module, clientProvider, converterFactoryProvider);
  }
}
