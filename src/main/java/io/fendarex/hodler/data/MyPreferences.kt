/*
 * Persists the app's settings, counters, cached server data and user choices in one private
 * SharedPreferences file and exposes them as getters, setters and Observables. Simple flags and
 * numbers use the native put/get calls, and collections and model objects are stored as Gson JSON
 * strings. Several setters also push the new value to Bugfender or Analytics, or change other
 * keys: changing currency clears the coin timestamp, and toggling news notifications schedules or
 * cancels the news job. The launch counters drive the rate-us, portfolio-tip and BTC-chart
 * prompts, so their order relative to incrementAppLaunchNumber and incrementChartLaunchNumber
 * matters.
 */
package io.fendarex.hodler.data

import android.content.Context
import com.bugfender.sdk.Bugfender
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import io.fendarex.hodler.data.models.AdmobAdsBannerData
import io.fendarex.hodler.data.models.AdsBannerData
import io.fendarex.hodler.data.models.global.GlobalMarketData
import io.fendarex.hodler.data.models.news.ApiNewsSource
import io.fendarex.hodler.data.models.news.NewsCategory
import io.fendarex.hodler.data.models.news.RssNewsSource
import io.fendarex.hodler.enums.CoinFilter
import io.fendarex.hodler.enums.Currency
import io.fendarex.hodler.extensions.observePreference
import io.fendarex.hodler.service.NewsJobService
import io.fendarex.hodler.utils.Logs
import io.fendarex.hodler.utils.Optional
import io.fendarex.hodler.utils.analytics.Analytics
import io.reactivex.Observable
import java.util.Date
import org.joda.time.DateTime
import org.joda.time.Minutes
import timber.log.Timber

class MyPreferences(private val context: Context) {

    /**
     * Fallbacks used when a key has never been written; default news source ids are merged with
     * RSS sources marked as default in getSelectedNewsSourceIds.
     */
    companion object {
        private var defaultCurrency: String = Currency.defaultCode
        private val defaultCurrencies: Set<String> = setOf(defaultCurrency)
        private val defaultNewsSourceIds: Set<String> = setOf(
            "cointelegraph",
            "coindesk",
            "ccn"
        )
    }

    private val gson = GsonBuilder().create()
    /**
     * Separate instance that writes null map values instead of dropping them; only the symbol
     * converter uses it.
     */
    private val gsonWithNulls = GsonBuilder().serializeNulls().create()
    /**
     * Every key in this class lives in this single file, so observers of one key share it with all
     * the others.
     */
    private val sharedPrefs =
        context.getSharedPreferences("crypt_market_cfg", Context.MODE_PRIVATE)

    fun isAppRated(): Boolean =
        sharedPrefs.getBoolean("PREF_KEY_IS_APP_RATED", false)

    fun setAppRated(appRated: Boolean) =
        sharedPrefs.edit().putBoolean("PREF_KEY_IS_APP_RATED", appRated).apply()

    fun isRateUsClosed(): Boolean =
        sharedPrefs.getBoolean("PREF_KEY_RATE_US_CLOSED", false)

    fun setRateUsClosed(rateUsClosed: Boolean) =
        sharedPrefs.edit().putBoolean("PREF_KEY_RATE_US_CLOSED", rateUsClosed).apply()

    /**
     * Shows on every fifth launch count, including 0 before the first increment: counts 0, 5 and
     * 10 pass, while 3 or 7 do not, and a rating or a dismissal stops it for good.
     */
    fun shouldShowRateUs(): Boolean = !isAppRated() && !isRateUsClosed()
            && getAppLaunchNumber() % 5L == 0L

    fun isTryNewFeaturePortfolioShown(): Boolean =
        sharedPrefs.getBoolean("KEY_TRY_NEW_FEATURE_PORTFOLIO_SHOWN", false)

    fun setTryNewFeaturePortfolioShown(tryNewFeaturePortfolioShown: Boolean) =
        sharedPrefs.edit().putBoolean(
            "KEY_TRY_NEW_FEATURE_PORTFOLIO_SHOWN",
            tryNewFeaturePortfolioShown
        ).apply()

    fun shouldShowTryNewFeaturePortfolio(): Boolean =
        !isTryNewFeaturePortfolioShown() && getAppLaunchNumber() > 1


    fun isNewAlertsPinVisible(): Boolean =
        sharedPrefs.getBoolean("PREF_KEY_NEW_ALERTS_PIN_VISIBLE", true)

