/*
 * Shows a news list, a bottom sheet for choosing news sources, a campaign banner and, when enabled
 * in preferences, an AdMob banner. The presenter pushes data in through the INewsView methods,
 * which feed NewsAdapter and NewsSourceAdapter, and user taps travel back through the adapter
 * listener callbacks to the presenter. Source toggles stay inside sourceAdapter while the sheet is
 * open and reach the presenter only once the sheet is hidden and the selection differs from the
 * stored one. initViews must run before any method that touches the lateinit adapters or
 * bottomSheetBehavior, and the optional AdView follows the fragment's pause, resume and destroy
 * callbacks.
 */
package io.fendarex.hodler.view.news

import android.support.design.widget.BottomSheetBehavior
import android.support.design.widget.CoordinatorLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

import io.fendarex.hodler.R
import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.data.models.AdsBannerData
import io.fendarex.hodler.data.models.news.NewsItem
import io.fendarex.hodler.data.models.news.NewsSource
import io.fendarex.hodler.extensions.isVisible
import io.fendarex.hodler.extensions.setVisible
import io.fendarex.hodler.utils.ColorUtils
import io.fendarex.hodler.utils.NotificationManager
import io.fendarex.hodler.utils.ScreenUtils
import io.fendarex.hodler.utils.WebUtils
import io.fendarex.hodler.utils.analytics.Analytics
import io.fendarex.hodler.utils.recyclerview.MarginItemDecorator
import io.fendarex.hodler.view.main.MainMvpFragment
import io.fendarex.hodler.views.AdsBannerView
import io.reactivex.disposables.CompositeDisposable
import io.realm.RealmResults
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_news.*

class NewsFragment : MainMvpFragment<INewsView, NewsPresenter>(), INewsView, NewsAdapter.INewsListener, NewsSourceAdapter.INewsSourceListener, AdsBannerView.Listener {

    private lateinit var newsAdapter: NewsAdapter
    private lateinit var sourceAdapter: NewsSourceAdapter
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<View>
    // Stays null unless initViews finds the AdMob preference enabled, so the safe calls in the
    // lifecycle methods do nothing in that case.
    private var adView: AdView? = null
    private val disposables = CompositeDisposable()
    // Built lazily on a long press and set back to null after it is dismissed, so the next long
    // press inflates a fresh popup.
    private var tipPopup: PopupWindow? = null
    // Set once the user closes the banner. Nothing in this class resets it, so later showBannerAd
    // calls on this instance are ignored.
    private var adsBannerHidden = false

    @Inject
    lateinit var myPreferences: MyPreferences

    companion object {
        fun newInstance() = NewsFragment()
    }

    override fun createPresenter() = NewsPresenter()

    override fun showNewsList() {
        layoutSkeleton.setVisible(false)
        recyclerViewNews.setVisible(true)
    }

    override fun view() = this

    // A view is tracked only when the banner goes from hidden to visible, so rebinding new data to
    // a banner already on screen is not counted twice. Null or disabled data hides the banner.
    override fun showBannerAd(data: AdsBannerData?) {
        if (adsBannerHidden) {
            return
        }
        if (data != null && data.enabled) {
            if (!adsBannerView.isVisible) {
                adsBannerView.setVisible(true)
                Analytics.AdsBanner.trackAdsBannerView("News", data.campaignId)
            }
            adsBannerView.bind(data)
        } else {
            adsBannerView.setVisible(false)
        }
    }

    override fun getLayoutId() = 2131427383

    override fun inject() {
        component.inject(this)
    }

    override fun initViews() {
        adsBannerView.listener = this
        initRecyclerViewNews()
        initRecyclerViewNewsSources()
        initBottomSheet()

        // Ads
        val admobAdsBannerNews = myPreferences.getAdmobAdsBannerNews()
        // A missing or disabled config skips the AdView entirely.
        if (admobAdsBannerNews != null && admobAdsBannerNews.enabled) {
            initAdView()
        }
    }

    // Builds the AdView in code and anchors it at the bottom centre of layoutNews through
    // CoordinatorLayout params before loading a plain ad request.
    private fun initAdView() {
        val view = AdView(context!!)
        view.setBackgroundColor(ColorUtils.getThemeColor(view.context, 2130968630))
        view.layoutParams = CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
            gravity = Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL
        }
        view.adSize = AdSize.BANNER
        view.adUnitId = getString(2131755081)
        adView = view
        layoutNews.addView(adView)

