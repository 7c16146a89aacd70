/*
 * Presenter for the main view that connects repository, preference and remote config streams to
 * the view and to background work each time the view attaches. The repositories and preferences
 * are injected in init, so they are set before onViewAttached uses them. On each attach it
 * subscribes to triggered alert counts, the new-alerts pin flag and active alerts, which schedule
 * or cancel the alerts job. It also subscribes to notification-open events from
 * showNotificationsSubject and to a remote config fetch whose values are copied into preferences
 * and the news repository. Every subscription is added to disposables, and the full coin fetch
 * runs only on the first attach.
 */
package io.fendarex.hodler.view.main

import android.content.Context
import com.github.ajalt.timberkt.e
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import io.fendarex.hodler.HodlerApp
import io.fendarex.hodler.data.AlertRepository
import io.fendarex.hodler.data.CoinRepository
import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.data.NewsRepository
import io.fendarex.hodler.extensions.withRetry
import io.fendarex.hodler.extensions.withTimeout
import io.fendarex.hodler.service.AlertsJobService
import io.fendarex.hodler.utils.Logs
import io.fendarex.hodler.utils.RemoteConfig
import io.fendarex.hodler.utils.analytics.Analytics
import io.fendarex.hodler.utils.fetchAndActivate
import io.fendarex.hodler.utils.getAdmobAdsBannerCoin
import io.fendarex.hodler.utils.getAdmobAdsBannerNews
import io.fendarex.hodler.utils.getAdsBannerCoin
import io.fendarex.hodler.utils.getAdsBannerNews
import io.fendarex.hodler.utils.getAdsBannerNewsItem
import io.fendarex.hodler.utils.getAdsBannerNexo
import io.fendarex.hodler.utils.getAllCurrencies
import io.fendarex.hodler.utils.getRssNewsSources
import io.fendarex.hodler.utils.getSymbolConverter
import io.fendarex.hodler.view.base.mvp.MvpPresenter
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import javax.inject.Inject
import timber.log.Timber

/**
 * The context is used only to check, schedule and cancel the alerts job.
 */
class MainPresenter(private val context: Context) : MvpPresenter<IMainView>() {

  @Inject
  lateinit var myPreferences: MyPreferences
  @Inject
  lateinit var coinRepository: CoinRepository
  @Inject
  lateinit var alertRepository: AlertRepository
  @Inject
  lateinit var newsRepository: NewsRepository

  /**
   * Used for the fetch in onViewAttached and for reading the values that fetch activates.
   */
  private val remoteConfig = FirebaseRemoteConfig.getInstance()

  /**
   * Holds a news id, url and source. A PublishSubject delivers only items emitted after
   * subscription, so items sent before onStart subscribes are lost.
   */
  val showNotificationsSubject = PublishSubject.create<Triple<String?, String?, String?>>()

  init {
    HodlerApp.appComponent.injectMainPresenter(this)
  }

  override fun onViewAttached(firstAttach: Boolean) {
    // Later attaches skip the full coin fetch, and a failed response is only logged, and only when
    // at least one Timber tree is planted.
    if (firstAttach) {
      disposables.add(coinRepository.fetchAllCoins()
          .subscribe({ response ->
            if (!response.isSuccess()) {
              if (Timber.treeCount() > 0) {
                Timber.e("fetch all alerts error: ${response.message}")
              }
            }
          }, { e(it) }))
    }

    // Each emitted list is reduced to its size, so three triggered alerts reach the view as
    // setAlertsCount(3).
    val triggeredAlertsChangesObservable = alertRepository
        .observeTriggeredAlerts()
        .map { it.size }
    // The bound reference captures the view instance present at subscription, and calls go to that
    // instance until the subscription is disposed.
    disposables.add(triggeredAlertsChangesObservable.subscribe(view::setAlertsCount))

    val newAlertsPinChangesObservable = myPreferences.observeNewAlertsPinVisible()
    disposables.add(newAlertsPinChangesObservable.subscribe(view::setNewAlertsPinVisible))

    disposables.add(alertRepository.observeActiveAlerts().subscribe {
      val hasAlerts = it.isNotEmpty()
      // The active alert count goes to analytics on every emission, even when the job state does
      // not change.
      Analytics.Properties.setActiveAlerts(activeAlerts = it.size)
      val serviceScheduled = AlertsJobService.isJobScheduled(context)
      Logs.logAlerts(this, "activeAlertsObservable: hasAlerts = $hasAlerts, serviceScheduled = $serviceScheduled")

      // The job is scheduled only when alerts exist and none is scheduled, and cancelled only when
      // no alerts exist and one is scheduled. The other two cases do nothing, so repeated
      // emissions do not reschedule an existing job.
      when {
        hasAlerts && !serviceScheduled -> {
          Logs.logAlerts(this, "activeAlertsObservable: scheduleJob")
          AlertsJobService.scheduleJob(context, true)
        }
        !hasAlerts && serviceScheduled -> {
          Logs.logAlerts(this, "activeAlertsObservable: cancelJob")
          AlertsJobService.cancelJob(context)
        }
      }
    })

    // Events without an id or url are dropped, so the !! below cannot throw. The source may be
    // null and is counted only when present.
    disposables.add(showNotificationsSubject
        .filter({ it.first != null && it.second != null })
        .subscribe { (newsId, url, source) ->
          Analytics.News.trackReadNews(url!!, source, "Notification")
          myPreferences.markNewsAsRead(id = newsId!!)
          source?.let {
            myPreferences.incrementReadNewsSource(sourceId = it)
          }
          view.openNews(url)
        })

    disposables.add(remoteConfig.fetchAndActivate(RemoteConfig.refreshIntervalSeconds)
        .doOnError {
          // doOnError sits before withRetry, so every failed attempt is logged, not just the final
          // failure.
          Logs.logError(this, "Error fetching remote config", it)
        }
        .withRetry(20000)
        .withTimeout(60000)
        .observeOn(Schedulers.io())
        .subscribe { _ ->
          // Copy the fetched remote config values into local storage
          myPreferences.setAllCurrencies(currencies = remoteConfig.getAllCurrencies())
          // toMutableMap gives preferences a new mutable map rather than the map read from remote
          // config.
          myPreferences.setSymbolConverter(symbolConverter = remoteConfig.getSymbolConverter().toMutableMap())
          myPreferences.setAdsBannerNews(remoteConfig.getAdsBannerNews())
          myPreferences.setAdsBannerCoin(remoteConfig.getAdsBannerCoin())
          myPreferences.setAdsBannerNexo(remoteConfig.getAdsBannerNexo())
          myPreferences.setAdsBannerNewsItem(remoteConfig.getAdsBannerNewsItem())
          myPreferences.setAdmobAdsBannerCoin(remoteConfig.getAdmobAdsBannerCoin())
          myPreferences.setAdmobAdsBannerNews(remoteConfig.getAdmobAdsBannerNews())
          // RSS sources go to the news repository, not to preferences, and are refreshed on every
          // successful fetch.
          newsRepository.updateRssNewsSources(remoteConfig.getRssNewsSources())
        })
  }
}