    fun setNewAlertsPinVisible(newAlertsPinVisible: Boolean) =
        sharedPrefs.edit().putBoolean("PREF_KEY_NEW_ALERTS_PIN_VISIBLE", newAlertsPinVisible).apply()

    fun observeNewAlertsPinVisible(): Observable<Boolean> =
        sharedPrefs.observePreference("PREF_KEY_NEW_ALERTS_PIN_VISIBLE") { isNewAlertsPinVisible() }

    fun getInstanceIdToken(): String? =
        if (sharedPrefs.contains("PREF_KEY_INSTANCE_ID_TOKEN")) sharedPrefs.getString(
            "PREF_KEY_INSTANCE_ID_TOKEN",
            ""
        ) else null

    fun setInstanceIdToken(instanceIDToken: String?) {
        // Logging is skipped when no Timber tree is planted.
        if (Timber.treeCount() > 0) {
            Timber.d("MyPreferences.instanceIDToken = $instanceIDToken")
        }
        // Storing null removes the key, so getInstanceIdToken returns null again afterwards.
        sharedPrefs.edit().putString("PREF_KEY_INSTANCE_ID_TOKEN", instanceIDToken).apply()
        Bugfender.setDeviceString(
            "InstanceID token",
            instanceIDToken
        )
    }

    fun getAppLaunchNumber(): Long = sharedPrefs.getLong("PREF_KEY_APP_LAUNCH_NUMBER", 0)

    private fun setAppLaunchNumber(appLaunchNumber: Long) =
        sharedPrefs.edit().putLong("PREF_KEY_APP_LAUNCH_NUMBER", appLaunchNumber).apply()

    /**
     * Wraps to 0 at Long.MAX_VALUE instead of overflowing to a negative count; getAppLaunchNumber
     * is read twice, which is fine for a single caller.
     */
    fun incrementAppLaunchNumber() {
        val appLaunchNumber =
            if (getAppLaunchNumber() == Long.MAX_VALUE) 0L
            else getAppLaunchNumber() + 1
        setAppLaunchNumber(appLaunchNumber)
    }

    fun getCurrency(): String =
        sharedPrefs.getString("PREF_KEY_CURRENCY", defaultCurrency)!!

    fun setCurrency(currency: String) {
        // Clearing the timestamp makes shouldUpdateCoins return true, so prices cached in the old
        // currency are fetched again.
        setCoinsLastUpdated(null)
        sharedPrefs.edit().putString("PREF_KEY_CURRENCY", currency).apply()
        Bugfender.setDeviceString("Currency", currency)
        Analytics.Properties.setCurrency(currency)
    }

    fun getAllCurrencies(): List<String> =
        sharedPrefs.getStringSet("PREF_KEY_ALL_CURRENCIES", defaultCurrencies)!!.toList()

    fun setAllCurrencies(currencies: List<String>) {
        // The default currency is always kept in the stored set, even if the server list omits it.
        val set = currencies.toMutableSet()
        if (!set.containsAll(defaultCurrencies)) {
            set.addAll(defaultCurrencies)
        }
        sharedPrefs.edit().putStringSet("PREF_KEY_ALL_CURRENCIES", set).apply()
        // If the selected currency disappears, selection falls back to the default, for example a
        // stored "X" with list ["Y"] leads to setCurrency(defaultCurrency), which also clears the
        // coin timestamp.
        if (!set.contains(getCurrency())) {
            setCurrency(defaultCurrency)
        }
    }

    fun isDarkThemeEnabled(): Boolean =
        sharedPrefs.getBoolean("PREF_KEY_DARK_THEME_ENABLED", true)

    fun setDarkThemeEnabled(darkThemeEnabled: Boolean) {
        sharedPrefs.edit().putBoolean("PREF_KEY_DARK_THEME_ENABLED", darkThemeEnabled).apply()
        Analytics.Properties.setTheme(darkThemeEnabled)
    }

    fun isPortfolioInCenter(): Boolean =
        sharedPrefs.getBoolean("PREF_KEY_PORTFOLIO_IN_CENTER", false)

    fun setPortfolioInCenter(portfolioInCenter: Boolean) {
        sharedPrefs.edit().putBoolean("PREF_KEY_PORTFOLIO_IN_CENTER", portfolioInCenter).apply()
        Analytics.Properties.setPortfolioInCenter(portfolioInCenter)
    }

