/*
 * Stores price alerts in the default Realm and fetches price history from CryptoCompareApi for
 * checking them. Its fields come from HodlerApp.appComponent in init, so instances can exist only
 * after HodlerApp.onCreate has built that graph. An alert's status is kept as the integer from
 * AlertStatus.toIndex, and every query filters on it: Active alerts are pending, Shown ones form
 * the triggered feed, and Done, Shown and Seen together make up the history. updatePriceAlert
 * writes synchronously on the calling thread. createPriceAlert, deletePriceAlert, markAllAsSeen
 * and deleteAllShown use Realm async transactions instead.
 */
package io.fendarex.hodler.data

import io.fendarex.hodler.HodlerApp
import io.fendarex.hodler.data.models.alerts.PriceAlert
import io.fendarex.hodler.data.models.chart.ChartEntry
import io.fendarex.hodler.enums.Exchange
import io.fendarex.hodler.enums.alert.AlertStatus
import io.fendarex.hodler.extensions.asListObservable
import io.fendarex.hodler.extensions.asSingle
import io.fendarex.hodler.network.cryptocompare.CryptoCompareApi
import io.fendarex.hodler.network.cryptocompare.CryptoCompareResponse
import io.fendarex.hodler.utils.JodaHelper
import io.fendarex.hodler.utils.Logs
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Cancellable
import io.reactivex.functions.Function
import io.realm.Realm
import io.realm.Realm.Transaction
import io.realm.Realm.Transaction.OnError
import io.realm.Realm.Transaction.OnSuccess
import io.realm.RealmAsyncTask
import io.realm.RealmResults
import io.realm.Sort
import io.realm.kotlin.oneOf
import timber.log.Timber
import java.util.Date
import javax.inject.Inject

class AlertRepository {

    @Inject lateinit var cryptoCompareApi: CryptoCompareApi
    @Inject lateinit var myPreferences: MyPreferences

    init {
        HodlerApp.appComponent.injectAlertRepository(this)
    }

    /**
     * Returns a managed object or null. The instance opened here is not closed, so the returned
     * alert stays readable.
     */
    fun findAlertById(id: String): PriceAlert? {
        val realm = Realm.getDefaultInstance()

        return realm.where(PriceAlert::class.java).equalTo("id", id).findFirst()
    }

    /**
     * If no alert has this id, the transaction is cancelled and null is returned. If both optional
     * arguments are null, nothing is written and the current alert is returned. The instance
     * opened here is closed on every path, which leaves the returned alert unusable in Realm: no
     * caller reads it.
     */
    fun updatePriceAlert(id: String, lastUpdated: Date? = null, newStatus: AlertStatus? = null): PriceAlert? {
        val realm = Realm.getDefaultInstance()

        realm.beginTransaction()

        // Queried inside the open transaction, so the fields set below are written as one unit
        // with this read.
        val priceAlert = realm.where(PriceAlert::class.java).equalTo("id", id).findFirst()

        priceAlert?.let { alert ->
            if (lastUpdated == null && newStatus == null) {
                realm.cancelTransaction()
                realm.close()

                return alert
            }

            if (lastUpdated != null)
                alert.lastUpdated = lastUpdated

            newStatus?.let {
                alert.status = newStatus.toIndex()
            }

            // Marking an alert Done also stamps triggeredAt, using lastUpdated when given and the
            // current time otherwise. This is the field the triggered lists sort on.
            if (newStatus == AlertStatus.Done) {
                alert.triggeredAt = lastUpdated ?: Date()
            }

            return realm.copyToRealm(priceAlert).apply {
                realm.commitTransaction()
                realm.close()
            }
        } ?: realm.cancelTransaction()

        realm.close()
        return null
    }

    /**
     * Active alerts only, newest createdAt first. The live results depend on the instance opened
     * here, which stays open.
     */
    fun observeActiveAlerts(): Observable<RealmResults<PriceAlert>> {
        val realm = Realm.getDefaultInstance()
        val results = realm.where(PriceAlert::class.java)
                .equalTo("status", AlertStatus.Active.toIndex())
                .sort("createdAt", Sort.DESCENDING)
                .findAll()

        return results.asListObservable()
    }

    fun createPriceAlert(priceAlert: PriceAlert): Single<PriceAlert> {
        // The Realm work sits inside Single.create, so nothing is written when this method is
        // called, only when the Single is subscribed, and again on each subscription.
        return Single.just(priceAlert).flatMap(Function<PriceAlert, Single<PriceAlert>> { alert ->
            Single.create(SingleOnSubscribe<PriceAlert> { emitter ->
                val realm = Realm.getDefaultInstance()
                // The copy runs on Realm's background thread, and OnSuccess and OnError are
                // delivered through the calling thread's Looper, so the subscribing thread needs
                // one.
                val transaction = realm.executeTransactionAsync(Transaction { bgRealm ->
                    bgRealm.copyToRealm(alert)
                }, OnSuccess {
                    // Emits the unmanaged alert passed in, not the managed copy, and skips
                    // emitting once the subscriber has disposed.
                    if (!emitter.isDisposed())
                        emitter.onSuccess(alert)
                }, OnError { error ->
                    emitter.onError(error)
                })

                // Disposing the Single cancels a write that is still pending. This also runs once
                // the Single has emitted or failed, so it closes the instance on every path.
                emitter.setCancellable(Cancellable {
                   if (!transaction.isCancelled())
                       transaction.cancel()
                   realm.close()
                })
            })
        })
    }

