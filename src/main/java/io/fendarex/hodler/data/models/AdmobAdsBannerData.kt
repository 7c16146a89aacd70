/*
 * Holds only an enabled flag for the Admob banner setting.
 */
package io.fendarex.hodler.data.models

data class AdmobAdsBannerData(
    val enabled: Boolean
)
