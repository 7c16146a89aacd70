/*
 * Describes one RSS feed: where to fetch it and how to label its items.
 */
package io.fendarex.hodler.data.models.news

data class RssNewsSource(
    var id: String,
    var url: String,
    var name: String,
    var lang: String,
    var logoUrl: String?,
    var selectedByDefault: Boolean?
)
