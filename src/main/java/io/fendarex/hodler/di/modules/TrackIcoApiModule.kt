package io.fendarex.hodler.di.modules

import android.content.Context
import dagger.Module
import dagger.Provides
import io.fendarex.hodler.network.trackico.TrackIcoApi
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The second ICO list. The code does not name its server, so the host is a placeholder that the
 * hodler.server setting redirects.
 */
@Module
class TrackIcoApiModule {

    companion object {
        private const val BASE_URL = "https://api.hodler.example/trackico/"
    }

    @Provides
    fun provideClient(@Suppress("UNUSED_PARAMETER") context: Context): OkHttpClient = apiClient()

    @Provides
    fun provideConverter(): Converter.Factory = GsonConverterFactory.create()

    @Provides
    fun provideRetrofit(client: OkHttpClient, converter: Converter.Factory): Retrofit = apiRetrofit(BASE_URL, client, converter)

    @Provides
    fun provideTrackIcoApi(retrofit: Retrofit): TrackIcoApi = retrofit.create(TrackIcoApi::class.java)
}
