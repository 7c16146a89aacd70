/*
 * Supplies the OkHttpClient for HodlerApiModule, which unlike the CryptoCompare client needs a
 * Context. Every get call takes a Context from contextProvider, passes it to provideClient, and
 * turns a null result into a NullPointerException with the message below.
 */
package io.fendarex.hodler.di.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class HodlerApiModule_ProvideClientFactory implements Factory<OkHttpClient> {
  private final HodlerApiModule module;

  private final Provider<Context> contextProvider;

  public HodlerApiModule_ProvideClientFactory(
      HodlerApiModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public OkHttpClient get() {
    return Preconditions.checkNotNull(
        module.provideClient(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(
      HodlerApiModule module, Provider<Context> contextProvider) {
    return new HodlerApiModule_ProvideClientFactory(module, contextProvider);
  }
}
