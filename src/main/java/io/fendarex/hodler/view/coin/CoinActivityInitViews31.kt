package io.fendarex.hodler.view.coin

object CoinActivityInitViews31 : () -> Unit {
	/**
	 * Does nothing when invoked.
	 */
	override fun invoke() = Unit
}
