/*
 * Shows the market's coin list in a RecyclerView and turns user input (sort headers, filter popup,
 * search box, BTC price switch, favorites, row clicks) into emissions on the presenter's subjects
 * or into preference writes. The presenter answers through the ICoinsView callbacks, which feed
 * the adapter and switch between the list, skeleton and empty views. onStart and
 * setUserVisibleHint work as a pair: only when the fragment is both started and visible does it
 * call presenter.started() and subscribe the search input, once per start, and onStop clears those
 * subscriptions. Search mode swaps the main toolbar for the search toolbar and freezes the
 * collapsing app bar while it is open.
 */
package io.fendarex.hodler.view.market.coins

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.design.widget.CoordinatorLayout
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.PopupMenu
import android.support.v7.widget.RecyclerView
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.Toast
import com.jakewharton.rxbinding2.view.RxView
import com.jakewharton.rxbinding2.widget.RxTextView
import io.fendarex.hodler.R
import io.fendarex.hodler.data.CoinRepository
import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.data.models.CmcCoin
import io.fendarex.hodler.enums.CoinFilter
import io.fendarex.hodler.enums.CoinFilter.All
import io.fendarex.hodler.enums.CoinFilter.Favorites
import io.fendarex.hodler.enums.CoinFilter.Top100
import io.fendarex.hodler.enums.CoinFilter.Top20
import io.fendarex.hodler.enums.CoinFilter.Top200
import io.fendarex.hodler.enums.CoinSort
import io.fendarex.hodler.enums.CryptoCurrency
import io.fendarex.hodler.enums.Currency
import io.fendarex.hodler.enums.allCoinFilters
import io.fendarex.hodler.enums.defaultCoinFilter
import io.fendarex.hodler.extensions.dp
import io.fendarex.hodler.extensions.hideKeyboard
import io.fendarex.hodler.extensions.isVisible
import io.fendarex.hodler.extensions.setVisible
import io.fendarex.hodler.utils.Optional
import io.fendarex.hodler.utils.ToastHelper
import io.fendarex.hodler.utils.analytics.Analytics
import io.fendarex.hodler.view.base.mvp.MvpFragment
import io.fendarex.hodler.view.coin.CoinActivity
import io.fendarex.hodler.view.market.IMarketFragmentListener
import io.fendarex.hodler.view.market.IMarketInterface
import io.reactivex.disposables.CompositeDisposable
import io.realm.RealmResults
import javax.inject.Inject
import kotlinx.android.synthetic.main.main_fragment_coins.*

