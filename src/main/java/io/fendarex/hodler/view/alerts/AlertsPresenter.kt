/*
 * Connects the alerts screen to AlertRepository through three PublishSubjects that the fragment
 * pushes alert ids or Unit into. On attach it hides the "new alerts" pin flag and subscribes each
 * subject to a repository call. It also exposes pendingTask, which marks all alerts as seen
 * whenever it is read.
 */
package io.fendarex.hodler.view.alerts

import android.content.Context
import io.fendarex.hodler.HodlerApp
import io.fendarex.hodler.data.AlertRepository
import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.enums.alert.AlertStatus
import io.fendarex.hodler.view.base.mvp.MvpPresenter
import io.reactivex.subjects.PublishSubject
import io.realm.RealmAsyncTask
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class AlertsPresenter(private val context: Context) : MvpPresenter<IAlertsView>() {

    @Inject
    lateinit var myPreferences: MyPreferences

    @Inject
    lateinit var alertRepository: AlertRepository

    /**
     * Each subject receives values only after onViewAttached has subscribed it; anything pushed
     * earlier is dropped.
     */
    val deleteSubject = PublishSubject.create<String>()
    val seenSubject = PublishSubject.create<String>()
    val clearSubject = PublishSubject.create<Unit>()

    init {
        HodlerApp.appComponent.injectAlertsPresenter(this)
    }

    /**
     * These subscriptions are added again on every attach, not only the first one.
     */
    override fun onViewAttached(firstAttach: Boolean) {
        if(myPreferences.isNewAlertsPinVisible()){
            myPreferences.setNewAlertsPinVisible(false)
        }

        // Results are queried and passed only on the first attach.
        if (firstAttach) {
            view.showAlerts(alertRepository.findActiveAlerts(), alertRepository.findTriggeredAlerts())
        }

        disposables.add(deleteSubject
                .subscribe(alertRepository::deletePriceAlert))

        // Example: an alert id pushed at t=0 is written with status Seen at about t=3s.
        disposables.add(seenSubject
                .delay(3_000, TimeUnit.MILLISECONDS)
                .subscribe{alertRepository.updatePriceAlert(it, newStatus = AlertStatus.Seen)})

        disposables.add(clearSubject.subscribe { alertRepository.deleteAllShown() })
    }

    val pendingTask: RealmAsyncTask get() = alertRepository.markAllAsSeen()
}
