/*
 * Describes an ICO listing that Gson fills from JSON and Realm stores, keyed by its watchlist URL.
 * The raw start and end time strings and the timezone are marked ignored, so of the timing data
 * only the Date fields are persisted.
 */
package io.fendarex.hodler.data.models.ico

import com.google.gson.annotations.SerializedName

import io.fendarex.hodler.enums.IcoType
import io.realm.RealmObject
import io.realm.annotations.Ignore
import io.realm.annotations.PrimaryKey

import java.util.Date

open class IcoItem : RealmObject() {

    var name: String? = null

    var description: String? = null

    var coinSymbol: String? = null

    var priceUsd: String? = null

    @SerializedName("image")
    var imageUrl: String? = null

    @SerializedName("website_link")
    var websiteLink: String? = null

    /**
     * This is the Realm primary key, so a stored item is identified by this URL.
     */
    @PrimaryKey
    @SerializedName("icowatchlist_url")
    var icoWatchlistUrl: String? = null

    var allTimeRoi: String? = null

    var icoType: String? = null

    @Ignore
    @SerializedName("start_time")
    var startTimeStr: String? = null

    @Ignore
    @SerializedName("end_time")
    var endTimeStr: String? = null

    var startDate: Date? = null

    var endDate: Date? = null

    @Ignore
    var timezone: String? = null

    /**
     * Computed from the stored icoType string on each read and never stored itself.
     */
    val type: IcoType
        get() = IcoType.fromString(icoType)

    /**
     * @return true unless the all-time ROI is the "NA" placeholder
     */
    fun hasRoi(): Boolean {
        // A null ROI also returns true, since only the exact string "NA" counts as missing.
        return allTimeRoi != "NA"
    }

}
