/*
 * Hosts a three-tab pager of ICO lists under a toolbar that fades as the app bar scrolls and can
 * swap to a search bar. Text typed into etSearch is watched from onStart until onStop. It is
 * trimmed, sent to the presenter's querySubject and passed through IcoPagerAdapter.setQuery to the
 * list pages, with blank text becoming empty or null. Reselecting a tab calls onDataReady, which
 * calls onRetry on the current page and expands the app bar.
 */
package io.fendarex.hodler.view.ico

import android.content.Context
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.design.widget.TabLayout
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import com.jakewharton.rxbinding2.view.focusChanges
import com.jakewharton.rxbinding2.widget.textChanges
import io.fendarex.hodler.R
import io.fendarex.hodler.extensions.hideKeyboard
import io.fendarex.hodler.extensions.isVisible
import io.fendarex.hodler.extensions.setVisible
import io.fendarex.hodler.utils.Optional
import io.fendarex.hodler.utils.ToastHelper
import io.fendarex.hodler.utils.analytics.Analytics
import io.fendarex.hodler.view.main.MainMvpFragment
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_main.bottomBar
import kotlinx.android.synthetic.main.fragment_ico.*

/**
 * This is the body for different ICO Lists
 */
class IcoFragment : MainMvpFragment<IIcoView, IcoPresenter>(), IIcoView {
	override fun getLayoutId(): Int = R.layout.fragment_ico

	private lateinit var pagerAdapter: IcoPagerAdapter
	// Holds the subscriptions made in onStart; onStop clears rather than disposes it, so the same
	// container can be filled again on the next onStart.
	private val disposables = CompositeDisposable()

	override fun createPresenter(): IcoPresenter = IcoPresenter()

	override fun view(): IcoFragment = this

	override fun inject() {
		component.inject(this)
	}

	override fun initViews() {
		ivMenuSearchIco.setOnClickListener { openSearch() }
		ivCloseSearch.setOnClickListener { closeSearch() }
		ivClearSearch.setOnClickListener { clearSearchText() }
		setupPager()
	}

