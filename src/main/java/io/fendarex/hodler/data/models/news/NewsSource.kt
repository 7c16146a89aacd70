/*
 * Holds one news source in a common shape, built from either an API source or an RSS source; an
 * RSS source's type also carries its feed URL.
 */
package io.fendarex.hodler.data.models.news

import io.fendarex.hodler.enums.NewsSourceType

data class NewsSource (
    var id: String,
    var type: NewsSourceType,
    var name: String,
    var lang: String,
    var logoUrl: String?
) {
    companion object {

        fun create(source: ApiNewsSource): NewsSource {
            // Throws if the API source's id, name or lang is null.
            return NewsSource(source.id!!, NewsSourceType.Api, source.name!!, source.lang!!, source.imageUrl)
        }

        fun create(source: RssNewsSource): NewsSource {
            return NewsSource(source.id, NewsSourceType.Rss(source.url), source.name, source.lang, source.logoUrl)
        }

    }
}
