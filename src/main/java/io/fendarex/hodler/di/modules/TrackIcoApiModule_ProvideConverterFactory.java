/*
 * Supplies a Converter.Factory by calling TrackIcoApiModule.provideConverter on every get(); it
 * needs no other dependency.
 */
package io.fendarex.hodler.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import retrofit2.Converter;

public final class TrackIcoApiModule_ProvideConverterFactory
    implements Factory<Converter.Factory> {
  private final TrackIcoApiModule module;

  public TrackIcoApiModule_ProvideConverterFactory(TrackIcoApiModule module) {
    this.module = module;
  }

  @Override
  public Converter.Factory get() {
    // The null check means this factory never returns null; a null from the module throws instead.
    return Preconditions.checkNotNull(
        module.provideConverter(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<Converter.Factory> create(TrackIcoApiModule module) {
    return new TrackIcoApiModule_ProvideConverterFactory(module);
  }
}
