/*
 * Holds an asset's fields as nullable, mutable values so they can be filled in step by step and
 * passed between Android components as a Parcelable. fromAsset copies an Asset in, and
 * validationError names the first missing input as a string resource. toAsset turns a filled
 * bundle back into an Asset, or returns null. The Parcel constructor must read values in the same
 * order that writeToParcel writes them, and equals and hashCode cover the same eight fields.
 */
package io.fendarex.hodler.data.bundles

import android.os.Parcel
import android.os.Parcelable

import io.fendarex.hodler.R
import io.fendarex.hodler.data.models.portfolio.Asset

class AssetBundle(var id : String? = null,
                  var portfolioId : String? = null,
                  var assetName : String? = null,
                  var amount : Double? = null,
                  var cmcCoinId : Long? = null,
                  var coinName : String? = null,
                  var coinSymbol : String? = null,
                  var price : Double? = null)
    : Parcelable {

    /**
     * Reads the eight values in writeToParcel's order. The nullable numbers go through readValue,
     * so a null that was written comes back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double,
        parcel.readValue(Long::class.java.classLoader) as? Long,
        parcel.readString(),
        parcel.readString(),
        parcel.readValue(Double::class.java.classLoader) as? Double)

    /**
     * Builds an Asset only when portfolioId, cmcCoinId, coinName, coinSymbol and amount are all
     * set, and otherwise returns null. id and assetName may stay null, and price is not carried
     * over.
     */
    fun toAsset() : Asset? {
        // Copies the mutable properties into locals so that the null checks below smart-cast them
        // to non-null types for the Asset call.
        val id = id
        val portfolioId = portfolioId
        val assetName = assetName
        val cmcCoinId = cmcCoinId
        val coinName = coinName
        val coinSymbol = coinSymbol
        val amount = amount

        if (portfolioId == null || cmcCoinId == null || coinName == null || coinSymbol == null || amount == null) {
            return null
        }

        return Asset(id, portfolioId, cmcCoinId, coinName, coinSymbol, assetName, amount)
    }

    /**
     * True once a coin is chosen; amount is not part of this check.
     */
    val isComplete: Boolean
        get() = cmcCoinId != null && coinSymbol != null && coinName != null

    // String resource describing the first missing input, or null when the bundle is valid
    val validationError : Int?
        get() {
            // The coin fields are checked before the amount, so a bundle missing both reports
            // choose_portfolio_coin.
            if (cmcCoinId == null || coinName == null || coinSymbol == null) {
                return R.string.choose_portfolio_coin
            }

            if (amount == null) {
                return R.string.choose_asset_amount
            }

            return null
        }

    /**
     * id and price are left out of this text.
     */
    override fun toString() : String {
        return "AssetBundle(portfolioId=$portfolioId, assetName=$assetName, amount=$amount, " +
                "cmcCoinId=$cmcCoinId, coinName=$coinName, coiSymbol=$coinSymbol)"
    }

    /**
     * This write order is the contract that the Parcel constructor reads back, so a new field must
     * go in the same position in both.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(portfolioId)
        parcel.writeString(assetName)
        parcel.writeValue(amount)
        parcel.writeValue(cmcCoinId)
        parcel.writeString(coinName)
        parcel.writeString(coinSymbol)
        parcel.writeValue(price)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other is AssetBundle) {
            if (id == other.id && portfolioId == other.portfolioId &&
                assetName == other.assetName && amount == other.amount &&
                cmcCoinId == other.cmcCoinId && coinName == other.coinName &&
                coinSymbol == other.coinSymbol && price == other.price) return true
        }

        return false
    }

    override fun hashCode(): Int {
        // Folds each field in with the multiplier 31 and counts null as 0. It uses the same fields
        // that equals compares.
        var result = id?.hashCode() ?: 0
        result = 31 * result + (portfolioId?.hashCode() ?: 0)
        result = 31 * result + (assetName?.hashCode() ?: 0)
        result = 31 * result + (amount?.hashCode() ?: 0)
        result = 31 * result + (cmcCoinId?.hashCode() ?: 0)
        result = 31 * result + (coinName?.hashCode() ?: 0)
        result = 31 * result + (coinSymbol?.hashCode() ?: 0)
        result = 31 * result + (price?.hashCode() ?: 0)
        return result
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AssetBundle> = object : Parcelable.Creator<AssetBundle> {
            override fun createFromParcel(parcel: Parcel): AssetBundle {
                return AssetBundle(parcel)
            }

            override fun newArray(size: Int): Array<AssetBundle?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * price is not set from the asset, so it stays null in the returned bundle.
         */
        fun fromAsset(asset: Asset) : AssetBundle {
            return AssetBundle(
                id = asset.id, portfolioId = asset.portfolioId, assetName = asset.assetName,
                amount = asset.amount, cmcCoinId = asset.cmcCoinId, coinName = asset.coinName,
                coinSymbol = asset.coinSymbol)
        }
    }
}