    fun needsApiMigration(): Boolean =
        sharedPrefs.getBoolean("PREF_KEY_NEED_API_MIGRATION", getAppLaunchNumber() > 1)

    fun setNeedApiMigration(value: Boolean) =
        sharedPrefs.edit().putBoolean("PREF_KEY_NEED_API_MIGRATION", value).apply()

    fun migrateFavoriteIds() {
        // Legacy favorites were a string set of coin names; the default is an empty set, so an
        // empty result still proceeds and saves an empty favorites set.
        val legacyFavorites = getLegacyFavorites() ?: return
        try {
            // The bundled asset maps each old string id to its new numeric id.
            val json = context.assets.open("old_to_new_coin_ids.json")
                .bufferedReader().use { it.readText() }
            val idsMap = gson.fromJson<Map<String, Long>>(
                json,
                object : TypeToken<Map<String, Long>>() {}.type
            )
            // Names missing from the map are dropped, for example {"a","b"} with map {a=1} becomes
            // {1}.
            val newFavorites = legacyFavorites
                .mapNotNull { oldName -> idsMap[oldName] }
                .toSet()
            saveFavorites(newFavorites)
        } catch (e: Exception) {
            Logs.logError(this, "Failed to migrate favorite ids", e)
            // Any read or parse failure leaves the user with an empty favorites set rather than a
            // partial one.
            saveFavorites(HashSet())
        }
    }

    private fun getLegacyFavorites(): Set<String>? {
        return sharedPrefs.getStringSet("PREF_KEY_FAVORITES", emptySet())
    }

    fun getFavorites(): Set<Long> {
        // Numeric ids are kept as a JSON array string, because SharedPreferences only has a
        // string-set type.
        return if (sharedPrefs.contains("PREF_KEY_FAVORITES_LONG")) {
            val type =
                object : TypeToken<Set<Long>>() {}.type
            val json = sharedPrefs.getString("PREF_KEY_FAVORITES_LONG", "[]")
            gson.fromJson(json, type)
        } else {
            HashSet()
        }
    }

    fun addFavorite(id: Long) {
        Analytics.CoinList.trackFavoriteCoin(id, true)
        // Works on a fresh copy, so the set handed out by getFavorites is never modified in place.
        val favorites = HashSet(getFavorites())
        favorites.add(id)
        saveFavorites(favorites)
    }

    fun removeFavorite(id: Long) {
        Analytics.CoinList.trackFavoriteCoin(id, false)
        val favorites = HashSet(getFavorites())
        favorites.remove(id)
        saveFavorites(favorites)
    }

    fun isFavorite(id: Long): Boolean {
        return getFavorites().contains(id)
    }

    fun observeFavorites(): Observable<Set<Long>> =
        sharedPrefs.observePreference(
            "PREF_KEY_FAVORITES_LONG"
        ) { getFavorites() }

    /**
     * Every change to favorites goes through here, so the analytics property always matches what
     * is persisted.
     */
    private fun saveFavorites(favorites: Set<Long>) {
        Analytics.Properties.setFavoriteCoins(favorites.toTypedArray())
        sharedPrefs.edit()
            .putString("PREF_KEY_FAVORITES_LONG", gson.toJson(favorites))
            .apply()
    }

    /**
     * Viewed ids, written by markNewsAsViewed, are kept apart from read ids, written by
     * markNewsAsRead, under separate keys.
     */
    private fun getViewedNewsIds(): Set<String> =
        sharedPrefs.getStringSet("PREF_KEY_VIEWED_NEWS", HashSet())

    fun getReadNews(): Set<String> =
        sharedPrefs.getStringSet("PREF_KEY_READ_NEWS", HashSet())

    fun isNewsRead(id: String): Boolean = getViewedNewsIds().contains(id)

    fun markNewsAsRead(id: String) {
        // A new HashSet is needed because a set returned by getStringSet must not be modified, and
        // putting back the same instance may not persist.
        val readNews = HashSet(getReadNews())
        readNews.add(id)
        saveReadNews(readNews)
    }

    fun markNewsAsViewed(ids: List<String>) {
        // Builds a trace string such as "[a, b, ]" for ids [a, b], with a separator after each id.
        Logs.logNewsNotifications(this, "markNewsAsViewed: "
                + StringBuilder().apply {
                    append("[")
                    ids.forEach {
                        append(it)
                        append(", ")
                    }
                    append("]")
                }.toString()
        )
        // Merges the given ids into the existing set; duplicates collapse, so repeated calls are
        // harmless.
        val viewedNews = HashSet(getViewedNewsIds())
        ids.forEach {
            viewedNews.add(it)
        }
        saveViewedNews(viewedNews)
    }