	private fun setupPager() {
		pagerAdapter = IcoPagerAdapter(context!!, childFragmentManager)
		viewPagerIco.adapter = pagerAdapter
		// A limit of two keeps every one of the three pages attached, whichever tab is shown.
		viewPagerIco.offscreenPageLimit = 2
		tabLayoutIco.setupWithViewPager(viewPagerIco)
		// Opens on the middle tab without a page animation.
		viewPagerIco.setCurrentItem(1, false)
		tabLayoutIco.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
			override fun onTabSelected(tab: TabLayout.Tab) {}
			override fun onTabUnselected(tab: TabLayout.Tab) {}
			override fun onTabReselected(tab: TabLayout.Tab) = onDataReady()
		})

		// alpha the toolbar with the amount scrolled
		layoutToolbarIco.alpha = 1F
		appBarLayoutIco.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
			val Y_MAX = -60F
			// Fully opaque at rest, transparent beyond 60 px of scroll, and linear between: an
			// offset of -30 gives (-30 + 60) * (1 / 60) = 0.5.
			val alpha = if (verticalOffset == 0) {
				1F
			} else if (verticalOffset < Y_MAX) {
				0F
			} else {
				(verticalOffset - Y_MAX).times(-1F / Y_MAX)
			}
			layoutToolbarIco?.alpha = alpha
			layoutToolbarSearch?.alpha = alpha
		})
	}

	override fun handleBackPress(): Boolean {
		// An open search is closed first; only a later back press leaves the screen.
		if (layoutToolbarSearch.isVisible) {
			closeSearch()
			return true
		}
		if (isAdded) {
			// While attached, back switches the bottom bar to its first tab instead of leaving, so
			// the super call is reached only when the fragment is not added.
			mainActivity.bottomBar.selectTab(0)
			return true
		}
		return super.handleBackPress()
	}

	// search action
	private fun openSearch() {
		Analytics.ICO.trackSearchIcoUsage()
		// The parameter means "ICO toolbar visible", so false shows the search bar.
		setToolbarSearchMode(false)
		viewHeaderShadow.visibility = View.VISIBLE
		etSearch.requestFocus()
	}

	private fun closeSearch() {
		setToolbarSearchMode(true)
		// Clearing the text fires textChanges, which resets the query on the presenter and the
		// pages while subscribed.
		clearSearchText()
		etSearch.clearFocus()
	}

	private fun clearSearchText() {
		etSearch.setText(null)
		recyclerViewIco.scrollToPosition(0)
	}

	private fun applySearchQuery(query: String?) {
		pagerAdapter.setQuery(query)
		appBarLayoutIco.setExpanded(true)
	}

	private fun setClearIconVisible(visible: Boolean) {
		// Returning early keeps every keystroke from restarting the animation.
		if (ivClearSearch.isVisible == visible)
			return

		val animator: ViewPropertyAnimator
		if (visible) {
			// preparation
			ivClearSearch.rotation = 90F
			ivClearSearch.scaleX = 0F
			ivClearSearch.scaleY = 0F
			ivClearSearch.setVisible(true)

			// animate
			animator = ivClearSearch.animate()
				.setDuration(150)
				.scaleX(1F).scaleY(1F).rotation(0F)
				.setInterpolator(AccelerateInterpolator())
		} else {
			// The icon stays visible while it shrinks and turns away; the end action then hides it
			// and restores rotation and scale, so the next show starts from known values.
			ivClearSearch.setVisible(true)
			animator = ivClearSearch.animate()
				.setDuration(150)
				.scaleX(0F).scaleY(0F).rotation(90F)
				.setInterpolator(AccelerateInterpolator())
				.withEndAction {
					// restore
					if (ivClearSearch != null) {
						ivClearSearch.setVisible(false)
						ivClearSearch.rotation = 0F
						ivClearSearch.scaleX = 1F
						ivClearSearch.scaleY = 1F
					}
				}
		}

		animator.start()
	}

	private fun setToolbarSearchMode(visible: Boolean) {
		layoutToolbarIco.setVisible(visible)
		layoutToolbarSearch.setVisible(!visible)

		// toolbat flags
		val tbParams = layoutToolbar.layoutParams
		if (tbParams is AppBarLayout.LayoutParams) {
			val toolbarParams = appBarLayoutIco.layoutParams as? CoordinatorLayout.LayoutParams
			if (toolbarParams != null) {
				// Search mode uses ENTER_ALWAYS so the bar scrolls back in on any downward scroll;
				// normal mode uses ENTER_ALWAYS_COLLAPSED.
				val enterFlag = if (visible) AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED else AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
				tbParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP or enterFlag
				// The app bar's unchanged params are reassigned and layout is requested so the new
				// toolbar flags take effect.
				appBarLayoutIco.layoutParams = toolbarParams
				appBarLayoutIco.requestLayout()
			}
		}
	}

	override fun onDataReady() {
		// getFragmentAt goes through instantiateItem, which also re-sends the current query; a
		// page that is not a listener is skipped.
		val fragment = pagerAdapter.getFragmentAt(viewPagerIco, viewPagerIco.currentItem) as? IIcoFragmentListener
		fragment?.onRetry()
		appBarLayoutIco.setExpanded(true, true)
	}

	override fun onStart() {
		super.onStart()
		disposables.add(etSearch.focusChanges().subscribe { hasFocus ->
			if (hasFocus) {
				// On gaining focus the keyboard is shown after 200 ms; losing focus hides it.
				etSearch.postDelayed({
					val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
					imm?.showSoftInput(etSearch, 0)
				}, 200)
			} else {
				appBarLayoutIco.hideKeyboard(context!!)
			}
		})
		disposables.add(etSearch.textChanges().map { it.toString() }.subscribe { query ->
			setClearIconVisible(!query.isBlank())
			// A blank query becomes empty or null, anything else is trimmed, so "  btc " becomes
			// "btc".
			presenter.querySubject.onNext(if (query.isBlank()) Optional.empty() else Optional.ofNullable(query.trim()))
			applySearchQuery(if (query.isBlank()) null else query.trim())
		})
	}

	override fun onStop() {
		disposables.clear()
		super.onStop()
	}

	override fun showEmptyState() {
		ToastHelper.makeToastFromResource(context!!, R.string.toast_error_ico_empty, Toast.LENGTH_SHORT).show()
	}

	override fun setLoading(loading: Boolean) {
		layoutIcoLoading.visibility = if (loading) View.VISIBLE else View.INVISIBLE
	}

	override fun onResume() {
		super.onResume()
		Analytics.General.setCurrentScreen(activity!!, javaClass.simpleName)
	}

	companion object {
		fun newInstance(): IcoFragment {
			return IcoFragment()
		}
	}
}
