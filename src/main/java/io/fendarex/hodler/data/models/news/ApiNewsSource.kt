/*
 * Models a news source as Gson reads it from JSON, where the JSON keys "key" and "img" map to id
 * and imageUrl. Equality and hashing cover all four fields. The companion holds known source id
 * strings and a lookup from an id to a bundled logo drawable.
 */
package io.fendarex.hodler.data.models.news

import com.google.gson.annotations.SerializedName

import io.fendarex.hodler.R

class ApiNewsSource {

    @SerializedName("key")
    var id: String? = null

    var name: String? = null

    var lang: String? = null

    @SerializedName("img")
    var imageUrl: String? = null

    override fun toString(): String {
        // The output labels imageUrl as logoUrl.
        return "NewsSource(id=$id, name=$name, lang=$lang, logoUrl=$imageUrl)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing runtime classes, rather than using an is-check, makes an instance of any
        // subclass unequal to this one.
        if (javaClass != other?.javaClass) return false

        other as ApiNewsSource

        if (id != other.id) return false
        if (name != other.name) return false
        if (lang != other.lang) return false
        if (imageUrl != other.imageUrl) return false

        return true
    }

    override fun hashCode(): Int {
        // Hashes the same four fields that equals compares, with each null field counting as 0, so
        // equal objects give equal hashes.
        var result = id?.hashCode() ?: 0
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (lang?.hashCode() ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        return result
    }

    companion object {
        const val BITCOINIST = "bitcoinist"
        const val BITCOINS_99 = "99bitcoins"
        const val BITCOIN_COM = "bitcoin.com"
        const val BITCOIN_MAGAZINE = "bitcoinmagazine"
        const val COIN_DESK = "coindesk"
        const val COIN_JOKER = "coinjoker"
        const val COIN_SPEAKER = "coinspeaker"
        const val COIN_TELEGRAPH = "cointelegraph"
        const val CCN = "ccn"
        const val CRYPTO_COMPARE = "cryptocompare"
        const val CRYPTO_CORE_MEDIA = "cryptocoremedia"
        const val CRYPTO_GLOBE = "cryptoglobe"
        const val CRYPTO_INSIDER = "cryptoinsider"
        const val CRYPTO_VEST = "cryptovest"
        const val ETH_NEWS_COM = "ethnews.com"
        const val FINANCE_MAGNATES = "financemagnates"
        const val LIVE_BITCOIN_NEWS = "livebitcoinnews"
        const val NEWS_BTC = "newsbtc"
        const val THE_MERKLE = "themerkle"
        const val TRUST_NODES = "trustnodes"
        const val YAHOO_FINANCE = "yahoofinance"

        const val LANG_EN = "EN"

        /**
         * Only the CCN, CoinDesk and Cointelegraph ids have a logo. Any other id, including null,
         * returns null.
         */
        fun idToLogoDrawable(id: String?): Int? {
            when (id) {
                CCN -> return R.drawable.logo_ccn
                COIN_DESK -> return R.drawable.logo_coindesk
                COIN_TELEGRAPH -> return R.drawable.logo_cointelegraph
            }
            return null
        }
    }
}