    fun observeReadNews(): Observable<Set<String>> =
        sharedPrefs.observePreference("PREF_KEY_READ_NEWS") { getReadNews() }

    private fun saveReadNews(ids: Set<String>) {
        sharedPrefs.edit().putStringSet("PREF_KEY_READ_NEWS", ids).apply()
    }

    private fun saveViewedNews(ids: Set<String>) {
        sharedPrefs.edit().putStringSet("PREF_KEY_VIEWED_NEWS", ids).apply()
    }

    fun getCoinIds(): MutableMap<String, Long> {
        // Symbol-to-id map stored as a JSON object; absent key yields an empty HashMap.
        return if (sharedPrefs.contains("PREF_KEY_CRYPTO_COMPARE_IDS")) {
            val type =
                object : TypeToken<Map<String, Long>>() {}.type
            val json = sharedPrefs.getString("PREF_KEY_CRYPTO_COMPARE_IDS", "{}")
            gson.fromJson(json, type)
        } else {
            HashMap()
        }
    }

    fun getCoinIdBySymbol(symbol: String): Long? {
        return getCoinIds()[symbol]
    }

    fun getSymbolConverter(): MutableMap<Long, String> {
        return if (sharedPrefs.contains("KEY_SYMBOL_CONVERTER")) {
            val type =
                object : TypeToken<Map<Long, String>>() {}.type
            val json = sharedPrefs.getString("KEY_SYMBOL_CONVERTER", "{}")
            // Gson writes Long keys as JSON object names and converts them back to Long through
            // the declared type.
            gsonWithNulls.fromJson(json, type)
        } else {
            HashMap()
        }
    }

    fun setSymbolConverter(symbolConverter: MutableMap<Long, String>) {
        sharedPrefs.edit()
            .putString("KEY_SYMBOL_CONVERTER", gsonWithNulls.toJson(symbolConverter))
            .apply()
    }

    /**
     * The default is used only when id is null or absent; a key present with a stored null value
     * returns null, which is why the result is nullable.
     */
    fun getSymbolOrDefault(id: Long?, default: String): String? {
        return getSymbolConverter().let {
            if (id != null && it.containsKey(id)) it[id] else default
        }
    }

    fun setCoinCompareIds(coinCompareIds: Map<String, Long>) {
        sharedPrefs.edit().putString(
            "PREF_KEY_CRYPTO_COMPARE_IDS", gson.toJson(coinCompareIds)
        ).apply()
    }

    private fun getOpenedCoinsCounts(): Map<Long, Int> {
        return if (sharedPrefs.contains("PREF_KEY_OPENED_COINS_LONG")) gson.fromJson(
            sharedPrefs.getString("PREF_KEY_OPENED_COINS_LONG", "{}"),
            object : TypeToken<Map<Long, Int>>() {
            }.type
        ) else HashMap()
    }

    /**
     * Counts how many times each coin was opened; the first open of coin 7 stores {7=1}, the next
     * {7=2}.
     */
    fun incrementOpenedCoin(coinId: Long) {
        val countByCoinId = HashMap(getOpenedCoinsCounts())
        countByCoinId[coinId] = (countByCoinId[coinId] ?: 0) + 1
        saveOpenedCoins(countByCoinId)
    }

    private fun saveOpenedCoins(openedCounts: MutableMap<Long, Int>) {
        sharedPrefs.edit().putString(
            "PREF_KEY_OPENED_COINS_LONG", gson.toJson(openedCounts)
        ).apply()
    }

    fun getCoinsLastUpdated(): Date? {
        // -1 is the sentinel for "never updated", so setCoinsLastUpdated(null) writes -1 and this
        // getter turns it back into null.
        val coinsLastUpdated =
            sharedPrefs.getLong("PREF_KEY_COINS_LAST_UPDATED", -1L)
        return if (coinsLastUpdated != -1L) Date(coinsLastUpdated) else null
    }

    fun setCoinsLastUpdated(coinsLastUpdated: Date?) {
        sharedPrefs.edit()
            .putLong("PREF_KEY_COINS_LAST_UPDATED", coinsLastUpdated?.time ?: -1L)
            .apply()
    }

