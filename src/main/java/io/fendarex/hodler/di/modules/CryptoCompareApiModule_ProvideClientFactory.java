/*
 * Wraps CryptoCompareApiModule.provideClient as a Factory with no upstream providers. Each get
 * call asks the module again for an OkHttpClient and throws NullPointerException with the given
 * message if the module returns null.
 */
package io.fendarex.hodler.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class CryptoCompareApiModule_ProvideClientFactory implements Factory<OkHttpClient> {
  private final CryptoCompareApiModule module;

  public CryptoCompareApiModule_ProvideClientFactory(CryptoCompareApiModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return Preconditions.checkNotNull(
        module.provideClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(CryptoCompareApiModule module) {
    return new CryptoCompareApiModule_ProvideClientFactory(module);
  }
}