    /**
     * A limit of 1 and an aggregate of 1 on the aggregate exchange code ask for just the most
     * recent single-minute price point.
     */
    fun fetchLatestCoinPrice(fromCurrency: String, toCurrency: String): Single<CryptoCompareResponse<List<ChartEntry>>> {
        return cryptoCompareApi.getCoinPrice(fromCurrency, toCurrency, 1, 1, Exchange.aggregateCode).asSingle()
    }

    fun fetchCoinPriceSince(fromCurrency: String, toCurrency: String, lastUpdated: Date): Single<CryptoCompareResponse<List<ChartEntry>>> {
        // Splits the gap since lastUpdated into buckets of at most MAX_MINUTES_AGGREGATE (M)
        // minutes. With a gap of 2.5·M, integer division gives limit 1 + 2 = 3 and aggregate M. A
        // gap of 30 minutes below M gives limit 1 and aggregate 30. A gap of exactly M takes the
        // else branch: limit 1, aggregate M.
        val minutesBetween = JodaHelper.minutesBetween(lastUpdated, Date())
        val limit: Int
        val aggregate: Int

        if (minutesBetween > CryptoCompareApi.MAX_MINUTES_AGGREGATE) {
            limit = 1 + minutesBetween / CryptoCompareApi.MAX_MINUTES_AGGREGATE
            aggregate = CryptoCompareApi.MAX_MINUTES_AGGREGATE
        }
        else {
            limit = 1
            aggregate = minutesBetween
        }

        // Builds and logs the message only when a Timber tree is planted.
        if (Timber.treeCount() > 0) {
            Timber.d("fetchCoinPrice: minutesBetween = $minutesBetween, limit = $limit, aggregate = $aggregate")
        }

        return cryptoCompareApi.getCoinPrice(fromCurrency, toCurrency, limit, aggregate, Exchange.aggregateCode).asSingle()
    }

    /**
     * A null cmcCoinId applies no coin filter and returns active alerts for every coin, newest
     * first. The instance stays open so the live results remain usable.
     */
    fun findActiveAlerts(cmcCoinId: Long? = null): RealmResults<PriceAlert> {
        val realm = Realm.getDefaultInstance()
        val query = realm.where(PriceAlert::class.java)

        cmcCoinId?.let {
            query.equalTo("cmcCoinId", it)
        }

        return query.equalTo("status", AlertStatus.Active.toIndex())
                .sort("createdAt", Sort.DESCENDING)
                .findAll()
    }

    /**
     * The results are copied out of Realm, so the returned list is detached from the Realm
     * instance opened here, which is closed before returning.
     */
    fun findAlertsByStatus(status: AlertStatus): List<PriceAlert> {
        val realm = Realm.getDefaultInstance()

        return realm.copyFromRealm(realm
                .where(PriceAlert::class.java)
                .equalTo("status", status.toIndex())
                .findAll()).also { realm.close() }
    }

    /**
     * Shown alerts only, ordered by triggeredAt rather than createdAt, so the most recently fired
     * comes first.
     */
    fun observeTriggeredAlerts(): Observable<RealmResults<PriceAlert>> {
        val realm = Realm.getDefaultInstance()
        val results = realm.where(PriceAlert::class.java)
                .equalTo("status", AlertStatus.Shown.toIndex())
                .sort("triggeredAt", Sort.DESCENDING)
                .findAll()

        return results.asListObservable()
    }

    /**
     * Covers every fired state (Done, Shown, Seen), optionally for one coin, most recently
     * triggered first.
     */
    fun findTriggeredAlerts(cmcCoinId: Long? = null): RealmResults<PriceAlert> {
        val realm = Realm.getDefaultInstance()
        val query = realm.where(PriceAlert::class.java)

        cmcCoinId?.let {
            query.equalTo("cmcCoinId", it)
        }

        return query.oneOf("status", arrayOf(AlertStatus.Done.toIndex(), AlertStatus.Shown.toIndex(), AlertStatus.Seen.toIndex()))
                .sort("triggeredAt", Sort.DESCENDING)
                .findAll()
    }

    /**
     * Finds the alert by id on the background thread; an unknown id matches nothing and no row is
     * deleted.
     */
    fun deletePriceAlert(id: String) {
        Realm.getDefaultInstance().use { it.executeTransactionAsync(object : Transaction {

            override fun execute(realm: Realm) {

                Logs.log(this@AlertRepository, "deletePriceAlert: id = $id")

                val alert = realm.where(PriceAlert::class.java).equalTo("id", id).findFirst()

                alert?.deleteFromRealm()
            }
        }) }
    }

    /**
     * Moves every Shown alert to Seen in one background transaction, so it drops out of
     * observeTriggeredAlerts. The returned task lets the caller cancel it.
     */
    fun markAllAsSeen(): RealmAsyncTask {
        return Realm.getDefaultInstance().use { it.executeTransactionAsync(object : Transaction {
            override fun execute(realm: Realm) {
                realm.where(PriceAlert::class.java).apply {
                    val results = equalTo("status", AlertStatus.Shown.toIndex()).findAll()

                    for (result in results) {
                        result.status = AlertStatus.Seen.toIndex()
                    }
                }
            }
        }) }
    }

    /**
     * Deletes every alert in Done, Shown or Seen, not only Shown ones. Active alerts are left in
     * place.
     */
    fun deleteAllShown(): RealmAsyncTask {
        return Realm.getDefaultInstance().use { it.executeTransactionAsync(object : Transaction {
            override fun execute(realm: Realm) {
                realm.where(PriceAlert::class.java).apply {
                    val results = `in`("status", arrayOf(AlertStatus.Done.toIndex(), AlertStatus.Shown.toIndex(), AlertStatus.Seen.toIndex())).findAll()

                    results.deleteAllFromRealm()
                }
            }
        }) }
    }

    companion object
}