    fun observeCoinsLastUpdated(): Observable<Optional<Date>> =
        sharedPrefs.observePreference(
            "PREF_KEY_COINS_LAST_UPDATED"
        ) { Optional.of(getCoinsLastUpdated()) }

    /**
     * A missing timestamp forces an update; otherwise whole elapsed minutes are compared, so 5 min
     * 59 s gives 5 and returns false, while 6 min returns true, and a clock set earlier gives a
     * negative count and false.
     */
    fun shouldUpdateCoins(): Boolean {
        if (getCoinsLastUpdated() == null) return true

        val lastUpdated = DateTime(getCoinsLastUpdated())
        val now = DateTime()
        val minutes = Minutes.minutesBetween(lastUpdated, now)
        return (minutes.minutes) >= 6
    }

    fun getNewsLastUpdated(): Date? {
        val newsLastUpdated =
            sharedPrefs.getLong("PREF_KEY_NEWS_LAST_UPDATED", -1L)
        return if (newsLastUpdated != -1L) Date(newsLastUpdated) else null
    }

    fun setNewsLastUpdated(newsLastUpdated: Date?) {
        sharedPrefs.edit()
            .putLong("PREF_KEY_NEWS_LAST_UPDATED", newsLastUpdated?.time ?: -1L)
            .apply()
    }

    /**
     * Same scheme as shouldUpdateCoins with a 60-minute threshold: 59 whole minutes returns false
     * and 60 returns true.
     */
    fun shouldUpdateNews(): Boolean {
        if (getNewsLastUpdated() == null) return true

        val lastUpdated = DateTime(getNewsLastUpdated())
        val now = DateTime()
        val minutes = Minutes.minutesBetween(lastUpdated, now)
        return (minutes.minutes) >= 60
    }

    fun getGlobalMarketData(): GlobalMarketData? =
        if (sharedPrefs.contains("PREF_KEY_GLOBAL_MARKET_DATA")) gson.fromJson(
            sharedPrefs.getString("PREF_KEY_GLOBAL_MARKET_DATA", "{}"),
            GlobalMarketData::class.java
        ) else null

    fun setGlobalMarketData(globalData: GlobalMarketData?) {
        sharedPrefs.edit()
            .putString("PREF_KEY_GLOBAL_MARKET_DATA", gson.toJson(globalData))
            .apply()
    }

    fun observeGlobalMarketData(): Observable<Optional<GlobalMarketData>> =
        sharedPrefs.observePreference(
            "PREF_KEY_GLOBAL_MARKET_DATA"
        ) { Optional.of(getGlobalMarketData()) }

    /**
     * Per-source read counter stored as a JSON object keyed by source id.
     */
    fun getReadNewsSources(): MutableMap<String, Int> =
        if (sharedPrefs.contains("PREF_KEY_READ_NEWS_SOURCES")) gson.fromJson(
            sharedPrefs.getString("PREF_KEY_READ_NEWS_SOURCES", "{}"),
            object : TypeToken<Map<String, Int>>() {
            }.type
        ) else HashMap()

    fun setReadNewsSources(readNewsSources: MutableMap<String, Int>) {
        sharedPrefs.edit()
            .putString("PREF_KEY_READ_NEWS_SOURCES", gson.toJson(readNewsSources))
            .apply()
    }

    fun incrementReadNewsSource(sourceId: String) {
        val readNewsSources = HashMap(getReadNewsSources())
        // Reads the map a second time for the current count; the result equals the copied value,
        // and a new source starts at 1.
        readNewsSources[sourceId] = (getReadNewsSources()[sourceId] ?: 0) + 1
        setReadNewsSources(readNewsSources)
    }

    fun isBtcChartShown(): Boolean =
        sharedPrefs.getBoolean("PREF_KEY_BTC_CHART_SHOWN", false)

    fun setBtcChartShown(btcChartShown: Boolean) {
        sharedPrefs.edit().putBoolean("PREF_KEY_BTC_CHART_SHOWN", btcChartShown).apply()
    }

    private fun getChartLaunchNumber(): Long = sharedPrefs.getLong("PREF_KEY_CHART_LAUNCH_NUMBER", 0)

    private fun setChartLaunchNumber(chartLaunchNumber: Long) {
        sharedPrefs.edit().putLong("PREF_KEY_CHART_LAUNCH_NUMBER", chartLaunchNumber).apply()
    }

    fun shouldShowBtcChart(): Boolean {
        // Appears once the chart counter reaches 2, that is after two calls to
        // incrementChartLaunchNumber, and never again after setBtcChartShown(true).
        return !isBtcChartShown() && getChartLaunchNumber() >= 2
    }