        val adRequest = AdRequest.Builder().build()
        adView!!.loadAd(adRequest)
    }

    private fun initRecyclerViewNews() {
        recyclerViewNews.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // Returning true lets change animations rebind the same holder in place instead of
        // cross-fading between an old and a new holder.
        recyclerViewNews.itemAnimator = object : DefaultItemAnimator() {
            override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder) = true
        }
        recyclerViewNews.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // An offset of 0 means the list is at its top, so the shadow shows only after
                // scrolling. INVISIBLE keeps the shadow's layout space.
                viewHeaderShadow.visibility = if (recyclerView.computeVerticalScrollOffset() > 0) View.VISIBLE else View.INVISIBLE
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        newsAdapter = NewsAdapter(context!!, this)
        recyclerViewNews.adapter = newsAdapter
    }

    private fun initRecyclerViewNewsSources() {
        recyclerViewSources.layoutManager = GridLayoutManager(context, 2)
        recyclerViewSources.itemAnimator = object : DefaultItemAnimator() {
            override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder) = true
        }
        val verticalMargin = ScreenUtils.dpToPx(context!!, 6).toInt()
        val rightMargin = ScreenUtils.dpToPx(context!!, 16).toInt()
        recyclerViewSources.addItemDecoration(MarginItemDecorator(verticalMargin, verticalMargin, 0, rightMargin))
        recyclerViewSources.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                viewNewsSourcesShadow.visibility = if (recyclerView.computeVerticalScrollOffset() > 0) View.VISIBLE else View.INVISIBLE
                super.onScrolled(recyclerView, dx, dy)
            }
        })
        sourceAdapter = NewsSourceAdapter(this, this)
        recyclerViewSources.adapter = sourceAdapter
    }

    override fun onDataReady() {
        recyclerViewNews.smoothScrollToPosition(0)
    }

    // Called on the fragment through the adapter listener. The safe call covers the case where the
    // view is already gone.
    override fun onFirstItemChanged() {
        // Jump back to the top when the list is at (or next to) its first item
        val layoutManager = recyclerViewNews?.layoutManager
        // NO_POSITION (-1) on an empty list also passes this check. Positions 0 and 1 snap to the
        // top, while a user reading further down, say at position 5, keeps their place.
        if (layoutManager is LinearLayoutManager && layoutManager.findFirstVisibleItemPosition() <= 1) {
            layoutManager.scrollToPositionWithOffset(0, 0)
        }
    }

    private fun initBottomSheet() {
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheetNewsSources)
        // The sheet starts hidden, and handleBackPress relies on that as its default state.
        bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
        ivCloseNewsSources.setOnClickListener { bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN }
        ivMenuFilterSources.setOnClickListener {
            val runnable = Runnable {
                Analytics.News.trackShowNewsSources()
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
            // Tracking and expansion run 100 ms after the tap, posted to the icon's message queue.
            ivMenuFilterSources?.postDelayed(runnable, 100)
        }
        ivMenuFilterSources.setOnLongClickListener {
            showTipPopup()
            true
        }
        bottomSheetBehavior.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
            // Fires for every state change, but only HIDDEN commits the filter. The close icon,
            // back press and any other path that hides the sheet therefore all apply the
            // selection.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Apply the source filter once the sheet is closed and the selection changed
                if (newState == BottomSheetBehavior.STATE_HIDDEN && myPreferences.getSelectedNewsSourceIds() != sourceAdapter.selectedSourceIds) {
                    presenter.setSelectedSourceIds(sourceAdapter.selectedSourceIds)
                }
            }
        })
    }

    // Checked in order: first an open sheet is closed, which also commits the source filter
    // through the callback; then an attached fragment switches the bottom bar to tab 0. The
    // superclass only handles back when the fragment is not added.
    override fun handleBackPress(): Boolean {
        if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_HIDDEN) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_HIDDEN
            return true
        }
        if (isAdded) {
            mainActivity.bottomBar.selectTab(0)
            return true
        }
        return super.handleBackPress()
    }

    // A second long press within the 1500 ms window reuses the popup already showing. Whichever
    // posted runnable runs first dismisses it and clears the field.
    private fun showTipPopup() {
        if (tipPopup == null) {
            tipPopup = PopupWindow(context!!)
            tipPopup?.setContentView(LayoutInflater.from(context!!).inflate(2131427437, layoutNews, false))
            tipPopup?.setBackgroundDrawable(ContextCompat.getDrawable(context!!, 2131099860))
            val tvTipText = tipPopup?.contentView?.findViewById<TextView>(R.id.tvTipText)
            tvTipText?.setText(2131755181)
        }
        tipPopup?.showAsDropDown(ivMenuFilterSources)
        val runnable = Runnable {
            tipPopup?.dismiss()
            tipPopup = null
        }
        tipPopup?.contentView?.postDelayed(runnable, 1500)
    }

    override fun onResume() {
        super.onResume()
        Analytics.General.setCurrentScreen(activity!!, javaClass.simpleName)
        adView?.resume()
    }

    override fun onStart() {
        super.onStart()

        // Every start clears all notifications, not only news ones.
        NotificationManager.cancelAllNotifications(context!!)

        // Track showing ads banner
        if (adsBannerView.isVisible) {
            // Counted again on each start, because showBannerAd counts only hidden-to-visible
            // changes and would miss a banner that stayed visible across a stop.
            Analytics.AdsBanner.trackAdsBannerView("News", adsBannerView.adsBannerData?.campaignId)
        }
    }

    override fun onBannerClicked(campaignId: String, url: String) {
        Analytics.AdsBanner.trackAdsBannerClick("News", campaignId)
        WebUtils.openCustomTab(context!!, url)
    }

    // Comes from an ad placed inside the news list, and is tracked under "News Item" to keep it
    // apart from the top banner's "News".
    override fun onAdsClick(campaignId: String, url: String) {
        Analytics.AdsBanner.trackAdsBannerClick("News Item", campaignId)
        WebUtils.openCustomTab(context!!, url)
    }

    override fun onBannerClosed(campaignId: String) {
        // The visibility check stops repeated close events from setting the flag or tracking the
        // close more than once.
        if (adsBannerView.isVisible) {
            adsBannerHidden = true
            adsBannerView.setVisible(false)
            Analytics.AdsBanner.trackAdsBannerClose("News", campaignId)
        }
    }

    override fun showInterstitialAd(data: AdsBannerData?) {
        // Interstitial data is not shown in its own view; it is handed to the news adapter to
        // place among the items.
        newsAdapter.setAdsBanner(data)
    }

    override fun showNews(news: RealmResults<NewsItem>) {
        newsAdapter.setNews(news)
    }

    override fun showSources(allSources: List<NewsSource>, selectedSourceIds: Set<String>) {
        // toMutableSet gives the adapter its own copy, so toggles in the sheet do not change the
        // presenter's set. The onStateChanged comparison depends on this.
        sourceAdapter.setSources(allSources, selectedSourceIds.toMutableSet())
    }

    override fun showReadNews(readNews: Set<String>) {
        newsAdapter.setReadIds(readNews)
    }

    override fun setLoadingVisible(visible: Boolean) {
        layoutNewsLoading.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    override fun openNews(url: String) {
        WebUtils.openCustomTab(context!!, url)
    }

    override fun showNewsError() {
        Toast.makeText(activity, 2131755248, Toast.LENGTH_LONG).show()
    }

    override fun showSkeleton() {
        recyclerViewNews.setVisible(false)
        layoutSkeleton.setVisible(true)
    }

    override fun onNewsClick(id: String, url: String, sourceId: String?) {
        // Clicks are pushed into the presenter's subject as a Triple; sourceId may be null.
        presenter.getNewsClickSubject().onNext(Triple(id, url, sourceId))
    }

    override fun onStop() {
        // Dismissing here keeps the tip from outliving the visible UI. Clearing the field makes
        // the next long press rebuild it.
        disposables.clear()
        tipPopup?.dismiss()
        tipPopup = null
        super.onStop()
    }

    override fun onDestroyView() {
        // The AdView is released before the superclass tears down the view hierarchy it was added
        // to.
        adView?.destroy()
        super.onDestroyView()
    }

    override fun onPause() {
        // Ad activity is paused before the superclass pause, mirroring the resume in onResume.
        adView?.pause()
        super.onPause()
    }
}
