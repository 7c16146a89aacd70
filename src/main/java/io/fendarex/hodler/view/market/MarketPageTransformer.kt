/*
 * Routes each pager page's scroll offset to one of three callbacks, chosen by the page's root view
 * id. Pages with any other id are ignored.
 */
package io.fendarex.hodler.view.market

import android.support.v4.view.ViewPager
import android.view.View

import io.fendarex.hodler.R

class MarketPageTransformer(
        private val onGlobalTransform: (Float) -> Unit,
        private val onCoinsTransform: (Float) -> Unit,
        private val onPortfolioTransform: (Float) -> Unit) : ViewPager.PageTransformer {

    /**
     * ViewPager passes position as the offset from the current page: 0 when centered, -1 one page
     * left, 1 one page right.
     */
    override fun transformPage(page: View, position: Float) {
        when(page.id) {
            R.id.coinList -> onCoinsTransform(position)
            R.id.globalContainer -> onGlobalTransform(position)
            R.id.portfolioFragment -> onPortfolioTransform(position)
        }
    }

}
