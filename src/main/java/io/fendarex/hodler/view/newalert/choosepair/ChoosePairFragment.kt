/*
 * Shows a searchable coin list and hands the picked pair to `listener` once the presenter has
 * confirmed it. Search text goes from `etSearchPair` to `presenter.searchSubject`, and the
 * filtered results come back through `showCoins` into `pairAdapter`. A tapped row goes through
 * `onPairSelected` into `presenter.checkChartAvailable`. The outcome returns as
 * `showPairSelected`, which is passed on to `listener`, or as `showSearchError`, which shows a
 * toast. The focus and text subscriptions exist only between `onStart` and `onStop`, inside
 * `disposables`.
 */
package io.fendarex.hodler.view.newalert.choosepair

import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateInterpolator
import android.widget.Toast

import com.jakewharton.rxbinding2.view.focusChanges
import com.jakewharton.rxbinding2.widget.textChanges

import io.fendarex.hodler.R
import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.data.models.CmcCoin
import io.fendarex.hodler.extensions.hideKeyboard
import io.fendarex.hodler.extensions.isVisible
import io.fendarex.hodler.extensions.setVisible
import io.fendarex.hodler.extensions.showKeyboard
import io.fendarex.hodler.utils.Optional
import io.fendarex.hodler.utils.ToastHelper
import io.fendarex.hodler.view.base.mvp.MvpFragment
import io.reactivex.disposables.CompositeDisposable
import io.realm.RealmResults
import kotlinx.android.synthetic.main.dialog_choose_pair.*
import javax.inject.Inject

class ChoosePairFragment : MvpFragment<IChoosePairView, ChoosePairPresenter>(), IChoosePairView, PairAdapter.IPairListener {

    override fun getLayoutId() = R.layout.dialog_choose_pair

    @Inject
    lateinit var myPreferences: MyPreferences

    var listener: IChoosePairListener? = null

    private val disposables = CompositeDisposable()
    private lateinit var pairAdapter: PairAdapter

    override fun createPresenter() = ChoosePairPresenter()

    override fun view() = this

    override fun inject() {
        component.inject(this)
    }

    override fun initViews() {
        ivClearSearchPair.setOnClickListener { resetSearch() }
        initPairRecyclerView()
    }

