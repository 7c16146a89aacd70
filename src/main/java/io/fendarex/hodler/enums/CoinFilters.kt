package io.fendarex.hodler.enums

/**
 * The filters in menu order, All first, as CoinFilterKt holds them.
 */
fun allCoinFilters(): Array<CoinFilter> = CoinFilterKt.getFilters()

fun defaultCoinFilter(): CoinFilter = CoinFilterKt.getAllFilter()
