/*
 * Supplies the Converter.Factory for HodlerApiModule from a MyPreferences value. Each get call
 * reads preferencesProvider anew before calling provideConverter, so the converter is built from
 * whatever preferences object the provider returns at that moment. A null converter throws
 * NullPointerException.
 */
package io.fendarex.hodler.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.fendarex.hodler.data.MyPreferences;

import javax.inject.Provider;

import retrofit2.Converter;

public final class HodlerApiModule_ProvideConverterFactory implements Factory<Converter.Factory> {
  private final HodlerApiModule module;

  private final Provider<MyPreferences> preferencesProvider;

  public HodlerApiModule_ProvideConverterFactory(
      HodlerApiModule module, Provider<MyPreferences> preferencesProvider) {
    this.module = module;
    this.preferencesProvider = preferencesProvider;
  }

  @Override
  public Converter.Factory get() {
    return Preconditions.checkNotNull(
        module.provideConverter(preferencesProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Converter.Factory> create(
      HodlerApiModule module, Provider<MyPreferences> preferencesProvider) {
    return new HodlerApiModule_ProvideConverterFactory(module, preferencesProvider);
  }
}
