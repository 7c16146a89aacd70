/*
 * Hosts a three-page pager of global, coins and portfolio screens and opens it on the center page,
 * whose content depends on a stored preference. The pager adapter decides which fragment sits at
 * each index. This fragment asks the adapter for pages in order to forward scroll offsets, resets
 * and back presses, and it reports the visible page's class name as the current analytics screen.
 * While resumed, it subscribes to the coins-last-updated preference and shows the elapsed time.
 * initViews has to run first, because it creates the pagerAdapter that every other method uses.
 */
package io.fendarex.hodler.view.market

import android.support.v4.view.ViewPager

import io.fendarex.hodler.R
import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.extensions.plusAssign
import io.fendarex.hodler.utils.analytics.Analytics
import io.fendarex.hodler.view.main.MainFragment
import io.fendarex.hodler.view.market.coins.CoinsFragment
import io.fendarex.hodler.view.market.global.GlobalFragment
import io.fendarex.hodler.view.market.portfolio.PortfolioFragment
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_market.*

import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import org.joda.time.Minutes
import org.joda.time.Seconds

class MarketFragment : MainFragment(), IMarketFragmentListener {

    companion object {
        fun newInstance() = MarketFragment()
    }

    @Inject
    lateinit var myPreferences: MyPreferences

    private lateinit var pagerAdapter: MarketPagerAdapter

    private val disposables =  CompositeDisposable()
    /**
     * Overwritten from preferences in initViews and passed to the adapter, so scrollToDefaultPage
     * returns to the same page the adapter put in the center.
     */
    private var startOnPortfolio: Boolean = true

    override fun getLayoutId() = R.layout.fragment_market
    override fun inject() = component.inject(this)

    override fun initViews() {
        startOnPortfolio = myPreferences.isPortfolioInCenter()

        pagerAdapter = MarketPagerAdapter(childFragmentManager, startOnPortfolio)
        with(viewPagerMarket) {
            // Each lambda looks up the fragment at its fixed index and forwards the offset only if
            // the safe cast to IMarketInterface succeeds; otherwise the offset is dropped.
            setPageTransformer(false, MarketPageTransformer(
                    onGlobalTransform = { r -> (pagerAdapter.fragmentAt(viewPagerMarket, pagerAdapter.GLOBAL_POSITION) as? IMarketInterface)?.onScroll(r) },
                    onCoinsTransform = { r -> (pagerAdapter.fragmentAt(viewPagerMarket, pagerAdapter.COINS_POSITION) as? IMarketInterface)?.onScroll(r) },
                    onPortfolioTransform = { r -> (pagerAdapter.fragmentAt(viewPagerMarket, pagerAdapter.PORTFOLIO_POSITION) as? IMarketInterface)?.onScroll(r) }))
            adapter = pagerAdapter
            setCurrentItem(pagerAdapter.CENTER_POSITION, false)
            // With three pages, a limit of 2 keeps every page retained whichever one is current.
            offscreenPageLimit = 2
            // The listener is attached after setCurrentItem, so the initial page has to be
            // reported here explicitly.
            Analytics.General.setCurrentScreen(activity!!, getSelectedFragmentName())
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    Analytics.General.setCurrentScreen(activity!!, getSelectedFragmentName())
                }
            })
        }
    }

    override fun handleBackPress(): Boolean {
        // The visible child handles the press first. If it doesn't consume it, any side page
        // scrolls back to center and the press is consumed, while on center it returns false so
        // the caller can handle it.
        return pagerAdapter.fragmentAt(viewPagerMarket, viewPagerMarket.currentItem).handleBackPress() || run {
            if (viewPagerMarket.currentItem != pagerAdapter.CENTER_POSITION) {
                scrollToDefaultPage()
                true
            } else false
        }
    }

    /**
     * Only the current page is reset, and only when it implements IMarketInterface.
     */
    override fun onDataReady() {
        (pagerAdapter.fragmentAt(viewPagerMarket, viewPagerMarket.currentItem) as? IMarketInterface)?.reset()
    }

    override fun onResume() {
        super.onResume()
        disposables += myPreferences.observeCoinsLastUpdated()
                .subscribe { optional ->
                    val text =
                        optional.getValueOrNull()?.let { d ->
                            val nowDate = DateTime.now(DateTimeZone.UTC)
                            val publishedDate = DateTime(d, DateTimeZone.UTC)
                            // Minutes are the whole elapsed minutes and seconds are the remainder,
                            // so 125 seconds elapsed shows "2 min, 5 sec". An empty optional shows
                            // "never".
                            val minutes: Int = Minutes.minutesBetween(publishedDate, nowDate).minutes
                            val seconds: Int = Seconds.secondsBetween(publishedDate, nowDate).seconds % 60
                            "$minutes min, $seconds sec"
                        } ?: "never"

                    tvCoinsLastUpdated.setText("Coins last updated: $text ago")
                }
    }

    override fun onPause() {
        // clear() drops the subscription made in onResume but leaves the container usable, so the
        // next onResume can add to it again.
        disposables.clear()
        super.onPause()
    }

    /**
     * CENTER_POSITION is 1, and the adapter puts the preferred page at 1, so either branch lands
     * on the center index.
     */
    private fun scrollToDefaultPage() {
        if (startOnPortfolio) {
            onPortfolioTabSelected()
        } else {
            onCoinsTabSelected()
        }
    }

    override fun onCoinsTabSelected() {
        viewPagerMarket.setCurrentItem(pagerAdapter.COINS_POSITION, true)
    }

    override fun onGlobalTabSelected() {
        viewPagerMarket.setCurrentItem(pagerAdapter.GLOBAL_POSITION, true)
    }

    override fun onPortfolioTabSelected() {
        viewPagerMarket.setCurrentItem(pagerAdapter.PORTFOLIO_POSITION, true)
    }

    override fun onPageShown() {
        super.onPageShown()

        // Returning to this page reports whichever inner page is currently visible.
        Analytics.General.setCurrentScreen(activity!!, getSelectedFragmentName())
    }

    private fun getSelectedFragmentName(): String {
        // The index is mapped through the adapter's position properties, so the names follow the
        // portfolioFirst ordering.
        return when(viewPagerMarket.currentItem) {
            pagerAdapter.GLOBAL_POSITION -> GlobalFragment::class.java
            pagerAdapter.COINS_POSITION -> CoinsFragment::class.java
            pagerAdapter.PORTFOLIO_POSITION -> PortfolioFragment::class.java
            else -> {
                MarketFragment::class.java
            }
        }.simpleName
    }

}
