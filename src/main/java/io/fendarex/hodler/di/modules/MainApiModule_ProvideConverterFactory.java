/*
 * Supplies the Converter.Factory for MainApiModule from a MyPreferences value. preferencesProvider
 * is read again on every get call before provideConverter runs, so no earlier preferences object
 * is reused by this class. A null converter fails with NullPointerException.
 */
package io.fendarex.hodler.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.fendarex.hodler.data.MyPreferences;

import javax.inject.Provider;

import retrofit2.Converter;

public final class MainApiModule_ProvideConverterFactory implements Factory<Converter.Factory> {
  private final MainApiModule module;

  private final Provider<MyPreferences> preferencesProvider;

  public MainApiModule_ProvideConverterFactory(
      MainApiModule module, Provider<MyPreferences> preferencesProvider) {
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
      MainApiModule module, Provider<MyPreferences> preferencesProvider) {
    return new MainApiModule_ProvideConverterFactory(module, preferencesProvider);
  }
}
