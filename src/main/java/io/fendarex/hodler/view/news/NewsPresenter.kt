/*
 * Drives a news screen: the constructor injects preferences and a repository, and each view attach
 * subscribes a set of Rx streams into disposables. Stored source selections pass through
 * sourceIdsSubject into a repository query whose result the view shows. Source lists combined with
 * the selection start RSS and API fetches, and the returned items are marked as viewed. Both fetch
 * paths and the error path share firstLoadDone, which chooses between skeleton and list and lets
 * the first showNewsList happen once. Clicks come in through the exposed subject and are
 * throttled, tracked, marked read and opened.
 */
package io.fendarex.hodler.view.news

import io.fendarex.hodler.HodlerApp
import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.data.NewsRepository
import io.fendarex.hodler.data.models.news.ApiNewsSource
import io.fendarex.hodler.data.models.news.NewsItem
import io.fendarex.hodler.data.models.news.RssNewsSource
import io.fendarex.hodler.extensions.retryWithDelay
import io.fendarex.hodler.extensions.withTimeout
import io.fendarex.hodler.utils.Logs
import io.fendarex.hodler.utils.analytics.Analytics
import io.fendarex.hodler.view.base.mvp.MvpPresenter
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.subjects.PublishSubject
import java.util.Date
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import timber.log.Timber

private typealias NewsId = String
private typealias Url = String
/**
 * Nullable, so a click can carry no source; the click handler then skips the per-source counter.
 */
private typealias SourceId = String?

class NewsPresenter : MvpPresenter<INewsView>() {

    @Inject
    lateinit var myPreferences: MyPreferences
    @Inject
    lateinit var newsRepository: NewsRepository

    // Set once by whichever load path ends first, so the showNewsList call in those paths runs at
    // most once.
    private var firstLoadDone: Boolean = false

    // A PublishSubject keeps no value, so ids pushed before the subscription in onViewAttached are
    // not seen by the query stream.
    private val sourceIdsSubject = PublishSubject.create<Set<String>>()
    // The view pushes (id, url, source) triples here through getNewsClickSubject; they are
    // consumed in onViewAttached.
    private val newsClickSubject = PublishSubject.create<Triple<NewsId, Url, SourceId>>()

    init {
        // Injection runs here, before any lateinit field is read; reading one earlier would throw
        // UninitializedPropertyAccessException.
        HodlerApp.appComponent.injectNewsPresenter(this)
    }

    // Keeps only the RSS sources whose ids are selected
    private val rssSelectedIdsZip: BiFunction<Set<RssNewsSource>, Set<String>, List<RssNewsSource>> =
        BiFunction { sources, selectedIds ->
            sources.filter { selectedIds.contains(it.id) }
        }

    // Keeps only the API sources whose ids are selected
    private val apiSelectedIdsZip: BiFunction<Set<ApiNewsSource>, Set<String>, List<ApiNewsSource>> =
        BiFunction { sources, selectedIds ->
            sources.filter { selectedIds.contains(it.id) }
        }

    // Switches to the list even on failure, so a skeleton shown by showNewsState does not stay up,
    // and then shows the error. It logs only when a Timber tree is planted.
    private fun showError(e: Throwable) {
        view.setLoadingVisible(false)
        if (!firstLoadDone) {
            firstLoadDone = true
            view.showNewsList()
        }
        view.showNewsError()
        if (Timber.treeCount() > 0) {
            Timber.d("#RSSNEWS: error while fetching api news; Error = $e")
        }
    }

    private fun saveReadIds(newsItems: Collection<NewsItem>) {
        // mapNotNull drops items with a null id, so only identified items are marked.
        myPreferences.markNewsAsViewed(newsItems.mapNotNull { it.id })
        myPreferences.setNewsLastUpdated(Date())
    }

    // Called when each fetch is subscribed. The list shows directly after the first load or when
    // preferences report no update is needed; otherwise a skeleton shows.
    private fun showNewsState() {
        view.setLoadingVisible(true)
        if (firstLoadDone || !myPreferences.shouldUpdateNews()) {
            firstLoadDone = true
            view.showNewsList()
        } else {
            view.showSkeleton()
        }
    }

    private fun finishLoading() {
        view.setLoadingVisible(false)
        if (!firstLoadDone) {
            firstLoadDone = true
            view.showNewsList()
        }
    }

    fun setSelectedSourceIds(sourceIds: Set<String>) {
        myPreferences.setNewsLastUpdated(null)
        myPreferences.setSelectedNewsSourceIds(sourceIds)
    }

    fun getNewsClickSubject(): PublishSubject<Triple<NewsId, Url, SourceId>> = newsClickSubject