    private fun initPairRecyclerView() {
        recyclerViewPairs.layoutManager = LinearLayoutManager(context!!, LinearLayoutManager.VERTICAL, false)
        // Returning true lets a changed row animate within its existing view holder rather than
        // through a second copy of the row.
        recyclerViewPairs.itemAnimator = object : DefaultItemAnimator() {
            override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder) = true
        }
        recyclerViewPairs.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Any vertical scroll drops focus from the search field, and the focus
                // subscription in `onStart` then hides the keyboard.
                if (dy != 0 && etSearchPair.hasFocus()) {
                    etSearchPair.clearFocus()
                }
                super.onScrolled(recyclerView, dx, dy)
            }
        })

        pairAdapter = PairAdapter(context!!, this)
        recyclerViewPairs.adapter = this.pairAdapter
    }

    override fun onStart() {
        super.onStart()

        // The keyboard appears 200 after focus is gained; inside the delayed callback,
        // `etSearchPair?.let` skips the call if the view is no longer there.
        disposables.add(etSearchPair.focusChanges().subscribe { hasFocus ->
            if (hasFocus) {
                etSearchPair.postDelayed({
                    etSearchPair?.let {
                        it.showKeyboard(context!!)
                    }
                }, 200)
            } else {
                etSearchPair?.let {
                    it.hideKeyboard(context!!)
                }
            }
        })

        // A blank query is sent as an empty Optional, which the presenter treats as no filter; any
        // other query is trimmed first, so "  eth " is sent as "eth".
        disposables.add(etSearchPair
            .textChanges()
            .map { it.toString() }
            .subscribe { searchQuery ->
                animateClearButton(!searchQuery.isNullOrBlank())
                presenter.searchSubject.onNext(
                    if (searchQuery.isNullOrBlank()) Optional.empty() else Optional.of(searchQuery.trim()))
            })
    }

    override fun onStop() {
        // `clear` disposes the subscriptions but leaves the container usable, so the next
        // `onStart` can add to it again.
        disposables.clear()
        super.onStop()
    }

    /**
     * The keyboard then opens through the focus subscription, which only runs between `onStart`
     * and `onStop`.
     */
    fun focusSearch() {
        etSearchPair.requestFocus()
    }

    fun clearSearchFocus() {
        etSearchPair.clearFocus()
        // Emptying the text reaches the presenter through `textChanges` as an empty query, which
        // brings back the unfiltered list.
        resetSearch()
    }

    private fun animateClearButton(show: Boolean) {
        // The early return stops each keystroke from restarting the animation while the button is
        // already in the wanted state.
        if (ivClearSearchPair.isVisible() == show) return

        val animation: ViewPropertyAnimator

        if (show) {
            ivClearSearchPair.rotation = 90f
            ivClearSearchPair.scaleX = 0f
            ivClearSearchPair.scaleY = 0f
            ivClearSearchPair.setVisible(true)
            animation = ivClearSearchPair.animate()
                .setDuration(150)
                .scaleX(1f)
                .scaleY(1f)
                .rotation(0f)
                .setInterpolator(AccelerateInterpolator())
        } else {
            // The button stays visible while it shrinks; the end action hides it and resets
            // rotation and scale to 0 and 1, so the next show starts from known values.
            ivClearSearchPair.setVisible(true)
            animation = ivClearSearchPair.animate()
                .setDuration(150)
                .scaleX(0f)
                .scaleY(0f)
                .rotation(90f)
                .setInterpolator(AccelerateInterpolator())
                .withEndAction {
                    ivClearSearchPair?.let {
                        ivClearSearchPair.setVisible(false)
                        ivClearSearchPair.rotation = 0f
                        ivClearSearchPair.scaleX = 1f
                        ivClearSearchPair.scaleY = 1f
                    }
                }
        }

        animation.start()
    }

    private fun resetSearch() {
        // Setting null text fires `textChanges`, which hides the clear button and sends an empty
        // query.
        etSearchPair.setText(null)

        recyclerViewPairs.scrollToPosition(0)
    }

    override fun showCoins(coins: RealmResults<CmcCoin>) {
        pairAdapter.setResults(coins)
    }

    override fun showPairSelected(coinId: Long, coinSymbol: String) {
        // With no listener set, a confirmed pick is dropped.
        listener?.onPairSelected(coinId, coinSymbol)
    }

    override fun showCoinsLoading(show: Boolean) {
        // `INVISIBLE` keeps the loader's layout space, while the list is hidden through
        // `setVisible`.
        layoutChoosePairLoading.visibility = if (show) View.VISIBLE else View.INVISIBLE
        layoutPairList.setVisible(!show)
    }

    interface IChoosePairListener {
        fun onPairSelected(coinId: Long, coinSymbol: String)
    }

    override fun onEmptyChanged(empty: Boolean) {
        // Returns when the view is gone, since this adapter callback can arrive after the layout
        // is released.
        recyclerViewPairs ?: return

        layoutPairsEmpty?.setVisible(empty)

        if (empty) {
            recyclerViewPairs?.smoothScrollToPosition(0)
        }
    }

    override fun onPairSelected(coinId: Long, coinSymbol: String) {
        // Clearing focus hides the keyboard before the check starts; the currency is read from
        // preferences at tap time.
        etSearchPair.clearFocus()
        presenter.checkChartAvailable.onNext(Triple(coinId, coinSymbol, myPreferences.getCurrency()))
    }

    override fun showSearchError(coinSymbol: String) {
        val msg = resources.getString(R.string.pair_unavailable_for_notifications, coinSymbol)
        ToastHelper.makeToast(context!!, msg, Toast.LENGTH_LONG).show()
    }

    override fun setRefreshing(refreshing: Boolean) {
        // Unlike `showCoinsLoading`, this only toggles the loader and leaves the list visible
        // while a pair is checked.
        layoutChoosePairLoading.visibility = if (refreshing) View.VISIBLE else View.INVISIBLE
    }
}
