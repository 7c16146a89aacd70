package io.fendarex.hodler.di.modules

import android.content.Context
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import dagger.Module
import dagger.Provides
import io.fendarex.hodler.network.icowatchlist.IcoWatchlistApi
import okhttp3.OkHttpClient
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The ICO list. The code does not name its server, so the host is a placeholder that the
 * hodler.server setting redirects.
 */
@Module
class IcoWatchlistApiModule {

    companion object {
        private const val BASE_URL = "https://api.hodler.example/icowatchlist/"
    }

    @Provides
    fun provideClient(@Suppress("UNUSED_PARAMETER") context: Context): OkHttpClient = apiClient()

    /**
     * The list's keys are snake_case: IcoItem names only some of them (website_link, start_time),
     * the rest (coin_symbol, price_usd, all_time_roi) follow from the naming policy.
     */
    @Provides
    fun provideConverter(): Converter.Factory = GsonConverterFactory.create(GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create())

    @Provides
    fun provideRetrofit(client: OkHttpClient, converter: Converter.Factory): Retrofit = apiRetrofit(BASE_URL, client, converter)

    @Provides
    fun provideIcoWatchlistApi(retrofit: Retrofit): IcoWatchlistApi = retrofit.create(IcoWatchlistApi::class.java)
}
