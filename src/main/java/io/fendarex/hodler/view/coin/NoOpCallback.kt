/*
 * A shared callback that does nothing, for callers needing a () -> Unit.
 */
package io.fendarex.hodler.view.coin

object NoOpCallback : () -> Unit {
	override fun invoke() = Unit
}
