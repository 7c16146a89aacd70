/*
 * Declares the CryptoCompare endpoints as a Retrofit interface, with each call returned as an
 * RxJava Single that performs the request when subscribed. Relative paths resolve against the
 * Retrofit base URL, while the absolute URLs override it. Most calls unwrap into
 * CryptoCompareResponse, but prices come back as CoinPricesResponse. The chart calls share their
 * query shape and differ only in endpoint and in their default limit and aggregate values.
 */
package io.fendarex.hodler.network.cryptocompare

import io.fendarex.hodler.data.models.Coin
import io.fendarex.hodler.data.models.CoinSocialInfo
import io.fendarex.hodler.data.models.chart.ChartEntry
import io.fendarex.hodler.data.models.news.NewsItem
import io.reactivex.Single
import io.realm.RealmList
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Stops Kotlin from emitting wildcard generic types in the JVM signatures that Retrofit reads by
 * reflection.
 */
@JvmSuppressWildcards
interface CryptoCompareApi {

    companion object {

        /**
         * Default value of the "e" query parameter for the price and chart calls.
         */
        const val EXCHANGE_AGGREGATE = "CCCAGG"
        const val LANG_EN = "EN"

        const val MAX_MINUTES_AGGREGATE = 30

    }

    @GET("all/coinlist")
    fun getAllCoins(): Single<CryptoCompareResponse<HashMap<String, Coin>>>

    @GET("https://www.cryptocompare.com/api/data/socialstats/")
    fun getCoinSocialInfo(@Query("id") id: Long): Single<CryptoCompareResponse<CoinSocialInfo>>

    /**
     * The caller builds the fsyms and tsyms strings, and they are sent exactly as given.
     */
    @GET("https://min-api.cryptocompare.com/data/pricemulti")
    fun getCoinPrices(
        @Query("fsyms") fromSymbols: String, @Query("tsyms") toSymbols: String,
        @Query("e") exchange: String = EXCHANGE_AGGREGATE
    ): Single<CoinPricesResponse>

    /**
     * Retrofit leaves out any query parameter whose value is null, so the defaults ask for no feed
     * or category filter.
     */
    @GET("https://min-api.cryptocompare.com/data/v2/news/")
    fun getNews(
        @Query("feeds") feeds: String? = null,
        @Query("categories") categories: String? = null,
        @Query("excludeCategories") excludeCategories: String? = null,
        @Query("lang") lang: String = LANG_EN
    ): Single<CryptoCompareResponse<RealmList<NewsItem>>>

    @GET("https://min-api.cryptocompare.com/data/news/feedsandcategories")
    fun getNewsSourcesAndCategories(): Single<CryptoCompareResponse<NewsSourcesAndCategoriesData>>

    /**
     * The defaults multiply to 90 days, with one point per day.
     */
    @GET("histoday")
    fun get3MonthChart(
        @Query("fsym") fromSymbol: String, @Query("tsym") toSymbol: String,
        @Query("limit") limit: Int = 90, @Query("aggregate") aggregate: Int = 1,
        @Query("e") exchange: String = EXCHANGE_AGGREGATE
    ): Single<CryptoCompareResponse<List<ChartEntry>>>

    /**
     * The defaults multiply to 2000 daily steps, the longest span here.
     */
    @GET("histoday")
    fun getAllChart(
        @Query("fsym") fromSymbol: String, @Query("tsym") toSymbol: String,
        @Query("limit") limit: Int = 2000, @Query("aggregate") aggregate: Int = 1,
        @Query("e") exchange: String = EXCHANGE_AGGREGATE
    ): Single<CryptoCompareResponse<List<ChartEntry>>>

    /**
     * Has no defaults, so the caller sets both the point count and the minute spacing.
     */
    @GET("histominute")
    fun getCoinPrice(
        @Query("fsym") fromSymbol: String, @Query("tsym") toSymbol: String,
        @Query("limit") limit: Int, @Query("aggregate") aggregate: Int,
        @Query("e") exchange: String = EXCHANGE_AGGREGATE
    ): Single<CryptoCompareResponse<List<ChartEntry>>>

    /**
     * The defaults multiply to 96 × 15 = 1440 minutes, which is 24 hours.
     */
    @GET("histominute")
    fun getDayChart(
        @Query("fsym") fromSymbol: String, @Query("tsym") toSymbol: String,
        @Query("limit") limit: Int = 96, @Query("aggregate") aggregate: Int = 15,
        @Query("e") exchange: String = EXCHANGE_AGGREGATE
    ): Single<CryptoCompareResponse<List<ChartEntry>>>

    /**
     * The defaults multiply to 60 × 1 = 60 minutes.
     */
    @GET("histominute")
    fun getHourChart(
        @Query("fsym") fromSymbol: String, @Query("tsym") toSymbol: String,
        @Query("limit") limit: Int = 60, @Query("aggregate") aggregate: Int = 1,
        @Query("e") exchange: String = EXCHANGE_AGGREGATE
    ): Single<CryptoCompareResponse<List<ChartEntry>>>

    /**
     * The defaults multiply to 90 × 8 = 720 hours, which is 30 days.
     */
    @GET("histohour")
    fun getMonthChart(
        @Query("fsym") fromSymbol: String, @Query("tsym") toSymbol: String,
        @Query("limit") limit: Int = 90, @Query("aggregate") aggregate: Int = 8,
        @Query("e") exchange: String = EXCHANGE_AGGREGATE
    ): Single<CryptoCompareResponse<List<ChartEntry>>>

    /**
     * The defaults multiply to 84 × 2 = 168 hours, which is 7 days.
     */
    @GET("histohour")
    fun getWeekChart(
        @Query("fsym") fromSymbol: String, @Query("tsym") toSymbol: String,
        @Query("limit") limit: Int = 84, @Query("aggregate") aggregate: Int = 2,
        @Query("e") exchange: String = EXCHANGE_AGGREGATE
    ): Single<CryptoCompareResponse<List<ChartEntry>>>

    /**
     * The defaults multiply to 365 days at daily spacing.
     */
    @GET("histoday")
    fun getYearChart(
        @Query("fsym") fromSymbol: String, @Query("tsym") toSymbol: String,
        @Query("limit") limit: Int = 365, @Query("aggregate") aggregate: Int = 1,
        @Query("e") exchange: String = EXCHANGE_AGGREGATE
    ): Single<CryptoCompareResponse<List<ChartEntry>>>

}
