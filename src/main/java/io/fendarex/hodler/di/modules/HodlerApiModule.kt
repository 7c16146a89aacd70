/*
 * Builds the Hodler API client: an OkHttp client from apiClient() with the stub-server setting, a
 * Gson converter whose CmcCoin deserializer is handed the preferences, and a Retrofit on the
 * module's base URL, each provider feeding the next through its parameters.
 */
package io.fendarex.hodler.di.modules

import android.content.Context
import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.data.models.CmcCoin
import io.fendarex.hodler.network.deserializers.CmcCoinDeserializer
import io.fendarex.hodler.network.hodler.HodlerApi
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The app's own coin API. The code does not name its server, so the host is a placeholder that
 * the hodler.server setting redirects.
 */
@Module
class HodlerApiModule {

    companion object {
        private const val BASE_URL = "https://api.hodler.example/"
    }

    @Provides
    fun provideClient(@Suppress("UNUSED_PARAMETER") context: Context): OkHttpClient = apiClient()

    @Provides
    fun provideConverter(myPreferences: MyPreferences): Converter.Factory = GsonConverterFactory.create(GsonBuilder()
            .registerTypeAdapter(CmcCoin::class.java, CmcCoinDeserializer(myPreferences))
            .create())

    @Provides
    fun provideRetrofit(client: OkHttpClient, converter: Converter.Factory): Retrofit = apiRetrofit(BASE_URL, client, converter)

    @Provides
    fun provideHodlerApi(retrofit: Retrofit): HodlerApi = retrofit.create(HodlerApi::class.java)
}
