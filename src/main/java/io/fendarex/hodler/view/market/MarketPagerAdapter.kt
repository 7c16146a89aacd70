/*
 * Supplies three market pages, with global fixed at index 0 and portfolio and coins at 1 and 2 in
 * an order set by portfolioFirst. The position properties mirror that order, so callers can find a
 * page without knowing the layout.
 */
package io.fendarex.hodler.view.market

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager

import io.fendarex.hodler.view.base.BaseFragment
import io.fendarex.hodler.view.market.coins.CoinsFragment
import io.fendarex.hodler.view.market.global.GlobalFragment
import io.fendarex.hodler.view.market.portfolio.PortfolioFragment

class MarketPagerAdapter(fm: FragmentManager, private val portfolioFirst: Boolean) : FragmentPagerAdapter(fm) {

    companion object

    val GLOBAL_POSITION: Int
        get() = 0
    override fun getItem(position: Int): Fragment {
        return when(position) {
            // Only the page at index 1 gets true. For portfolioFirst false the pages are
            // Global(false), Coins(true), Portfolio(false).
            0 -> GlobalFragment.newInstance(portfolioFirst)
            1 -> if (portfolioFirst)
                     PortfolioFragment.newInstance(true)
                 else
                     CoinsFragment.newInstance(true)
            else ->
                if (portfolioFirst)
                    CoinsFragment.newInstance(false)
                 else
                    PortfolioFragment.newInstance(false)

        }
    }
    /**
     * Must stay consistent with getItem, or lookups and analytics names would point at the wrong
     * page.
     */
    val PORTFOLIO_POSITION: Int
        get() {
            return if (portfolioFirst) {
                1
            } else {
                2
            }
        }
    val COINS_POSITION: Int
        get() {
            return if (portfolioFirst) {
                2
            } else {
                1
            }
        }

    val CENTER_POSITION: Int
        get() = 1

    override fun getCount() = 3

    fun fragmentAt(viewPager: ViewPager, position: Int): BaseFragment {
        // instantiateItem returns the fragment the manager already holds for this position, or
        // creates one through getItem. The cast fails if a page is not a BaseFragment.
        return instantiateItem(viewPager, position) as BaseFragment
    }

}
