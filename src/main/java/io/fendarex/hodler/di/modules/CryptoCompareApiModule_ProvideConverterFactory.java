/*
 * Wraps CryptoCompareApiModule.provideConverter as a Factory that needs no other providers. Each
 * get call asks the module again, and a null Converter.Factory fails with NullPointerException
 * rather than reaching the Retrofit setup.
 */
package io.fendarex.hodler.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Converter;

public final class CryptoCompareApiModule_ProvideConverterFactory
    implements Factory<Converter.Factory> {
  private final CryptoCompareApiModule module;

  public CryptoCompareApiModule_ProvideConverterFactory(CryptoCompareApiModule module) {
    this.module = module;
  }

  @Override
  public Converter.Factory get() {
    return Preconditions.checkNotNull(
        module.provideConverter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Converter.Factory> create(CryptoCompareApiModule module) {
    return new CryptoCompareApiModule_ProvideConverterFactory(module);
  }
}
