/*
 * Builds the general API client: an OkHttp client from apiClient() with the stub-server setting, a
 * Gson converter that reads MarketCapEntry and MarketVolumeEntry through custom deserializers, and
 * a Retrofit whose proxy implements MainApi. The providers chain through their parameters from
 * client and converter to Retrofit to the API.
 */
package io.fendarex.hodler.di.modules

import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.data.models.global.MarketCapEntry
import io.fendarex.hodler.data.models.global.MarketVolumeEntry
import io.fendarex.hodler.network.deserializers.MarketCapEntryDeserializer
import io.fendarex.hodler.network.deserializers.MarketVolumeEntryDeserializer
import io.fendarex.hodler.network.general.MainApi
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Every MainApi URL is absolute, so the base URL is only a placeholder.
 */
@Module
class MainApiModule {

    companion object {
        private const val BASE_URL = "https://api.hodler.example/"
    }

    @Provides
    fun provideClient(): OkHttpClient = apiClient()

    @Provides
    fun provideConverter(@Suppress("UNUSED_PARAMETER") myPreferences: MyPreferences): Converter.Factory =
            GsonConverterFactory.create(GsonBuilder()
                    .registerTypeAdapter(MarketCapEntry::class.java, MarketCapEntryDeserializer())
                    .registerTypeAdapter(MarketVolumeEntry::class.java, MarketVolumeEntryDeserializer())
                    .create())

    @Provides
    fun provideRetrofit(client: OkHttpClient, converter: Converter.Factory): Retrofit = apiRetrofit(BASE_URL, client, converter)

    @Provides
    fun provideMainApi(retrofit: Retrofit): MainApi = retrofit.create(MainApi::class.java)
}
