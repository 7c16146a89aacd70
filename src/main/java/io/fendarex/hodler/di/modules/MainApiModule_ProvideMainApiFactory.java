package io.fendarex.hodler.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.fendarex.hodler.network.general.MainApi;

import javax.inject.Provider;

import retrofit2.Retrofit;

/**
 * Produces MainApi by taking a Retrofit from retrofitProvider and passing it to
 * MainApiModule.provideMainApi. Each get call repeats this with nothing kept between calls, and a
 * null API from the module throws NullPointerException.
 */
public final class MainApiModule_ProvideMainApiFactory implements Factory<MainApi> {
  private final MainApiModule module;

  private final Provider<Retrofit> retrofitProvider;

  public MainApiModule_ProvideMainApiFactory(
      MainApiModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public MainApi get() {
    return Preconditions.checkNotNull(
        module.provideMainApi(retrofitProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<MainApi> create(MainApiModule module, Provider<Retrofit> retrofitProvider) {
    return new MainApiModule_ProvideMainApiFactory(module, retrofitProvider);
  }
}
