/*
 * Wraps IcoWatchlistApiModule.provideConverter as a Factory that depends on no other provider.
 * Each get call asks the module again, and a null Converter.Factory is turned into a
 * NullPointerException.
 */
package io.fendarex.hodler.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Converter;

public final class IcoWatchlistApiModule_ProvideConverterFactory
    implements Factory<Converter.Factory> {
  private final IcoWatchlistApiModule module;

  public IcoWatchlistApiModule_ProvideConverterFactory(IcoWatchlistApiModule module) {
    this.module = module;
  }

  @Override
  public Converter.Factory get() {
    return Preconditions.checkNotNull(
        module.provideConverter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Converter.Factory> create(IcoWatchlistApiModule module) {
    return new IcoWatchlistApiModule_ProvideConverterFactory(module);
  }
}
