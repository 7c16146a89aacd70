/*
 * Fetches crypto news from the CryptoCompare API and from RSS feeds, stores it in Realm, and
 * serves queries and observables over the stored news and over source lists kept in preferences.
 * Each API fetch takes the same path: the network call, then applySchedulers, then a Realm async
 * transaction that merges rows with insertOrUpdate and deletes outdated ones. The Single emits the
 * original response once that transaction succeeds. RSS sources are fetched one by one, and the
 * items are collected in a shared buffer that is saved when the whole batch completes.
 * updateRssNewsSources reconciles the saved source selections and deletes news from sources that
 * were dropped.
 */
package io.fendarex.hodler.data

import android.content.Context
import io.fendarex.hodler.HodlerApp
import io.fendarex.hodler.data.models.news.ApiNewsSource
import io.fendarex.hodler.data.models.news.NewsItem
import io.fendarex.hodler.data.models.news.NewsSource
import io.fendarex.hodler.data.models.news.RssNewsItem
import io.fendarex.hodler.data.models.news.RssNewsSource
import io.fendarex.hodler.enums.NewsSourceType
import io.fendarex.hodler.extensions.applySchedulers
import io.fendarex.hodler.extensions.asListObservable
import io.fendarex.hodler.network.cryptocompare.CryptoCompareApi
import io.fendarex.hodler.network.cryptocompare.CryptoCompareResponse
import io.fendarex.hodler.network.cryptocompare.NewsSourcesAndCategoriesData
import io.fendarex.hodler.network.general.MainApi
import io.fendarex.hodler.network.general.RssParser
import io.fendarex.hodler.utils.LocaleUtils
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import io.realm.Case
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.where
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class NewsRepository {

    /**
     * Holds the items of the current multi-source RSS fetch until it completes.
     */
    private val newsItems: ArrayList<NewsItem> = ArrayList()
    /**
     * Lists API sources first, then RSS sources, with each set converted through NewsSource.create
     * in that set's iteration order.
     */
    private val allNewsSourcesCombiner: BiFunction<Set<ApiNewsSource>, Set<RssNewsSource>, List<NewsSource>> =
        BiFunction { apiSources, rssSources ->
            apiSources.map(NewsSource.Companion::create) + rssSources.map(NewsSource.Companion::create)
        }

    @Inject lateinit var cryptoCompareApi: CryptoCompareApi
    @Inject lateinit var mainApi: MainApi
    @Inject lateinit var myPreferences: MyPreferences
    @Inject lateinit var appContext: Context

    init {
        // Injection runs inside the constructor, so every lateinit field is set once construction
        // returns and appComponent must exist before this class is built.
        HodlerApp.appComponent.injectNewsRepository(this)
    }

    private fun fetchRssNews(source: RssNewsSource): Single<List<RssNewsItem>> {
        // The timeout comes after the parse step, so it also limits parsing. A timeout, network
        // error or parse error gives an empty list, so one broken feed never fails the combined
        // fetch.
        return mainApi.getRssNews(source.url)
            .applySchedulers()
            .map { response -> RssParser.parse(response.string(), source) }
            .timeout(10, TimeUnit.SECONDS)
            .onErrorReturn { emptyList() }
    }

    // removes news published more than 30 days ago
    private fun clearOldCoinFeedNewsAsync(realm: Realm) {
        val cal = Calendar.getInstance()
        // The cutoff is fixed when the method is called and keeps the current time of day, thirty
        // days back.
        cal.add(Calendar.DATE, -30)
        // Deletes every NewsItem older than the cutoff, whatever its source type.
        realm.executeTransactionAsync { bgRealm ->
            bgRealm.where<NewsItem>()
                .lessThan("publishedAt", cal.time)
                .findAll()
                .deleteAllFromRealm()
        }
    }

    // removes news of the given source type whose ids are not in the given list
    private fun clearAllFeedNewsAsync(realm: Realm, oldNewsIds: Array<String>, sourceType: String) {
        // An empty keep-list returns early, so nothing of that type is deleted.
        if (oldNewsIds.isEmpty()) return

        // The prefix match ignores case. For example, with ids ["a","b"] and type "RSS", a row "c"
        // of type "rss" is deleted, while a row "c" of the API type is kept.
        realm.executeTransactionAsync { bgRealm ->
            bgRealm.where<NewsItem>()
                .not()
                    .`in`("id", oldNewsIds)
                .beginsWith("sourceType", sourceType, Case.INSENSITIVE)
                .findAll()
                .deleteAllFromRealm()
        }
    }

    private fun saveRssNews(items: List<NewsItem>) {
        // Returning on an empty batch keeps the stored RSS news when every feed failed and each
        // one gave an empty list.
        if (items.isEmpty()) return

        Realm.getDefaultInstance().use { it.executeTransactionAsync { bgRealm ->
            bgRealm.insertOrUpdate(items)

            // Items with a null id are left out of the keep-list, so rows without ids are not
            // protected from the prune.
            val newsIds = items.mapNotNull { it.id }.toTypedArray()
            // Together with the insert, this leaves only the latest RSS batch stored under the RSS
            // type.
            clearAllFeedNewsAsync(bgRealm, newsIds, "RSS")
        } }
    }

    private fun joinWithCommas(items: Array<String>?): String? {
        // Both null and empty input give null rather than an empty string.
        return if (items == null || items.isEmpty()) {
            null
        } else {
            // For example, ["a","b","c"] gives "a,b,c" and ["x"] gives "x".
            items.fold("") { prev, item ->
                if (prev.isEmpty()) item else "$prev,$item"
            }
        }
    }

    private fun clearNewsBySourcesAsync(deletedSourceIds: List<String>) {
        if (deletedSourceIds.isEmpty()) return

        // The transaction is synchronous, so the delete finishes on the calling thread before the
        // instance closes.
        Realm.getDefaultInstance().use { it.executeTransaction { realm ->
            realm.where<NewsItem>()
                .`in`("sourceId", deletedSourceIds.toTypedArray())
                .findAll()
                .deleteAllFromRealm()
        } }
    }

    /**
     * newsItems is one buffer shared by every call: it is cleared on subscribe and a copy of it is
     * saved only once every source has finished, in whatever order they completed.
     */
    fun fetchRssNews(sources: List<RssNewsSource>): Observable<List<NewsItem>> {
        // flatMapSingle subscribes to all sources at once, and lists arrive in completion order.
        // If A fails and B returns 5 items, the subscriber gets an empty list and a 5-item list,
        // and 5 items are saved.
        return Observable.fromIterable(sources)
            .flatMapSingle { source -> fetchRssNews(source) }
            .map { rssItems -> rssItems.map(RssNewsItem::toNewsItem) }
            .doOnSubscribe { newsItems.clear() }
            .doOnNext { news -> newsItems.addAll(news) }
            .doOnComplete { saveRssNews(ArrayList(newsItems)) }
    }

    fun fetchCoinNews(coinCategoryName: String): Single<CryptoCompareResponse<RealmList<NewsItem>>> {
        val categories = joinWithCommas(arrayOf(coinCategoryName))
        // Uses the app's configured Realm when one is set, and the default instance otherwise.
        val config = RealmInstance.realmConfiguration

        return cryptoCompareApi.getNews(categories = categories, excludeCategories = "Sponsored")
            .applySchedulers()
            .flatMap { response ->
                Single.create<CryptoCompareResponse<RealmList<NewsItem>>> { emitter ->

                    val realm = if (config != null) Realm.getInstance(config) else Realm.getDefaultInstance()

                    val task = realm.executeTransactionAsync({
                        // An unsuccessful response or null data commits nothing, but the success
                        // callback still emits the response, so the caller sees the failed
                        // response rather than an error.
                        if (!response.isSuccess() || response.data == null) return@executeTransactionAsync

                        // The guard above ensures this is non-null.
                        val data = response.data!!

                        // every call goes to merge so no duplication of news
                        it.insertOrUpdate(data)

                        // now, need to remove outdated news
                        clearOldCoinFeedNewsAsync(it)
                    }, {
                        // Skips emitting to a subscriber that has already been disposed.
                        if (!emitter.isDisposed) {
                            emitter.onSuccess(response)
                        }
                    }, { error ->
                        emitter.onError(error)
                    })

                    // Disposing the subscriber cancels a transaction that is still pending. This
                    // also runs once the Single has emitted or failed, so it closes the instance on
                    // every path.
                    emitter.setCancellable {
                        if (!task.isCancelled) {
                            task.cancel()
                        }
                        realm.close()
                    }
                }
            }
    }

    fun fetchNewsFeed(sourceIds: Array<String>?): Single<CryptoCompareResponse<RealmList<NewsItem>>> {
        val sourceIdsJoined = joinWithCommas(sourceIds)

        return cryptoCompareApi.getNews(feeds = sourceIdsJoined, excludeCategories = "Sponsored")
            .applySchedulers()
            .flatMap { response ->
                Single.create<CryptoCompareResponse<RealmList<NewsItem>>> { emitter ->

                    val realm = Realm.getDefaultInstance()

                    val task = realm.executeTransactionAsync({
                        if (!response.isSuccess() || response.data == null) return@executeTransactionAsync

                        // Sets every item to the API type so the prefix match in the prune below
                        // selects these rows.
                        val data = response.data!!.onEach { item -> item.sourceType = NewsSourceType.Api.getKey() }

                        // every call goes to merge so no duplication of news
                        it.insertOrUpdate(data)

                        val newsIds = data.mapNotNull { item -> item.id }.toTypedArray()
                        // The prune does not filter by sourceId, so it removes stored API-type
                        // news from any feed that is missing from this response.
                        clearAllFeedNewsAsync(it, newsIds, NewsSourceType.Api.getKey())
                    }, {
                        if (!emitter.isDisposed) {
                            emitter.onSuccess(response)
                        }
                    }, { error ->
                        emitter.onError(error)
                    })

                    // This also runs once the Single has emitted or failed, so it closes the
                    // instance on every path.
                    emitter.setCancellable {
                        if (!task.isCancelled) {
                            task.cancel()
                        }
                        realm.close()
                    }
                }
            }
    }

    fun fetchNewsSourcesAndCategories(): Single<CryptoCompareResponse<NewsSourcesAndCategoriesData>> {
        // doOnSuccess sits before applySchedulers, so the preference writes run on whichever
        // thread the API Single emits on.
        return cryptoCompareApi.getNewsSourcesAndCategories()
            .doOnSuccess { response ->
                if (response.isSuccess() && response.data != null) {
                    val data = response.data!!

                    // Null lists become empty sets, which overwrite stored values whenever those
                    // values differ.
                    val categories = data.categories?.toHashSet() ?: emptySet()
                    // Only sources whose lang is exactly "EN" are kept; the match is
                    // case-sensitive.
                    val sources = data.sources?.filter { it.lang == "EN" }?.toHashSet() ?: emptySet()

                    // Comparing as sets means a change in order or a duplicate does not trigger a
                    // write.
                    if (categories != myPreferences.getAllNewsCategories()) {
                        myPreferences.setAllNewsCategories(categories)
                    }

                    if (sources != myPreferences.getAllNewsSources()) {
                        myPreferences.setAllNewsSources(sources)
                    }
                }
            }
            .applySchedulers()
    }

    fun queryNewsByCategory(coinCategoryName: String): RealmResults<NewsItem> {
        // Returns live results, newest first, bound to RealmInstance.realm. The category match is
        // a case-insensitive substring test.
        return RealmInstance.realm.where<NewsItem>()
            .contains("categories", coinCategoryName, Case.INSENSITIVE)
            .sort("publishedAt", Sort.DESCENDING)
            .findAll()
    }

    fun queryNewsBySources(sourceIds: Array<String>?): RealmResults<NewsItem> {
        return Realm.getDefaultInstance().where<NewsItem>()
                .apply {
                    // A null id array applies no filter, so every stored item is returned.
                    if (sourceIds != null) {
                        `in`("sourceId", sourceIds)
                    }
                }
                .sort("publishedAt", Sort.DESCENDING)
                .findAll()
    }

    fun updateRssNewsSources(newSources: List<RssNewsSource>) {
        // For example, with old sources {a,b} and new sources {b,c} where c is a default, a is
        // unselected and c is selected when its language rule allows.
        val oldSources = myPreferences.getRssNewsSources()
        val selectedSourceIds = myPreferences.getSelectedNewsSourceIds().toMutableSet()

        // ids of old sources that are missing from the new list
        val idsToRemove = oldSources
            .asSequence()
            .map { oldSource -> oldSource.id }
            .filter { oldSourceId -> newSources.all { newSource -> newSource.id != oldSourceId } }
            .toList()

        selectedSourceIds.removeAll(idsToRemove)

        // add new preselected sources to selected lists
        val addedDefaultSources = newSources
            .asSequence()
            .filter { it.selectedByDefault == true }
            .filter { newSource -> oldSources.none { it.id == newSource.id} }
            .toList()

        addedDefaultSources.forEach { source ->
            val isRuLocale = source.lang.toLowerCase() == "ru"

            // do not select ru sources if locale language is not ru
            if (!isRuLocale || LocaleUtils.isRussianLocale(appContext)) {
                selectedSourceIds.add(source.id)
            }
        }

        // Preferences are written before the news of removed sources is deleted.
        myPreferences.setSelectedNewsSourceIds(selectedSourceIds)
        myPreferences.setRssNewsSources(newSources.toSet())

        clearNewsBySourcesAsync(idsToRemove)
    }

    fun getAllNewsSources(): Observable<List<NewsSource>> {
        // Emits nothing until both preference streams have emitted once, then emits again on every
        // change to either.
        return Observable.combineLatest(
            myPreferences.observeAllNewsSources(),
            myPreferences.observeRssNewsSources(),
            allNewsSourcesCombiner
        )
    }

    fun observeCoinNews(coinCategoryName: String): Observable<RealmResults<NewsItem>> {
        return queryNewsByCategory(coinCategoryName).asListObservable()
    }

    // returns copy of unread news from realm, and closes the instance it opened
    fun loadNewsBySources(sourceIds: Array<String>? = null): List<NewsItem> {

        // Read items are filtered in memory after the query. copyFromRealm detaches the items so
        // they stay usable after the close below, and a null id is checked as "".
        val realm = Realm.getDefaultInstance()

        return realm.where<NewsItem>()
            .apply {
                if (sourceIds != null) {
                    `in`("sourceId", sourceIds)
                }
            }
            .sort("publishedAt", Sort.DESCENDING)
            .findAll()
            .filter { news ->
                val newsId = news.id ?: ""
                !myPreferences.isNewsRead(newsId)
            }
            .map(realm::copyFromRealm)
            .also { realm.close() }
    }

    companion object
}
