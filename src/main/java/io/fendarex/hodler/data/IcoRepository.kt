/*
 * Downloads the ICO list, stores it in Realm and answers local queries over it. fetchAllIcos tags
 * each entry as upcoming, ongoing or finished, parses its start and end times, and upserts all of
 * them in an asynchronous transaction. It then removes stored items whose URL is missing from the
 * response, and the Single emits the original response once the write succeeds. The three query
 * methods each read back one status, optionally filtered by a case-insensitive name substring,
 * with their own sort order.
 */
package io.fendarex.hodler.data

import io.fendarex.hodler.HodlerApp
import io.fendarex.hodler.data.models.ico.IcoItem
import io.fendarex.hodler.enums.IcoType
import io.fendarex.hodler.extensions.applyIoSchedulers
import io.fendarex.hodler.network.icowatchlist.GetAllIcoResponse
import io.fendarex.hodler.network.icowatchlist.IcoWatchlistApi
import io.reactivex.Single
import io.realm.Case
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmResults
import io.realm.Sort
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone
import javax.inject.Inject

class IcoRepository {
    companion object {
        /**
         * Shared by every parse call, which resets its time zone for each item before parsing.
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
    }

    @Inject
    lateinit var icoApi: IcoWatchlistApi

    @Inject
    lateinit var myPreferences: MyPreferences

    init {
        HodlerApp.appComponent.injectIcoRepository(this)
    }

    fun fetchAllIcos(): Single<GetAllIcoResponse> {
        val configuration: RealmConfiguration? = null
        return icoApi
                .getAllIcos()
                .applyIoSchedulers()
                .flatMap { response ->
                    Single.create<GetAllIcoResponse> { emitter ->
                        val realm = if (configuration != null) Realm.getInstance(configuration) else Realm.getDefaultInstance()
                        // The transaction body runs on a Realm background thread, and the success
                        // and error callbacks are delivered to the thread that opened this
                        // instance.
                        val task = realm
                                .executeTransactionAsync(Realm.Transaction { realm ->
                                    val parsedIcoList = ArrayList<IcoItem>()

                                    // Items keep their order within each group, upcoming first,
                                    // then ongoing, then finished; a missing group is skipped.
                                    response.ico?.upcoming?.forEach {
                                        parsedIcoList.add(it.parse(IcoType.Upcoming))
                                    }

                                    response.ico?.ongoing?.forEach {
                                        parsedIcoList.add(it.parse(IcoType.Ongoing))
                                    }

                                    response.ico?.finished?.forEach {
                                        parsedIcoList.add(it.parse(IcoType.Finished))
                                    }

                                    realm.copyToRealmOrUpdate(parsedIcoList)

                                    // Items with no watchlist URL are still stored, but they add
                                    // nothing to the set of URLs kept during cleanup.
                                    val parsedUrls = parsedIcoList.mapNotNull { it.icoWatchlistUrl }.toTypedArray()

                                    // Stored items whose URL is not in this response are deleted;
                                    // an empty URL array skips deletion, so a response without
                                    // usable URLs leaves the table as it was.
                                    removeDeletedIcoAsync(realm, parsedUrls)

                                }, Realm.Transaction.OnSuccess {
                                    // A subscriber that disposed before the write finished gets no
                                    // emission.
                                    if (emitter.isDisposed) {
                                        return@OnSuccess
                                    }
                                    emitter.onSuccess(response)

                                }, Realm.Transaction.OnError {
                                    emitter.onError(it)
                                }
                                )

                        // Disposing the Single cancels the pending transaction if it has not
                        // already been cancelled. This also runs once the Single has emitted or
                        // failed, so it closes the instance on every path.
                        emitter.setCancellable {
                            if (!task.isCancelled) task.cancel()
                            realm.close()
                        }
                    }
                }
    }

    private fun IcoItem.parse(type: IcoType): IcoItem {
        // The status string set here is the value the query methods below filter on.
        this.icoType = type.getStatus()

        // Example: timezone "UTC+3" becomes "GMT+3" and "UTC--5" becomes "GMT-5"; a null timezone
        // means GMT, and Java also maps an unrecognised ID to GMT.
        dateFormat.timeZone = TimeZone.getTimeZone(
                this.timezone
                        ?.replace("UTC", "GMT")
                        ?.replace("--", "-")
                        ?: "GMT"
        )

        this.startTimeStr?.let {
            // A string not matching yyyy-MM-dd HH:mm:ss makes parse throw, which fails the
            // enclosing transaction and reaches the Single through OnError.
            startDate = dateFormat.parse(it)
        }

        this.endTimeStr?.let {
            endDate = dateFormat.parse(it)
        }

        return this
    }

    private fun removeDeletedIcoAsync(realm: Realm, urls: Array<String>) {
        if (!urls.isEmpty()) {
            // Keeps only the IcoItem rows whose icoWatchlistUrl is in urls and removes all the
            // others.
            realm.executeTransactionAsync(Realm.Transaction {
                it.where(IcoItem::class.java)
                        .not().`in`(IcoItem::icoWatchlistUrl.name, urls)
                        .findAll()
                        .deleteAllFromRealm()
            })
        }
    }

    fun upcomingIcos(name: String?): RealmResults<IcoItem> {
        val query = Realm.getDefaultInstance().where(IcoItem::class.java)
                .equalTo(IcoItem::icoType.name, IcoType.Upcoming.getStatus())
        // A null name means no name filter, so every upcoming item is returned.
        if (name != null) {
            query.contains(IcoItem::name.name, name, Case.INSENSITIVE)
        }
        // Sorted by startDate in the default ascending order, so the nearest start comes first.
        return query.sort(IcoItem::startDate.name).findAll()
    }

    fun ongoingIcos(name: String?): RealmResults<IcoItem> {
        val query = Realm.getDefaultInstance().where(IcoItem::class.java)
                .equalTo(IcoItem::icoType.name, IcoType.Ongoing.getStatus())
        if (name != null) {
            query.contains(IcoItem::name.name, name, Case.INSENSITIVE)
        }
        // Ongoing items that end soonest come first.
        return query.sort(IcoItem::endDate.name, Sort.ASCENDING).findAll()
    }

    fun finishedIcos(name: String?): RealmResults<IcoItem> {
        val query = Realm.getDefaultInstance().where(IcoItem::class.java)
                .equalTo(IcoItem::icoType.name, IcoType.Finished.getStatus())
        if (name != null) {
            query.contains(IcoItem::name.name, name, Case.INSENSITIVE)
        }
        // Finished items are listed with the most recently ended first.
        return query.sort(IcoItem::endDate.name, Sort.DESCENDING).findAll()
    }
}
