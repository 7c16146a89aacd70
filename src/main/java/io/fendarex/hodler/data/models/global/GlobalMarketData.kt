/*
 * Holds nullable USD totals for overall market capitalisation and 24-hour trading volume.
 */
package io.fendarex.hodler.data.models.global

data class GlobalMarketData(var totalMarketCapUsd: Double? = null,
                            var total24hVolumeUsd: Double? = null)
