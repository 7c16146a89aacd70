/*
 * Parses an RSS feed string into RssNewsItem objects for one source with Android's pull parser.
 * parse moves to the root tag, then readRss, readChannel and readItem each require their start tag
 * and loop until their matching end tag. As a result, each of them returns with the parser on that
 * end tag. Elements nobody reads go to skip, which consumes the whole subtree. Setup errors are
 * logged and give an empty list, while exceptions thrown during reading reach the caller.
 */
package io.fendarex.hodler.network.general

import android.util.Xml
import io.fendarex.hodler.data.models.news.RssNewsItem
import io.fendarex.hodler.data.models.news.RssNewsSource
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import timber.log.Timber
import java.nio.charset.StandardCharsets

object RssParser {
    /**
     * Collects every item child of the channel; other channel children such as title or
     * description are skipped.
     */
    private fun readChannel(parser: XmlPullParser, source: RssNewsSource): List<RssNewsItem> {
        val newsItems = mutableListOf<RssNewsItem>()

        parser.require(XmlPullParser.START_TAG, null, "channel")
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }

            when (parser.name) {
                "item" -> readItem(parser, source)?.let { newsItems.add(it) }
                else -> skip(parser)
            }
        }

        return newsItems
    }

    /**
     * Takes the url attribute of an enclosure tag, which is null when absent. It then consumes any
     * nested elements so the parser ends on the enclosure end tag.
     */
    private fun readImageFromAttribute(parser: XmlPullParser): String? {
        parser.require(XmlPullParser.START_TAG, null, "enclosure")

        val url = parser.getAttributeValue(null, "url")
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }

            skip(parser)
        }

        return url
    }

    /**
     * Starts from an item bound to source and fills title, link, publication date and image URL as
     * those children appear. A field whose tag never appears keeps its initial value.
     */
    private fun readItem(parser: XmlPullParser, source: RssNewsSource): RssNewsItem? {
        parser.require(XmlPullParser.START_TAG, null, "item")

        val newsItem = RssNewsItem(source)

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }

            when (parser.name) {
                "title" -> newsItem.title = readStringInside(parser, "title")
                "link" -> newsItem.link = readStringInside(parser, "link")
                "pubDate" -> newsItem.setDateString(readStringInside(parser, "pubDate"))
                "enclosure" -> newsItem.imageUrl = readImageFromAttribute(parser)

                else -> skip(parser)
            }
        }

        return newsItem
    }

    /**
     * Returns the items of the first channel only. If rss has no channel, the loop reaches the rss
     * end tag and the result is an empty list.
     */
    private fun readRss(parser: XmlPullParser, source: RssNewsSource): List<RssNewsItem> {
        parser.require(XmlPullParser.START_TAG, null, "rss")

        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }

            if (parser.name == "channel") {
                return readChannel(parser, source)
            } else {
                skip(parser)
            }
        }

        return mutableListOf()
    }

    private fun readStringInside(parser: XmlPullParser, tag: String): String? {
        parser.require(XmlPullParser.START_TAG, null, tag)
        val res = readText(parser)
        parser.require(XmlPullParser.END_TAG, null, tag)

        return res
    }

    /**
     * Gives null for an empty element such as <title/>, where the next event is already the end
     * tag. After text, nextTag moves on to the closing tag that readStringInside then checks.
     */
    private fun readText(parser: XmlPullParser): String? {
        var result: String? = null
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.text
            parser.nextTag()
        }

        return result
    }


    /**
     * Counts depth from the current start tag. For <a><b/></a> it goes 1, 2 at <b>, 1 at </b> and
     * 0 at </a>, leaving the parser on the end tag the callers' loops expect.
     */
    private fun skip(parser: XmlPullParser) {
        if (parser.eventType != XmlPullParser.START_TAG) {
            throw IllegalStateException()
        }
        var depth = 1
        while (depth != 0) {
            when (parser.next()) {
                XmlPullParser.END_TAG -> depth--
                XmlPullParser.START_TAG -> depth++
            }
        }
    }

    fun parse(xml: String, source: RssNewsSource): List<RssNewsItem> {
        val inputStream = xml.byteInputStream(StandardCharsets.UTF_8)

        inputStream.use {
            val parser = Xml.newPullParser()
            try {
                // With namespaces off, prefixed tags arrive under their raw names, and the null
                // namespace in the require calls matches any.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
                parser.setInput(it, null)
                parser.nextTag()
            } catch (e: XmlPullParserException) {
                if (Timber.treeCount() > 0) {
                    Timber.d("#RSSNEWS: RssParser catch exception $e")
                }

                return listOf<RssNewsItem>()
            }

            return readRss(parser, source)
        }
    }

}
