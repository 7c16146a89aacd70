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
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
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
    fun provideClient(@Suppress("UNUSED_PARAMETER") context: Context): OkHttpClient = OkHttpClient.Builder()
            .applyServerSetting()
            .build()

    @Provides
    fun provideConverter(myPreferences: MyPreferences): Converter.Factory = GsonConverterFactory.create(GsonBuilder()
            .registerTypeAdapter(CmcCoin::class.java, CmcCoinDeserializer(myPreferences))
            .create())

    @Provides
    fun provideRetrofit(client: OkHttpClient, converter: Converter.Factory): Retrofit = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(client)
            .addConverterFactory(converter)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    @Provides
    fun provideHodlerApi(retrofit: Retrofit): HodlerApi = retrofit.create(HodlerApi::class.java)
}
