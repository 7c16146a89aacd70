/*
 * Builds the CryptoCompare API client: an OkHttp client from apiClient() with the stub-server
 * setting, a Gson converter with three custom deserializers, and a Retrofit on the data/ base URL
 * whose proxy implements CryptoCompareApi. Each provider feeds the next through its parameters.
 */
package io.fendarex.hodler.di.modules

import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import io.fendarex.hodler.data.models.CoinSocialInfo
import io.fendarex.hodler.data.models.news.NewsItem
import io.fendarex.hodler.network.cryptocompare.CoinPricesResponse
import io.fendarex.hodler.network.cryptocompare.CryptoCompareApi
import io.fendarex.hodler.network.deserializers.CoinPricesDeserializer
import io.fendarex.hodler.network.deserializers.CoinSocialInfoDeserializer
import io.fendarex.hodler.network.deserializers.NewsItemDeserializer
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The relative paths (all/coinlist, histo*) live under the API's data/ folder, beside the
 * absolute pricemulti and news URLs.
 */
@Module
class CryptoCompareApiModule {

    companion object {
        /**
         * The trailing slash is needed: Retrofit rejects a base URL not ending in / and resolves
         * relative paths under data/ only with it.
         */
        private const val BASE_URL = "https://min-api.cryptocompare.com/data/"
    }

    @Provides
    fun provideClient(): OkHttpClient = apiClient()

    @Provides
    fun provideConverter(): Converter.Factory = GsonConverterFactory.create(GsonBuilder()
            .registerTypeAdapter(CoinPricesResponse::class.java, CoinPricesDeserializer())
            .registerTypeAdapter(CoinSocialInfo::class.java, CoinSocialInfoDeserializer())
            .registerTypeAdapter(NewsItem::class.java, NewsItemDeserializer())
            .create())

    @Provides
    fun provideRetrofit(client: OkHttpClient, converter: Converter.Factory): Retrofit = apiRetrofit(BASE_URL, client, converter)

    @Provides
    fun provideCryptoCompareApi(retrofit: Retrofit): CryptoCompareApi = retrofit.create(CryptoCompareApi::class.java)
}
