package io.fendarex.hodler.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.fendarex.hodler.HodlerApp;

/**
 * Keeps no cached value: every get calls module.provideApp again, and a null result throws
 * NullPointerException.
 */
public final class AppModule_ProvideAppFactory implements Factory<HodlerApp> {
  private final AppModule module;

  public AppModule_ProvideAppFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public HodlerApp get() {
    return Preconditions.checkNotNull(
        module.provideApp(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<HodlerApp> create(AppModule module) {
    return new AppModule_ProvideAppFactory(module);
  }
}
