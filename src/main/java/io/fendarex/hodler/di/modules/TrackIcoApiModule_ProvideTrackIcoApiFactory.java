/*
 * Produces the TrackIcoApi service by passing a Retrofit instance from its provider to
 * TrackIcoApiModule.provideTrackIcoApi. The Retrofit binding the graph supplies decides how the
 * service's requests are built.
 */
package io.fendarex.hodler.di.modules;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import io.fendarex.hodler.network.trackico.TrackIcoApi;

import javax.inject.Provider;

import retrofit2.Retrofit;

public final class TrackIcoApiModule_ProvideTrackIcoApiFactory
        implements Factory<TrackIcoApi> {
    private final TrackIcoApiModule module;

    private final Provider<Retrofit> retrofitProvider;

    public TrackIcoApiModule_ProvideTrackIcoApiFactory(
            TrackIcoApiModule module, Provider<Retrofit> retrofitProvider) {
        this.module = module;
        this.retrofitProvider = retrofitProvider;
    }

    @Override
    public TrackIcoApi get() {
        // Each call fetches Retrofit from the provider and calls the module again, nothing is
        // stored here, and a null service throws.
        return Preconditions.checkNotNull(
                module.provideTrackIcoApi(retrofitProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
    }

    public static Factory<TrackIcoApi> create(
            TrackIcoApiModule module, Provider<Retrofit> retrofitProvider) {
        return new TrackIcoApiModule_ProvideTrackIcoApiFactory(module, retrofitProvider);
    }
}
