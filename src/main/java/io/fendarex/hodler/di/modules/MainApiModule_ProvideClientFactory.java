/*
 * Wraps MainApiModule.provideClient as a Factory with no upstream providers. Each get call asks
 * the module again and throws NullPointerException with the message shown if it returns null.
 */
package io.fendarex.hodler.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.OkHttpClient;

public final class MainApiModule_ProvideClientFactory implements Factory<OkHttpClient> {
  private final MainApiModule module;

  public MainApiModule_ProvideClientFactory(MainApiModule module) {
    this.module = module;
  }

  @Override
  public OkHttpClient get() {
    return Preconditions.checkNotNull(
        module.provideClient(), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(MainApiModule module) {
    return new MainApiModule_ProvideClientFactory(module);
  }
}