    /**
     * Wraps to 0 at Long.MAX_VALUE, like the app launch counter.
     */
    fun incrementChartLaunchNumber() {
        val chartLaunchNumber =
            if (getChartLaunchNumber() == Long.MAX_VALUE) 0L
            else getChartLaunchNumber() + 1
        setChartLaunchNumber(chartLaunchNumber)
    }

    fun getAdsBannerNews(): AdsBannerData? {
        // A null default separates a missing key from stored JSON; a stored "null" also parses to
        // null.
        val json = sharedPrefs.getString("KEY_ADS_BANNER_NEWS", null)
        return if (json != null) gson.fromJson(json, AdsBannerData::class.java) else null
    }

    fun setAdsBannerNews(adsBannerNews: AdsBannerData?) {
        sharedPrefs.edit()
            .putString("KEY_ADS_BANNER_NEWS", gson.toJson(adsBannerNews))
            .apply()
    }

    fun observeAdsBannerNews(): Observable<Optional<AdsBannerData>> =
        sharedPrefs.observePreference(
            "KEY_ADS_BANNER_NEWS"
        ) { Optional.of(getAdsBannerNews()) }

    fun getAdsBannerNewsItem(): AdsBannerData? {
        val json = sharedPrefs.getString("KEY_ADS_BANNER_NEWS_ITEM", null)
        return if (json != null) gson.fromJson(json, AdsBannerData::class.java) else null
    }

    fun setAdsBannerNewsItem(adsBannerNews: AdsBannerData?) {
        sharedPrefs.edit()
            .putString("KEY_ADS_BANNER_NEWS_ITEM", gson.toJson(adsBannerNews))
            .apply()
    }

    fun observeAdsBannerNewsItem(): Observable<Optional<AdsBannerData>> =
        sharedPrefs.observePreference(
            "KEY_ADS_BANNER_NEWS_ITEM"
        ) { Optional.of(getAdsBannerNewsItem()) }

    fun getAdsBannerCoin(): AdsBannerData? {
        val json = sharedPrefs.getString("KEY_ADS_BANNER_COIN", null)
        return if (json != null) gson.fromJson(json, AdsBannerData::class.java) else null
    }

    fun setAdsBannerCoin(adsBannerCoin: AdsBannerData?) {
        sharedPrefs.edit()
            .putString("KEY_ADS_BANNER_COIN", gson.toJson(adsBannerCoin))
            .apply()
    }

    fun observeAdsBannerCoin(): Observable<Optional<AdsBannerData>> =
        sharedPrefs.observePreference(
            "KEY_ADS_BANNER_COIN"
        ) { Optional.of(getAdsBannerCoin()) }

    fun getAdsBannerNexo(): AdsBannerData? {
        val json = sharedPrefs.getString("KEY_ADS_BANNER_NEXO", null)
        return if (json != null) gson.fromJson(json, AdsBannerData::class.java) else null
    }

    fun setAdsBannerNexo(adsBannerNexo: AdsBannerData?) {
        sharedPrefs.edit()
            .putString("KEY_ADS_BANNER_NEXO", gson.toJson(adsBannerNexo))
            .apply()
    }

    fun observeAdsBannerNexo(): Observable<Optional<AdsBannerData>> =
        sharedPrefs.observePreference(
            "KEY_ADS_BANNER_NEXO"
        ) { Optional.of(getAdsBannerNexo()) }

    fun getAdmobAdsBannerCoin(): AdmobAdsBannerData? {
        val json = sharedPrefs.getString("KEY_ADMOB_ADS_BANNER_COIN", null)
        return if (json != null) gson.fromJson(json, AdmobAdsBannerData::class.java) else null
    }

    fun setAdmobAdsBannerCoin(admobAdsBannerCoin: AdmobAdsBannerData?) {
        sharedPrefs.edit()
            .putString("KEY_ADMOB_ADS_BANNER_COIN", gson.toJson(admobAdsBannerCoin))
            .apply()
    }

    fun getAdmobAdsBannerNews(): AdmobAdsBannerData? {
        val json = sharedPrefs.getString("KEY_ADMOB_ADS_BANNER_NEWS", null)
        return if (json != null) gson.fromJson(json, AdmobAdsBannerData::class.java) else null
    }

