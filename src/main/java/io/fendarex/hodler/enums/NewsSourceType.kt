/*
 * Distinguishes the built-in API news source from RSS feeds and encodes each as a string key:
 * "API", or "RSS:" followed by the feed URL.
 */
package io.fendarex.hodler.enums

sealed class NewsSourceType {
    object Api : NewsSourceType()
    data class Rss(var url: String) : NewsSourceType()

    fun getKey(): String {
        return when (this) {
            is Api -> "API"
            is Rss -> toRssKey(url)
        }
    }

    companion object {
        fun fromString(string: String): NewsSourceType? {
            return when {
                string == "API" -> Api
                string.startsWith("RSS") -> {
                    val key = stripRssPrefix(string)
                    key?.let { Rss(key) }
                }
                else -> null
            }
        }

        private fun toRssKey(url: String): String {
            return "RSS:$url"
        }

        private fun stripRssPrefix(key: String): String? {
            return if (key.startsWith("RSS")) {
                // Drops four characters, the "RSS" prefix plus the colon separator that toRssKey
                // writes.
                key.substring(4)
            } else null
        }
    }
}
