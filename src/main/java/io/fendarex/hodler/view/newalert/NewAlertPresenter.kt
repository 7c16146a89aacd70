/*
 * Drives the new-alert screen from four subjects that onViewAttached subscribes. A coin id fills
 * in the coin pair, and a cloned alert id fills in a whole alert. A price alert is saved and the
 * screen is closed. A coin pair starts a polled price fetch with a progress indicator. After each
 * saved alert it makes sure the background alerts job is scheduled. Dependencies are injected
 * while the presenter is being constructed.
 */
package io.fendarex.hodler.view.newalert

import android.content.Context
import io.fendarex.hodler.HodlerApp
import io.fendarex.hodler.data.AlertRepository
import io.fendarex.hodler.data.CoinRepository
import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.data.models.alerts.PriceAlert
import io.fendarex.hodler.extensions.pollEvery
import io.fendarex.hodler.service.AlertsJobService
import io.fendarex.hodler.utils.Logs
import io.fendarex.hodler.utils.Optional
import io.fendarex.hodler.view.base.mvp.MvpPresenter
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import javax.inject.Inject

class NewAlertPresenter(private val context: Context) : MvpPresenter<INewAlertView>() {

    @Inject
    lateinit var alertRepository: AlertRepository

    @Inject
    lateinit var coinRepository: CoinRepository

    @Inject
    lateinit var preferences: MyPreferences

    val createAlertSubject = PublishSubject.create<PriceAlert>()

    val getLastPrice = PublishSubject.create<Pair<String, String>>()

    val coinIdSubject = PublishSubject.create<Long>()

    val cloneAlertIdSubject = PublishSubject.create<String>()

    init {
        HodlerApp.appComponent.injectNewAlertPresenter(this)
    }

    override fun onViewAttached(firstAttach: Boolean) {
        disposables.add(coinIdSubject
                .map { Optional.of(coinRepository.getCoin(it)) }
                .subscribe {
                    // When the repository returns no coin, the view is given a null id and a null
                    // symbol.
                    if (it.isPresent) {
                        val coin = it.get()
                        view.showCoinPair(coin.id, coin.symbol)
                    } else {
                        view.showCoinPair(null, null)
                    }
                })

        disposables.add(cloneAlertIdSubject
                .map { Optional.of(alertRepository.findAlertById(it)) }
                .subscribe {
                    if (it.isPresent) {
                        view.showAlert(it.get())
                    } else {
                        // An alert id with no stored alert falls back to an empty coin pair, not
                        // to an alert.
                        view.showCoinPair(null, null)
                    }
                })

        // An error here is shown and logged, and the subscription starts again, so later alerts
        // sent to createAlertSubject are still created.
        disposables.add(createAlertSubject
                .flatMapSingle { alertRepository.createPriceAlert(it) }
                .doOnError { view.showError(it.localizedMessage); Timber.e(it) }
                .retry()
                .subscribe({ alert ->
                    val serviceScheduled = AlertsJobService.isJobScheduled(context)
                    Logs.log(this, "createAlertSubject: alert created, id = ${alert.id}, serviceScheduled = $serviceScheduled")
                    // The job is scheduled only when it is not already scheduled, so creating
                    // several alerts does not schedule it again.
                    if (!serviceScheduled) {
                        Logs.log(this, "createAlertSubject: scheduleJob")
                        AlertsJobService.scheduleJob(context, true)
                    }
                    view.closeScreen()
                }, { Timber.e(it) }))

        // Unlike the asset screen, a failed fetch here is not replaced with an empty response. It
        // takes the error path below instead of showing no price.
        disposables.add(getLastPrice
                .doOnNext { view.setProgressVisible(true) }
                .flatMapSingle { alertRepository.fetchLatestCoinPrice(it.first, it.second) }
                .pollEvery(3000)
                // A missing, empty or zero close price means no price is known
                .map {
                    // Only the first data entry counts. For example, closes [42.5, 40.0] give
                    // 42.5, while [0.0] or an empty list give an empty Optional.
                    Optional.of(if (it.isSuccess()) it.data?.takeIf { it.isNotEmpty() }?.get(0)?.close.takeUnless { it == 0.0 } else null)
                }
                .subscribe(
                        { price ->
                            view.setProgressVisible(false)
                            view.showPrice(price.getValueOrNull())
                        },
                        { e ->
                            view.setProgressVisible(false)
                            // Progress is hidden first, so the indicator does not stay on after
                            // the failure.
                            view.showError(e.localizedMessage)
                            Timber.e(e)
                        }))

    }

}
