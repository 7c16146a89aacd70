/*
 * Joins two upstream providers into one Retrofit. get takes an OkHttpClient from clientProvider
 * and a Converter.Factory from converterProvider, then passes both to
 * CryptoCompareApiModule.provideRetrofit. Nothing is stored between calls, and a null Retrofit
 * throws NullPointerException.
 */
package io.fendarex.hodler.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

public final class CryptoCompareApiModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final CryptoCompareApiModule module;

  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Converter.Factory> converterProvider;

  public CryptoCompareApiModule_ProvideRetrofitFactory(
      CryptoCompareApiModule module,
      Provider<OkHttpClient> clientProvider,
      Provider<Converter.Factory> converterProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
    this.converterProvider = converterProvider;
  }

  @Override
  public Retrofit get() {
    // Java evaluates arguments left to right, so the client is obtained before the converter. If
    // clientProvider throws, converterProvider is never asked.
    return Preconditions.checkNotNull(
        module.provideRetrofit(clientProvider.get(), converterProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Retrofit> create(
      CryptoCompareApiModule module,
      Provider<OkHttpClient> clientProvider,
      Provider<Converter.Factory> converterProvider) {
    return new CryptoCompareApiModule_ProvideRetrofitFactory(
        module, clientProvider, converterProvider);
  }
}