    fun setAdmobAdsBannerNews(admobAdsBannerNews: AdmobAdsBannerData?) {
        sharedPrefs.edit()
            .putString("KEY_ADMOB_ADS_BANNER_NEWS", gson.toJson(admobAdsBannerNews))
            .apply()
    }

    /**
     * Server news sources are cached as JSON; an empty HashSet is returned until the first save.
     */
    fun getAllNewsSources(): Set<ApiNewsSource> {
        val json = sharedPrefs.getString("PREF_KEY_ALL_NEWS_SOURCES", null)
        return if (json != null)
            gson.fromJson(json, object : TypeToken<Set<ApiNewsSource>>() {}.type)
        else
            HashSet()
    }

    fun setAllNewsSources(allNewsSources: Set<ApiNewsSource>) {
        sharedPrefs.edit()
            .putString("PREF_KEY_ALL_NEWS_SOURCES", gson.toJson(allNewsSources))
            .apply()
    }

    fun observeAllNewsSources(): Observable<Set<ApiNewsSource>> =
        sharedPrefs.observePreference(
            "PREF_KEY_ALL_NEWS_SOURCES"
        ) { getAllNewsSources() }

    fun getRssNewsSources(): Set<RssNewsSource> {
        val type = object : TypeToken<Set<RssNewsSource>>() {}.type
        val json = sharedPrefs.getString("PREF_KEY_RSS_NEWS_SOURCES", null)
        return if (json != null) gson.fromJson(json, type) else HashSet()
    }

    /**
     * A null selectedByDefault counts as not selected, because only an explicit true passes the
     * filter.
     */
    private fun getRssSourcesSelectedByDefaultIds(): Set<String> {
        return getRssNewsSources()
            .filter { it.selectedByDefault == true }
            .map { it.id }
            .toSet()
    }

    fun setRssNewsSources(rssNewsSources: Set<RssNewsSource>) {
        sharedPrefs.edit()
            .putString("PREF_KEY_RSS_NEWS_SOURCES", gson.toJson(rssNewsSources))
            .apply()
    }

    fun observeRssNewsSources(): Observable<Set<RssNewsSource>> =
        sharedPrefs.observePreference(
            "PREF_KEY_RSS_NEWS_SOURCES"
        ) { getRssNewsSources() }

    /**
     * Until the user saves a selection, the result is the built-in ids plus RSS sources flagged as
     * default, so it changes once RSS sources are cached; after a save the stored set is used as
     * is.
     */
    fun getSelectedNewsSourceIds(): Set<String> {
        val type = object : TypeToken<Set<String>>() {}.type
        val json = sharedPrefs.getString("PREF_KEY_SELECTED_NEWS_SOURCE_IDS", null)
        return if (json != null) gson.fromJson(json, type)
        else defaultNewsSourceIds.plus(getRssSourcesSelectedByDefaultIds())
    }

    fun setSelectedNewsSourceIds(selectedNewsSourceIds: Set<String>) {
        // The analytics property is updated before the write so it tracks each selection change.
        Analytics.Properties.setNewsSources(selectedNewsSourceIds.toTypedArray())
        sharedPrefs.edit()
            .putString("PREF_KEY_SELECTED_NEWS_SOURCE_IDS", gson.toJson(selectedNewsSourceIds))
            .apply()
    }

    /**
     * notifyFirst is forwarded to observePreference, so callers choose whether the current value
     * is emitted on subscribe.
     */
    fun observeSelectedNewsSourceIds(notifyFirst: Boolean = true): Observable<Set<String>> =
        sharedPrefs.observePreference(
            "PREF_KEY_SELECTED_NEWS_SOURCE_IDS",
            { getSelectedNewsSourceIds() },
            notifyFirst
        )

    fun isNewsNotificationsEnabled(): Boolean =
        sharedPrefs.getBoolean("PREF_KEY_NEWS_NOTIFICATIONS_ENABLED", true)

    /**
     * Besides storing the flag, this mirrors it to Bugfender and Analytics and then schedules or
     * cancels the background news job, so the setting takes effect right away.
     */
    fun setNewsNotificationsEnabled(newsNotificationsEnabled: Boolean) {
        sharedPrefs.edit()
            .putBoolean("PREF_KEY_NEWS_NOTIFICATIONS_ENABLED", newsNotificationsEnabled)
            .apply()
        Bugfender.setDeviceBoolean(
            "News notifications enabled",
            newsNotificationsEnabled
        )
        Analytics.Properties.setNewsNotificationsEnabled(newsNotificationsEnabled)
        if (newsNotificationsEnabled) {
            NewsJobService.scheduleUpdateNewsJob(context, true)
        } else {
            NewsJobService.cancelUpdateNewsJob(context)
        }
    }

