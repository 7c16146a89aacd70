/*
 * Produces HodlerApi by taking a Retrofit from retrofitProvider and passing it to
 * HodlerApiModule.provideHodlerApi. Each get call repeats this without keeping a result, and a
 * null API from the module raises NullPointerException instead of being returned.
 */
package io.fendarex.hodler.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.fendarex.hodler.network.hodler.HodlerApi;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class HodlerApiModule_ProvideHodlerApiFactory implements Factory<HodlerApi> {
  private final HodlerApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public HodlerApiModule_ProvideHodlerApiFactory(
      HodlerApiModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public HodlerApi get() {
    return Preconditions.checkNotNull(
        module.provideHodlerApi(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HodlerApi> create(
      HodlerApiModule module, Provider<Retrofit> retrofitProvider) {
    return new HodlerApiModule_ProvideHodlerApiFactory(module, retrofitProvider);
  }
}
