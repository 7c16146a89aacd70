/*
 * Supplies a Retrofit instance by taking an OkHttpClient and a Converter.Factory from their
 * providers and passing both to MainApiModule.provideRetrofit. Each get() asks both providers
 * again and calls the module method again, so this class caches nothing itself.
 */
package io.fendarex.hodler.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class MainApiModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final MainApiModule module;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Converter.Factory> converterFactoryProvider;

  public MainApiModule_ProvideRetrofitFactory(
      MainApiModule module,
      Provider<OkHttpClient> clientProvider,
      Provider<Converter.Factory> converterFactoryProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.converterFactoryProvider = converterFactoryProvider;
  }

  @Override
  public Retrofit get() {
    // A null from the module method fails here with a NullPointerException carrying this message,
    // so this factory never hands null on.
    return Preconditions.checkNotNull(
        module.provideRetrofit(
            clientProvider.get(),
            converterFactoryProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Retrofit> create(
      MainApiModule module,
      Provider<OkHttpClient> clientProvider,
      Provider<Converter.Factory> converterFactoryProvider) {
    return new MainApiModule_ProvideRetrofitFactory(module, clientProvider, converterFactoryProvider);
  }
}
