/*
 * Stores a news article in Realm, keyed by id, with the details of its source copied into flat
 * string fields. The source type is kept as a string and is turned into a NewsSourceType only when
 * newsSourceType is called.
 */
package io.fendarex.hodler.data.models.news

import io.fendarex.hodler.enums.NewsSourceType
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

import java.util.Date

open class NewsItem : RealmObject() {

    @PrimaryKey
    var id: String? = null

    var guid: String? = null

    var url: String? = null

    var title: String? = null

    var imageUrl: String? = null

    var lang: String? = null

    var text: String? = null

    var publishedAt: Date? = null

    var tags: String? = null

    var categories: String? = null

    var sourceId: String? = null

    var sourceName: String? = null

    var sourceImageUrl: String? = null

    var sourceLang: String? = null

    var sourceType: String? = null

    fun newsSourceType(): NewsSourceType? {
        // A null sourceType returns null without calling fromString.
        return sourceType?.let { NewsSourceType.fromString(it) }
    }

    override fun toString(): String {
        // sourceType is left out of this text.
        return "NewsItem(id=$id, guid=$guid, url=$url, title=$title, imageUrl=$imageUrl, lang=$lang, text=$text, publishedAt=$publishedAt, tags=$tags, categories=$categories, sourceId=$sourceId, sourceName=$sourceName, sourceImageUrl=$sourceImageUrl, sourceLang=$sourceLang)"
    }

}