    fun getAllNewsCategories(): Set<NewsCategory> {
        val type =
            object : TypeToken<Set<NewsCategory>>() {}.type
        val json = sharedPrefs.getString("PREF_KEY_ALL_NEWS_CATEGORIES", null)
        return if (json != null) gson.fromJson(json, type) else HashSet()
    }

    fun setAllNewsCategories(allNewsCategories: Set<NewsCategory>) {
        sharedPrefs.edit()
            .putString("PREF_KEY_ALL_NEWS_CATEGORIES", gson.toJson(allNewsCategories))
            .apply()
    }

    fun getSelectedPortfolioId(): String? =
        sharedPrefs.getString("KEY_SELECTED_PORTFOLIO_ID", null)

    fun setSelectedPortfolioId(id: String?) {
        sharedPrefs.edit()
            .putString("KEY_SELECTED_PORTFOLIO_ID", id)
            .apply()
    }

    fun observeSelectedPortfolioId(): Observable<Optional<String>> =
        sharedPrefs.observePreference(
            "KEY_SELECTED_PORTFOLIO_ID"
        ) { Optional.of(getSelectedPortfolioId()) }

    fun isInitialPortfolioCreated(): Boolean =
        sharedPrefs.getBoolean("KEY_INITIAL_PORTFOLIO_CREATED", false)

    fun setInitialPortfolioCreated(initialPortfolioCreated: Boolean) =
        sharedPrefs.edit()
            .putBoolean("KEY_INITIAL_PORTFOLIO_CREATED", initialPortfolioCreated)
            .apply()

    /**
     * "7d" is returned until a range is stored; the portfolio chart keeps its own range under a
     * separate key.
     */
    fun getSelectedChartRange(): String =
        sharedPrefs.getString("PREF_KEY_SELECTED_CHART_RANGE", "7d")

    fun setSelectedChartRange(selectedChartRange: String) =
        sharedPrefs.edit()
            .putString("PREF_KEY_SELECTED_CHART_RANGE", selectedChartRange)
            .apply()

    fun getSelectedPortfolioChartRange(): String =
        sharedPrefs.getString("KEY_SELECTED_PORTFOLIO_CHART_RANGE", "7d")

    fun setSelectedPortfolioChartRange(selectedPortfolioChartRange: String) =
        sharedPrefs.edit()
            .putString("KEY_SELECTED_PORTFOLIO_CHART_RANGE", selectedPortfolioChartRange)
            .apply()

    fun isShowVolumes(): Boolean =
        sharedPrefs.getBoolean("PREF_KEY_SHOW_VOLUMES", true)

    fun setShowVolumes(showVolumes: Boolean) =
        sharedPrefs.edit()
            .putBoolean("PREF_KEY_SHOW_VOLUMES", showVolumes)
            .apply()

    fun isShowXAxisGrid(): Boolean =
        sharedPrefs.getBoolean("PREF_KEY_SHOW_X_AXIS_GRID", true)

    fun setShowXAxisGrid(showXAxisGrid: Boolean) =
        sharedPrefs.edit()
            .putBoolean("PREF_KEY_SHOW_X_AXIS_GRID", showXAxisGrid)
            .apply()

    fun isShowYAxisGrid(): Boolean =
        sharedPrefs.getBoolean("PREF_KEY_SHOW_Y_AXIS_GRID", true)

    fun setShowYAxisGrid(showYAxisGrid: Boolean) =
        sharedPrefs.edit()
            .putBoolean("PREF_KEY_SHOW_Y_AXIS_GRID", showYAxisGrid)
            .apply()

    fun getCoinFilter(): CoinFilter {
        // A null or unknown stored name falls back to CoinFilter.All.
        val name = sharedPrefs.getString("KEY_CURRENT_COIN_FILTER", CoinFilter.All.getName())!!
        return CoinFilter.fromString(name) ?: CoinFilter.All
    }

    /**
     * Passing null removes the key, so getCoinFilter returns All afterwards.
     */
    fun setCoinFilter(coinFilter: CoinFilter?) {
        sharedPrefs.edit()
            .putString("KEY_CURRENT_COIN_FILTER", coinFilter?.getName())
            .apply()
    }
}
