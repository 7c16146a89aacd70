/*
 * Collects the fields parsed from one RSS entry and converts them into a NewsItem labelled with
 * its RSS source.
 */
package io.fendarex.hodler.data.models.news

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

open class RssNewsItem(var source: RssNewsSource) {

    var title: String? = null
    var link: String? = null
    var date: Date? = null
    var imageUrl: String? = null

    /**
     * A null, blank or unparseable string leaves date null, for example "Mon, 02 Jan 2006 15:04:05
     * +0000" parses but "2006-01-02" does not.
     */
    fun setDateString(date: String?) {
        this.date = if (date == null || date.isBlank()) null else {
            try {
                dateFormatter.parse(date)
            } catch (e: ParseException) {
                null
            }
        }
    }

    fun toNewsItem(): NewsItem {
        val item = NewsItem()
        // The id is the hash of the source id and the title joined by a colon, so the same title
        // from the same source always gets the same id.
        item.id = "${source.id}:$title".hashCode().toString()
        item.url = link
        item.title = title
        item.publishedAt = date
        item.imageUrl = imageUrl
        item.sourceId = source.id
        item.sourceName = source.name
        item.sourceImageUrl = source.logoUrl
        item.sourceLang = source.lang
        item.sourceType = NewsSource.create(source).type.getKey()
        return item
    }

    override fun toString(): String {
        return "RssNewsItem(title=$title, link=$link, date=$date, logoUrl=$imageUrl)"
    }

    companion object {
        private const val DATE_FORMAT = "EEE, dd MMM yyyy HH:mm:ss Z"
        /**
         * Locale.US keeps English day and month names parseable whatever the device locale is.
         */
        private val dateFormatter = SimpleDateFormat(DATE_FORMAT, Locale.US)
    }
}
