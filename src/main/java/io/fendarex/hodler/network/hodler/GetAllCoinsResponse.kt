/*
 * Holds a list of CmcCoin records with its lastUpdated time.
 */
package io.fendarex.hodler.network.hodler

import io.fendarex.hodler.data.models.CmcCoin
import io.realm.RealmList

data class GetAllCoinsResponse(
        var coins: RealmList<CmcCoin>,
        var lastUpdated: Long,
)
