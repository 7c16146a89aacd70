/*
 * Holds the inputs of a price alert as nullable, mutable values so they can be filled in step by
 * step and passed between Android components as a Parcelable. fromPriceAlert loads an existing
 * PriceAlert, and toPriceAlert builds one once the required fields are set. validationError checks
 * the pair, then the direction, then whether the target lies on the chosen side of the last known
 * price. The direction travels through the Parcel as its integer index and is mapped back with
 * AlertDirection.fromIndex, so the constructor and writeToParcel must keep the same field order.
 */
package io.fendarex.hodler.data.bundles

import android.os.Parcel
import android.os.Parcelable

import io.fendarex.hodler.R
import io.fendarex.hodler.data.models.alerts.PriceAlert
import io.fendarex.hodler.enums.Exchange
import io.fendarex.hodler.enums.alert.AlertDirection

/**
 * exchange defaults to Exchange.aggregateCode, so a new bundle already has an exchange.
 */
class PriceAlertBundle(var cmcCoinId : Long? = null,
                       var fromCurrency: String? = null,
                       var toCurrency: String? = null,
                       var exchange: String? = Exchange.aggregateCode,
                       var direction: AlertDirection? = null,
                       var lastPrice: Double? = null,
                       var targetPrice: Double? = null,
                       var isPersistent: Boolean = false,
                       var color: Int? = null,
                       var note: String? = null) : Parcelable {

    /**
     * Reads the ten values in writeToParcel's order. The direction index is turned back into an
     * AlertDirection only when it is not null. isPersistent is cast without a null check because
     * writeToParcel always writes a Boolean there.
     */
    constructor(source: Parcel) : this(
        source.readValue(Int::class.java.classLoader) as Long?,
        source.readString(),
        source.readString(),
        source.readString(),
        (source.readValue(Int::class.java.classLoader) as Int?)?.run { AlertDirection.fromIndex(this) },
        source.readValue(Double::class.java.classLoader) as Double?,
        source.readValue(Double::class.java.classLoader) as Double?,
        source.readValue(Boolean::class.java.classLoader) as Boolean,
        source.readValue(Int::class.java.classLoader) as Int?,
        source.readString())

    /**
     * Returns null unless the coin, both currencies, exchange, direction and target price are set.
     * lastPrice is used only for validation and is not passed to PriceAlert.
     */
    fun toPriceAlert() : PriceAlert? {
        // Local copies let the null checks smart-cast the mutable properties for the constructor
        // call.
        val cmcCoinId = cmcCoinId
        val fromCurrency = fromCurrency
        val toCurrency = toCurrency
        val exchangeCode = exchange
        val direction = direction
        val targetPrice = targetPrice

        if (cmcCoinId == null || fromCurrency == null || toCurrency == null ||
            exchangeCode == null || direction == null || targetPrice == null) {
            return null
        }

        return PriceAlert(cmcCoinId, fromCurrency, toCurrency, exchangeCode, direction,
                          targetPrice, isPersistent, color, note)
    }

    /**
     * Only the coin and the two currencies count here; exchange, direction and prices are not
     * checked.
     */
    val isComplete : Boolean
        get() = cmcCoinId != null && fromCurrency != null && toCurrency != null

    // String resource describing the first invalid input, or null when the bundle is valid
    val validationError : Int?
        get() {
            val cmcCoinId = cmcCoinId
            val fromCurrency = fromCurrency
            val toCurrency = toCurrency
            val exchange = exchange
            val direction = direction
            val targetPrice = targetPrice
            val lastPrice = lastPrice

            // lastPrice is required here. fromPriceAlert leaves lastPrice null, so a bundle made
            // by it reports choose_price_alert_pair until a price is filled in.
            if (cmcCoinId == null || fromCurrency == null || toCurrency == null || exchange == null || lastPrice == null) {
                return R.string.choose_price_alert_pair
            }

            if (direction == null || targetPrice == null) {
                return R.string.set_alert_direction
            }

            // For example, with lastPrice 100 an Above alert at 90 is rejected. A target equal to
            // the last price passes both direction checks.
            if (direction == AlertDirection.Above && targetPrice < lastPrice) {
                return R.string.wrong_price_alert_above
            }

            if (direction == AlertDirection.Below && targetPrice > lastPrice) {
                return R.string.wrong_price_alert_below
            }

            return null
        }

    override fun toString() : String {
        return "PriceAlertBundle(cmcCoinId=$cmcCoinId, fromCurrency=$fromCurrency, " +
               "toCurrency=$toCurrency, exchange=$exchange, direction=$direction, " +
               "lastPrice=$lastPrice, targetPrice=$targetPrice, isPersistent=$isPersistent, " +
               "color=$color, note=$note)"
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(cmcCoinId)
        dest.writeString(fromCurrency)
        dest.writeString(toCurrency)
        dest.writeString(exchange)
        // Writes the direction as its index, or null when no direction is chosen.
        dest.writeValue(direction?.toIndex())
        dest.writeValue(lastPrice)
        dest.writeValue(targetPrice)
        // isPersistent is always written as a non-null Boolean, which the constructor's cast
        // relies on.
        dest.writeValue(isPersistent)
        dest.writeValue(color)
        dest.writeString(note)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other is PriceAlertBundle) {
            if ((cmcCoinId == other.cmcCoinId && fromCurrency == other.fromCurrency &&
                 toCurrency == other.toCurrency && exchange == other.exchange &&
                 direction == other.direction && lastPrice == other.lastPrice &&
                 targetPrice == other.targetPrice && isPersistent == other.isPersistent &&
                 color == other.color && note == other.note)) return true
        }

        return false
    }

    override fun hashCode(): Int {
        var result = cmcCoinId?.hashCode() ?: 0
        result = 31 * result + (fromCurrency?.hashCode() ?: 0)
        result = 31 * result + (toCurrency?.hashCode() ?: 0)
        result = 31 * result + (exchange?.hashCode() ?: 0)
        result = 31 * result + (direction?.hashCode() ?: 0)
        result = 31 * result + (lastPrice?.hashCode() ?: 0)
        result = 31 * result + (targetPrice?.hashCode() ?: 0)
        // The Boolean contributes 1 or 0 rather than its own hashCode.
        result = 31 * result + (if (isPersistent) 1 else 0)
        result = 31 * result + (color?.hashCode() ?: 0)
        result = 31 * result + (note?.hashCode() ?: 0)
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PriceAlertBundle> = object : Parcelable.Creator<PriceAlertBundle> {
            override fun createFromParcel(source: Parcel): PriceAlertBundle {
                return PriceAlertBundle(source)
            }

            override fun newArray(size: Int): Array<PriceAlertBundle?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * lastPrice is not taken from the alert, and direction comes from the alert's direction()
         * call.
         */
        fun fromPriceAlert(priceAlert: PriceAlert) : PriceAlertBundle {
            return PriceAlertBundle(cmcCoinId = priceAlert.cmcCoinId, fromCurrency = priceAlert.fromCurrency,
                toCurrency = priceAlert.toCurrency, exchange = priceAlert.exchange,
                direction = priceAlert.direction(), targetPrice = priceAlert.targetPrice,
                isPersistent = priceAlert.isPersistent, color = priceAlert.color, note = priceAlert.note)
        }
    }
}
