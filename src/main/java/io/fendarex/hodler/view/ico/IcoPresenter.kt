/*
 * Loads the full ICO list once per presenter and reports what the user searches for. On the first
 * attach it subscribes to icoRepository.fetchAllIcos with retries, showing a loading state until
 * it finishes and the empty state if it fails. On every attach it also subscribes a debounced
 * pipeline over querySubject that sends each settled, non-empty query to analytics. Both
 * subscriptions go into the base presenter's disposables. The init block fills the injected
 * fields, so they are ready before any attach.
 */
package io.fendarex.hodler.view.ico

import io.fendarex.hodler.HodlerApp
import io.fendarex.hodler.data.IcoRepository
import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.extensions.retryWithDelay
import io.fendarex.hodler.utils.Optional
import io.fendarex.hodler.utils.analytics.Analytics
import io.fendarex.hodler.view.base.mvp.MvpPresenter
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class IcoPresenter : MvpPresenter<IIcoView>() {
    companion object {
        /**
         * Used together with retryCount only for retryWithDelay on the ICO fetch.
         */
        private const val delay = 4000L
        private const val retryCount = 3
    }

    @Inject
    lateinit var icoRepository: IcoRepository
    @Inject
    lateinit var myPreferences: MyPreferences

    /**
     * A PublishSubject keeps no history, so a query emitted before onViewAttached subscribes is
     * never tracked; empty Optionals are dropped further down.
     */
    val querySubject = PublishSubject.create<Optional<String>>()

    init {
        // Injection runs in the constructor so the lateinit fields are set before onViewAttached
        // reads them.
        HodlerApp.appComponent.injectIcoPresenter(this)
    }

    override fun onViewAttached(firstAttach: Boolean) {
        // The ICO fetch runs only on the first attach.
        // The query pipeline below is subscribed on every start.
        if (firstAttach) {
            disposables.add(icoRepository.fetchAllIcos()
                .doOnSubscribe { view.setLoading(true) }
                .retryWithDelay(delay, retryCount)
                .subscribe({
                    view.setLoading(false)
                }, { throwable ->
                    if (Timber.treeCount() > 0) {
                        // Logs only when a Timber tree is planted.
                        Timber.e(throwable, "Fetch all ICOs error")
                    }

                    view.setLoading(false)
                    view.showEmptyState()
                }))
        }

        // With the 500 ms debounce, typing "b", "bt" and "btc" in quick succession tracks only
        // "btc". distinctUntilChanged then skips a query equal to the last one tracked.
        disposables.add(querySubject
            .debounce(500L, TimeUnit.MILLISECONDS)
            .filter { it.isPresent }
            .map { it.get() }
            .distinctUntilChanged()
            .subscribe { query ->
                Analytics.ICO.trackSearchIco(query)
            })
    }
}
