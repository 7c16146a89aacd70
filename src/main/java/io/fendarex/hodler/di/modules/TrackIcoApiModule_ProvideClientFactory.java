/*
 * Builds an OkHttpClient by fetching a Context from its provider and passing it to
 * TrackIcoApiModule.provideClient.
 */
package io.fendarex.hodler.di.modules;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class TrackIcoApiModule_ProvideClientFactory implements Factory<OkHttpClient> {
  private final TrackIcoApiModule module;

  private final Provider<Context> contextProvider;

  public TrackIcoApiModule_ProvideClientFactory(
      TrackIcoApiModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public OkHttpClient get() {
    // The Context is requested anew on each call, and a null client from the module is rejected
    // with a NullPointerException instead of being returned.
    return Preconditions.checkNotNull(
        module.provideClient(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<OkHttpClient> create(TrackIcoApiModule module, Provider<Context> contextProvider) {
    return new TrackIcoApiModule_ProvideClientFactory(module, contextProvider);
  }
}