    override fun onViewAttached(firstAttach: Boolean) {
        disposables.add(myPreferences.observeReadNews().subscribe(view::showReadNews))

        // Only the first click in each 250 ms window passes. Taps at 0, 100 and 300 ms let the
        // ones at 0 and 300 through, so a double tap opens and counts once.
        disposables.add(newsClickSubject.throttleFirst(250, TimeUnit.MILLISECONDS).subscribe {
            val (newsId, url, sourceId) = it
            Analytics.News.trackReadNews(url, sourceId, "Feed")
            myPreferences.markNewsAsRead(newsId)
            if (sourceId != null) {
                myPreferences.incrementReadNewsSource(sourceId)
            }
            view.openNews(url)
        })

        //News
        disposables.add(sourceIdsSubject
            .map { sourceIds -> newsRepository.queryNewsBySources(sourceIds.toTypedArray()) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(view::showNews)
        )

        // distinctUntilChanged drops an emitted set equal to the previous one, so an unchanged
        // selection does not re-run the query.
        disposables.add(myPreferences.observeSelectedNewsSourceIds(false)
            .distinctUntilChanged()
            .subscribe(sourceIdsSubject::onNext)
        )

        // Pushes the stored selection into the subject on first attach only.
        if (firstAttach) {
            sourceIdsSubject.onNext(myPreferences.getSelectedNewsSourceIds())
        }

        //Update sources
        disposables.add(newsRepository.getAllNewsSources()
            .distinctUntilChanged()
            .map { it.sortedBy { source -> source.name } }
            .subscribe {
                // The selection is read at each emission, not observed, so a selection change
                // alone does not call showSources again.
                view.showSources(it, myPreferences.getSelectedNewsSourceIds())
            })

        // combineLatest pairs each value with the other stream's latest, so a change in either
        // stream starts a fetch.
        disposables.add(Observable.combineLatest(
            myPreferences.observeRssNewsSources(),
            myPreferences.observeSelectedNewsSourceIds(),
            rssSelectedIdsZip
        )
            .distinctUntilChanged()
            .filter { it.isNotEmpty() }
            .flatMap {
                // flatMap keeps earlier RSS fetches running when a new list arrives, unlike
                // switchMap below. The timeout argument is 60,000 ms, and each fetch brackets
                // itself with showNewsState and finishLoading.
                withTimeout(newsRepository.fetchRssNews(it)
                    .doOnSubscribe {
                        showNewsState()
                    }.doOnComplete {
                        finishLoading()
                    }, 1 * 60 * 1000)
            }
            .doOnNext {
                // Null or empty results are not saved.
                if (!it.isNullOrEmpty()) {
                    saveReadIds(it)
                }
            }
            .subscribe())

        disposables.add(Observable.combineLatest(
            myPreferences.observeAllNewsSources(),
            myPreferences.observeSelectedNewsSourceIds(),
            apiSelectedIdsZip
        )
            .distinctUntilChanged()
            .filter { it.isNotEmpty() }
            .map { it.map { source -> source.id!! }.toTypedArray() }
            .switchMap {
                // switchMap drops a running API fetch when a new selection arrives. retryWithDelay
                // receives 2000 ms and 3.
                withTimeout(
                    newsRepository.fetchNewsFeed(it)
                        .doOnSubscribe {
                            showNewsState()
                        }
                        .retryWithDelay(2 * 1000, 3), 1 * 60 * 1000
                ).toObservable()
            }
            .doOnNext { response ->
                finishLoading()
                // finishLoading has already run, so a failed or empty response still leaves the
                // list shown and only adds the error.
                val newsItems = response.data
                if (response.isSuccess() && newsItems != null) {
                    saveReadIds(newsItems)
                } else {
                    view.showNewsError()
                }
            }
            .doOnError { showError(it) }
            .subscribe({}, { Timber.e(it) }))


        //Update sources and categories info
        if (firstAttach) {
            // Runs on first attach only, with retryWithDelay given 5000 ms. Its response is not
            // used here; failures are only logged.
            disposables.add(newsRepository.fetchNewsSourcesAndCategories()
                .retryWithDelay(5 * 1000)
                .subscribe({ response ->
                    if (!response.isSuccess() || response.data == null) {
                        Logs.logNewsNotifications(this, "fetchSourcesAndCategories response error: ${response.message}")
                    }
                }, { e ->
                    Logs.logNewsNotifications(this, "fetchSourcesAndCategories error: ${e.message}", e)
                })
            )
        }

        //Banner ad
        disposables.add(myPreferences.observeAdsBannerNews()
            .distinctUntilChanged()
            .subscribe { data ->
                view.showBannerAd(data.getValueOrNull())
            }
        )

        //Interstitial ad
        disposables.add(myPreferences.observeAdsBannerNewsItem()
            .distinctUntilChanged()
            .subscribe { data ->
                view.showInterstitialAd(data.getValueOrNull())
            }
        )
    }

    companion object
}
