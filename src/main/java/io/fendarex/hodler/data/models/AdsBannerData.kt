/*
 * Immutable record of one banner campaign: its id, texts, logo URL, link and enabled flag.
 */
package io.fendarex.hodler.data.models

data class AdsBannerData(
    val campaignId: String,
    val title: String,
    val text: String,
    val logoUrl: String,
    val link: String,
    val enabled: Boolean
)