class CoinsFragment : MvpFragment<ICoinsView, CoinsPresenter>(), PopupMenu.OnMenuItemClickListener, IMarketInterface,
                CoinsAdapter.ICoinsListener, ICoinsView {
        companion object {
                /**
                 * The flag is stored under the same key that handleArguments reads, so the
                 * left/right menu layout chosen in initViews follows it.
                 */
                fun newInstance(isInCenter: Boolean): CoinsFragment {
                        val fragment = CoinsFragment()

                        val args = Bundle()
                        args.putBoolean("arg::is_in_center", isInCenter)
                        fragment.arguments = args

                        return fragment
                }
        }

        @Inject lateinit var coinRepository: CoinRepository
        @Inject lateinit var myPreferences: MyPreferences
        // Set from the parent fragment in onCreateView, so this fragment must be hosted as a child
        // of a fragment implementing IMarketFragmentListener, or the cast throws.
        private lateinit var marketFragmentListener: IMarketFragmentListener

        private lateinit var coinsAdapter: CoinsAdapter
        // Created lazily on the first title click and reused afterwards; onStop dismisses it if it
        // is open.
        private var popupMenu: PopupMenu? = null

        // Kept in step with the adapter and the header symbol by setPriceInBtc, and passed to
        // CoinActivity so the chart opens in the same unit.
        private var priceInBtc = false

        private var isInCenter = true
        private val disposables = CompositeDisposable()

        // started, userVisible and searchInitialized together gate the one-time presenter start
        // per onStart; dataLoaded becomes true on the first showCoins and stays true.
        private var started = false
        private var userVisible = false
        private var searchInitialized = false
        private var dataLoaded = false

        // The sort is only held here and in the presenter; it is not persisted, unlike the filter.
        private var sort: CoinSort = CoinSort.default
        private var filter: CoinFilter = defaultCoinFilter()

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                        savedInstanceState: Bundle?): View? {
                // Done before super.onCreateView so the listener is set before initViews wires the
                // menu buttons to it.
                this.marketFragmentListener = parentFragment as IMarketFragmentListener
                return super.onCreateView(inflater, container, savedInstanceState)
        }

        override fun getLayoutId(): Int {
                return R.layout.main_fragment_coins
        }

        override fun view(): CoinsFragment {
                return this
        }

        override fun createPresenter(): CoinsPresenter {
                // The presenter receives the sort and filter values held at the moment it is
                // created; later changes reach it only through its subjects.
                return CoinsPresenter(sort, filter)
        }

        override fun initViews() {
                initRecyclerView()
                initScrollListeners()

                // notify is false because the presenter already got this sort in its constructor;
                // the call only sets the header icon.
                applySort(sort, false)

                // Filter button
                tvTitle.setOnClickListener {
                        showFilterPopup(tvTitle)
                }

                // Prices switcher
                layoutHeaderPrice.setOnClickListener { setPriceInBtc(!priceInBtc) }
                setPriceInBtc(priceInBtc)

                // filter
                filter = myPreferences.getCoinFilter() ?: All
                applyFilter(filter, false)

                // main buttons
                if (isInCenter) {
                        ivMenuGlobal.setVisible(true)

                        ivMenuPortfolioLeft.setVisible(false)
                        ivMenuPortfolioRight.layoutParams.width = dp(40)
                        ivMenuPortfolioRight.visibility = View.VISIBLE
                }
                else  {
                        ivMenuGlobal.setVisible(false)

                        ivMenuPortfolioLeft.setVisible(true)
                        ivMenuPortfolioRight.layoutParams.width = 0
                        ivMenuPortfolioRight.visibility = View.INVISIBLE
                }

                ivMenuGlobal.setOnClickListener { marketFragmentListener.onGlobalTabSelected() }
                ivMenuPortfolioLeft.setOnClickListener { marketFragmentListener.onPortfolioTabSelected() }
                ivMenuPortfolioRight.setOnClickListener { marketFragmentListener.onPortfolioTabSelected() }

                // Search
                ivMenuSearch.setOnClickListener { enterSearchMode() }
                ivCloseSearch.setOnClickListener { exitSearchMode() }
                ivClearSearch.setOnClickListener { clearSearchText() }

                // Sort buttons
                layoutRank.setOnClickListener {
                        // Tapping the active column reverses it; tapping another column starts
                        // Rank with the flag true and the three change columns with false.
                        applySort(if (sort.sort == CoinSort.Sort.Rank) sort.reverse() else CoinSort(CoinSort.Sort.Rank, true))
                }

                layout1hChange.setOnClickListener {
                        applySort(if (sort.sort == CoinSort.Sort.Hour) sort.reverse() else CoinSort(CoinSort.Sort.Hour, false))
                }

                layout24hChange.setOnClickListener {
                        applySort(if (sort.sort == CoinSort.Sort.Day) sort.reverse() else CoinSort(CoinSort.Sort.Day, false))
                }

                layout7dChange.setOnClickListener {
                        applySort(if (sort.sort == CoinSort.Sort.Week) sort.reverse() else CoinSort(CoinSort.Sort.Week, false))
                }
        }

        override fun reset() {
                appBarLayout.setExpanded(true)
                recyclerViewCoins.scrollToPosition(0)
        }

        override fun setLoading(loading: Boolean) {
                layoutSkeleton.setVisible(loading)

                // Only a filtered, empty list hides the header while loading, so the skeleton is
                // not shown under the header of an empty favorites list.
                if (loading && coinsAdapter.isFiltered && coinsAdapter.isEmpty) {
                        layoutCoinsHeader.setVisible(false)
                }
        }

        override fun setRefreshing(refreshing: Boolean) {
                layoutHeaderLoading.visibility = if (refreshing) View.VISIBLE else View.INVISIBLE
        }

        override fun showEmptyState() {
                // Long toast from a string resource; context!! throws if the fragment is detached.
                ToastHelper.makeToastFromResource(context!!, 2131755168, Toast.LENGTH_LONG).show()
        }

        override fun handleBackPress(): Boolean {
                // layoutToolbarSearch may be null when the view is gone, so back then falls
                // through to the base handling.
                val searchMode = layoutToolbarSearch != null && layoutToolbarSearch.isVisible()
                if (searchMode) {
                        exitSearchMode()
                        return true
                }

                return super.handleBackPress()
        }

        override fun inject() {
                component.inject(this)
        }

        override fun handleArguments(arguments: Bundle?) {
                super.handleArguments(arguments)
                arguments?.let {
                        isInCenter = it.getBoolean("arg::is_in_center")
                }
        }

        override fun onScroll(offset: Float) {
                // Offsets beyond one page width are ignored. Example: offset 0.5 with a layout
                // width of 1080 gives translationX 0.5 * 1080 / 5 = 108.
                if (Math.abs(offset) > 1f) return

                val distance = layoutCoins.width

                if (isInCenter) {
                        layoutToolbarMain.translationX = offset * distance / 5
                }
                else {
                        // Off centre, the toolbar does not move for negative offsets and only
                        // follows the swipe in the positive direction.
                        if (offset <= 0) {
                                layoutToolbarMain.translationX = 0f
                        }
                        else {
                                layoutToolbarMain.translationX = offset * distance / 5
                        }
                }

                // Any page swipe drops search focus, which the focus subscription turns into
                // hiding the keyboard.
                etSearch.clearFocus()
        }

        override fun onStart() {
                super.onStart()

                started = true

                // If the fragment is already visible, starting it finishes the setup; if it is
                // hidden and has no data yet, the skeleton is shown in advance.
                if (userVisible && !searchInitialized) {
                        searchInitialized = true
                        presenter.started()
                        initSearchInput()
                }
                else if (!userVisible && !dataLoaded) {
                        setLoading(true)
                }
        }

        override fun onStop() {
                started = false
                // Reset here so the next onStart subscribes the search input again after
                // disposables.clear removes the current subscriptions.
                searchInitialized = false
                disposables.clear()
                popupMenu?.dismiss()

                super.onStop()
        }

        override fun setUserVisibleHint(isVisibleToUser: Boolean) {
                super.setUserVisibleHint(isVisibleToUser)

                // Repeated hints with the same value are ignored, so one change of visibility
                // triggers the start at most once.
                if (userVisible == isVisibleToUser) return
                userVisible = isVisibleToUser

                // Mirrors onStart: whichever of the two arrives second performs the start, and
                // searchInitialized stops a second start before onStop.
                if (started && isVisibleToUser && !searchInitialized) {
                        searchInitialized = true
                        presenter.started()
                        initSearchInput()
                }
                else if (started && !isVisibleToUser && !dataLoaded) {
                        setLoading(true)
                }
        }

        override fun showCoins(coins: RealmResults<CmcCoin>, favorites: Boolean) {
                dataLoaded = true
                // In favorites mode the search button is hidden and its listener removed.
                // INVISIBLE keeps its space in the toolbar.
                setSearchButtonVisible(!favorites)
                coinsAdapter.submitCoins(coins, favorites)
        }

        override fun showSelectedIds(ids: Set<Long>) {
                // A mutable copy is handed over, so the adapter's set is separate from the set the
                // presenter passed.
                coinsAdapter.favoriteIds = ids.toMutableSet()
        }

        override fun onEmptyStateChanged(empty: Boolean) {
                // The synthetic view is null once the view has been destroyed, so late callbacks
                // return here.
                if (layoutCoinsHeader == null) {
                        return
                }

                if (coinsAdapter.isFiltered) {
                        // With a filter, the header stays while data is empty only if the skeleton
                        // is still showing; an empty result shows the favorites empty view and
                        // expands and scrolls back to the top.
                        layoutCoinsHeader.setVisible(!empty || layoutSkeleton.isVisible())
                        recyclerViewCoins.setVisible(!empty)
                        layoutFavoritesEmpty.setVisible(empty)

                        if (empty) {
                                reset()
                        }
                }
                else {
                        layoutFavoritesEmpty.setVisible(false)
                        layoutCoinsHeader.setVisible(true)
                        recyclerViewCoins.setVisible(true)
                }
        }

        override fun onCoinClick(id: Long, coinName: String?) {
                // The click is forwarded to the presenter, which is expected to call back
                // showCoinSelected; coinName is not used here.
                presenter.coinClicks.onNext(id)
        }

        override fun onFavoriteChanged(id: Long, isFavorite: Boolean) {
                if (isFavorite) {
                        myPreferences.addFavorite(id)
                }
                else {
                        // Removal is skipped for ids that are not saved as favorites.
                        if (myPreferences.isFavorite(id)) {
                                myPreferences.removeFavorite(id)
                        }
                }
        }

        override fun showCoinSelected(coinId: Long) {
                Analytics.CoinScreen.trackViewCoin(coinId, "Top Coins")

                val intent = Intent(context, CoinActivity::class.java)
                intent.putExtra("arg::cmc_coin_id", coinId)
                intent.putExtra("arg::chart_btc", priceInBtc)
                // The coin id and the current BTC flag are the only extras the coin screen
                // receives from here.
                startActivityWithAnimation(intent)
        }

        private fun initRecyclerView() {
                recyclerViewCoins.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)

                // Returning true lets the change animation run on the same ViewHolder instead of
                // cross-fading between two holders when rows update.
                recyclerViewCoins.itemAnimator = object : DefaultItemAnimator() {
                        override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder): Boolean {
                                return true
                        }
                }

                // The adapter starts with the saved currency and the current BTC flag; later
                // toggles reach it through setPriceInBtc.
                coinsAdapter = CoinsAdapter(this, this, myPreferences.getCurrency(), priceInBtc)
                recyclerViewCoins.adapter = coinsAdapter
        }

        private fun initScrollListeners() {
                viewHeaderShadow.visibility = View.INVISIBLE
                layoutToolbarMain.alpha = 1f

                appBarLayout.addOnOffsetChangedListener { _, offset ->
                        layoutToolbarMain ?: return@addOnOffsetChangedListener

                        // the main toolbar fades out over the first 60px of collapsing
                        val fadeDistance = 60f
                        // Example: offset 0 gives alpha 1, offset -30 gives (−30 + 60) / 60 = 0.5,
                        // and offset -60 or below gives 0.
                        val alpha = if (offset == 0) 1f else if (offset >= -fadeDistance) (offset + fadeDistance) / fadeDistance else 0f
                        layoutToolbarMain.alpha = alpha

                        // The shadow is hidden only when search is closed and the app bar has
                        // collapsed by less than the main toolbar's height; otherwise it shows.
                        viewHeaderShadow.visibility = if (!layoutToolbarSearch.isVisible() && (Math.abs(offset) < layoutToolbarMain.height)) View.INVISIBLE else  View.VISIBLE
                }

                recyclerViewCoins.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                                // Only vertical movement clears focus, which in turn hides the
                                // keyboard through the focus subscription.
                                if (dy != 0) {
                                        if (etSearch.hasFocus()) {
                                                etSearch.clearFocus()
                                        }
                                }

                                super.onScrolled(recyclerView, dx, dy)
                        }
                })
        }

        private fun initSearchInput() {
                disposables.add(RxView.focusChanges(etSearch).subscribe { hasFocus ->
                        if (hasFocus) {
                                // The keyboard is requested 200 ms after focus is gained instead
                                // of at once, and a missing activity or service skips it.
                                etSearch.postDelayed({
                                                val imm = activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                                                imm?.showSoftInput(etSearch, 0)
                                        },
                                        200)
                                return@subscribe
                        }

                        // Losing focus hides the keyboard using the app bar as the view; context!!
                        // requires an attached fragment.
                        appBarLayout.hideKeyboard(context!!)
                })

                // RxTextView.textChanges emits the current text on subscribe, so each start sends
                // the present search state to the presenter right away.
                disposables.add(RxTextView.textChanges(etSearch)
                                .map { text -> text.toString() }
                                .subscribe { text ->
                                        val empty = text.isNullOrBlank()
                                        animateClearSearch(!empty)
                                        // Blank text sends an empty Optional, so a query of spaces
                                        // clears the search; other text is sent trimmed.
                                        presenter.searchSubject.onNext(if (empty) Optional.empty<String>() else Optional.ofNullable(text.trim()))
                                })
        }

        private fun getSortIcon(sort: CoinSort.Sort): ImageView {
                // Each sort kind maps to the arrow icon in its header column; the when has no
                // else, so a new Sort subtype must be added here.
                return when (sort) {
                        is CoinSort.Sort.Rank -> ivSortRank
                        is CoinSort.Sort.Hour -> ivSort1hChange
                        is CoinSort.Sort.Day -> ivSort24hChange
                        is CoinSort.Sort.Week -> ivSort7dChange
                }
        }

        private fun applySort(newSort: CoinSort, notify: Boolean = true) {
                // The old icon is read before sort is reassigned at the end; when the same column
                // is chosen again, old and new icon are the same view and it stays visible.
                val oldIcon = getSortIcon(sort.sort)
                val newIcon = getSortIcon(newSort.sort)

                oldIcon.setVisible(false)
                newIcon.setVisible(true)

                // Ascending sorts show the arrow at 0°, descending ones rotate it to 180°.
                newIcon.setRotation(if (newSort.ascending) 0f else 180f)
                recyclerViewCoins.scrollToPosition(0)

                if (notify) {
                        // Only user actions notify the presenter and analytics; the initial call
                        // from initViews passes false.
                        presenter.sortSubject.onNext(newSort)
                        Analytics.CoinList.trackCoinsSort("Top Coins", newSort)
                }

                sort = newSort
        }

        private fun applyFilter(newFilter: CoinFilter, notify: Boolean) {
                // The title shows the filter label followed by a down-pointing triangle that marks
                // the popup.
                tvTitle.text = "${newFilter.getLabel(context!!)} \u25BE"
                recyclerViewCoins.scrollToPosition(0)

                if (notify) {
                        presenter.filterSubject.onNext(newFilter)
                        Analytics.CoinList.trackFilterSort(newFilter)
                }

                filter = newFilter
                // The filter is saved on every call, including the one from initViews that writes
                // back the value it just read.
                myPreferences.setCoinFilter(filter)
        }

        private fun enterSearchMode() {
                Analytics.CoinList.trackSearchCoinUsage()

                setMainToolbarShown(false)
                viewHeaderShadow.visibility = View.VISIBLE
                // Requesting focus triggers the focus subscription, which then opens the keyboard
                // after its delay.
                etSearch.requestFocus()
        }

        private fun exitSearchMode() {
                setMainToolbarShown(true)
                // Clearing the text emits an empty query through the text subscription, so leaving
                // search also resets the presenter's search.
                clearSearchText()
                etSearch.clearFocus()
        }

        private fun clearSearchText() {
                etSearch.setText(null)
                recyclerViewCoins.scrollToPosition(0)
        }

        private fun createFilterMenu(anchor: View): PopupMenu {
                // The popup is themed through a ContextThemeWrapper and anchored to the view given
                // on first creation, which the cached menu keeps.
                val popup = PopupMenu(ContextThemeWrapper(context!!, 2131820726), anchor)
                popup.gravity = Gravity.BOTTOM
                popup.setOnMenuItemClickListener(this)

                // Items are added in allCoinFilters order, using each filter's view id as item id
                // so onMenuItemClick can map it back; Favorites gets a star after its label.
                for ((i, filterValue) in allCoinFilters().withIndex()) {
                        var filterTitle = filterValue.getLabel(context!!)
                        if (filterValue == Favorites) {
                                filterTitle = "$filterTitle \u2B50"
                        }
                        popup.menu.add(1, filterValue.getViewId(), i, filterTitle)
                }

                return popup
        }

        private fun showFilterPopup(anchor: View) {
                if (popupMenu == null) popupMenu = createFilterMenu(anchor)

                popupMenu?.show()
        }

        override fun onMenuItemClick(item: MenuItem): Boolean {
                val newFilter: CoinFilter

                when (item.itemId) {
                        // Unknown item ids return false so the click is left unhandled; choosing
                        // the current filter is accepted but changes nothing.
                        All.getViewId() -> newFilter = All
                        Top20.getViewId() -> newFilter = Top20
                        Top100.getViewId() -> newFilter = Top100
                        Top200.getViewId() -> newFilter = Top200
                        Favorites.getViewId() -> newFilter = Favorites
                        else -> return false
                }

                if (newFilter != filter) {
                        applyFilter(newFilter, true)
                }

                return true
        }

        private fun setPriceInBtc(priceInBtc: Boolean) {
                // The event is tracked on every call with true, including the call from initViews
                // when the flag is already set.
                if (priceInBtc) Analytics.CoinList.trackShowPricesBtc("Top Coins")
                this.priceInBtc = priceInBtc

                // The header symbol switches between the default crypto code's symbol and the
                // symbol of the saved currency.
                tvHeaderPriceSymbol.text = if (this.priceInBtc)
                        CryptoCurrency.getSymbol(CryptoCurrency.defaultCode)
                else
                        Currency.getSymbol(myPreferences.getCurrency())

                coinsAdapter.setPriceInBtc(this.priceInBtc)
        }

        private fun setSearchButtonVisible(visible: Boolean) {
                if (visible) {
                        ivMenuSearch.visibility = View.VISIBLE
                        // The click listener is set again each time the button shows, since hiding
                        // it removes the listener.
                        ivMenuSearch.setOnClickListener { enterSearchMode() }
                }
                else {
                        ivMenuSearch.visibility = View.INVISIBLE
                        ivMenuSearch.setOnClickListener(null)
                }
        }

        private fun animateClearSearch(show: Boolean) {
                val icon = ivClearSearch
                // Returning when the icon is already in the target state keeps repeated text
                // changes from restarting the animation.
                if (icon.isVisible() == show) return

                if (show) {
                        // The icon appears rotated 90° at zero scale and grows to full size while
                        // turning back to 0° over 150 ms.
                        icon.setRotation(90f)
                        icon.setScaleX(0f)
                        icon.setScaleY(0f)
                        icon.setVisible(true)

                        icon.animate()
                                        .setDuration(150)
                                        .scaleX(1f)
                                        .scaleY(1f)
                                        .rotation(0f)
                                        .setInterpolator(AccelerateInterpolator())
                                        .start()
                }
                else {
                        // The icon stays visible while it shrinks, and is hidden only in the end
                        // action.
                        icon.setVisible(true)

                        icon.animate()
                                        .setDuration(150)
                                        .scaleX(0f)
                                        .scaleY(0f)
                                        .rotation(90f)
                                        .setInterpolator(AccelerateInterpolator())
                                        .withEndAction {
                                                // The end action may run after the view is
                                                // destroyed, so the null check guards it; it
                                                // restores scale 1 and rotation 0 after hiding.
                                                ivClearSearch?.let {
                                                        it.setVisible(false)
                                                        it.setRotation(0f)
                                                        it.setScaleX(1f)
                                                        it.setScaleY(1f)
                                                }
                                        }
                                        .start()
                }
        }

        private fun setMainToolbarShown(shown: Boolean) {
                // The two toolbars are always swapped, even when the early returns below skip the
                // scroll changes.
                layoutToolbarMain.setVisible(shown)
                layoutToolbarSearch.setVisible(!shown)

                val layoutParams = layoutToolbar.layoutParams as? AppBarLayout.LayoutParams
                layoutParams ?: return

                val behaviorParams = appBarLayout.layoutParams as? CoordinatorLayout.LayoutParams
                behaviorParams ?: return

                // When shown, the toolbar scrolls away, comes back collapsed on any downward
                // scroll and snaps; in search mode the flags are cleared so it stays in place.
                layoutParams.setScrollFlags(if (shown)
                                AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or
                                                AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS_COLLAPSED or
                                                AppBarLayout.LayoutParams.SCROLL_FLAG_SNAP
                        else
                                0)

                // Removing the behavior in search mode stops the app bar from reacting to list
                // scrolls; a new Behavior is created each time the toolbar returns.
                behaviorParams.behavior = if (shown) AppBarLayout.Behavior() else null

                // Setting the params again and requesting layout makes the changed flags and
                // behavior take effect.
                appBarLayout.layoutParams = behaviorParams
                appBarLayout.requestLayout()
        }
}
