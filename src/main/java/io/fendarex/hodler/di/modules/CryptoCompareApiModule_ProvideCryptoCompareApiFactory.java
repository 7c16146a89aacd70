/*
 * Produces the CryptoCompareApi by taking a Retrofit from retrofitProvider and handing it to the
 * module's provideCryptoCompareApi. Both steps repeat on every get call, so whether the Retrofit
 * is shared depends only on the provider passed in. A null API from the module throws
 * NullPointerException.
 */
package io.fendarex.hodler.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.fendarex.hodler.network.cryptocompare.CryptoCompareApi;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class CryptoCompareApiModule_ProvideCryptoCompareApiFactory
    implements Factory<CryptoCompareApi> {
  private final CryptoCompareApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public CryptoCompareApiModule_ProvideCryptoCompareApiFactory(
      CryptoCompareApiModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CryptoCompareApi get() {
    return Preconditions.checkNotNull(
        module.provideCryptoCompareApi(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<CryptoCompareApi> create(
      CryptoCompareApiModule module, Provider<Retrofit> retrofitProvider) {
    return new CryptoCompareApiModule_ProvideCryptoCompareApiFactory(module, retrofitProvider);
  }
}
