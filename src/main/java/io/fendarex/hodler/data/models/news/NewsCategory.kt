/*
 * Models a news category that Gson reads from JSON, holding its name and the words tied to it. The
 * companion also maps a fixed set of numeric coin ids to category names.
 */
package io.fendarex.hodler.data.models.news

import com.google.gson.annotations.SerializedName

class NewsCategory {

    @SerializedName("categoryName")
    var name: String? = null

    @SerializedName("wordsAssociatedWithCategory")
    var keywords: List<String>? = null

    override fun toString(): String {
        return "NewsCategory(name=$name, keywords=$keywords)"
    }

    companion object {

        const val SPONSORED = "Sponsored"

        // Maps a cmc coin id to the name of its news category
        fun cmcCoinidToCategoryName(cmcCoinId: Long?): String? {
            // For example, 1027 returns "ETH", while null or any id not listed here returns null.
            return when (cmcCoinId) {
                1L -> "BTC"
                1027L -> "ETH"
                2L -> "LTC"
                328L -> "XMR"
                1437L -> "ZEC"
                1321L -> "ETC"
                52L -> "XRP"
                1958L -> "TRX"
                2010L -> "ADA"
                131L -> "DASH"
                2011L -> "XTZ"
                825L -> "USDT"
                else -> null
            }
        }
    }
}
