/*
 * Shows one list of ICOs, either upcoming, ongoing or finished, narrowed by an optional search
 * string. handleArguments reads the type and the search from the bundle. initViews sets up the
 * RecyclerView and loads the list. Later searches from onSearch reload at once while started;
 * otherwise searchPending is set and onStart reloads. Item taps pass through linkSubject, which is
 * subscribed from onStart to onStop. The adapter reports back through onEmptyStateChanged, which
 * toggles the empty-state layout.
 */
package io.fendarex.hodler.view.ico.list

import android.os.Bundle
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.evernote.android.state.State
import io.fendarex.hodler.R
import io.fendarex.hodler.data.IcoRepository
import io.fendarex.hodler.enums.IcoType
import io.fendarex.hodler.extensions.addFirstLastMargins
import io.fendarex.hodler.extensions.setVisible
import io.fendarex.hodler.utils.ScreenUtils
import io.fendarex.hodler.utils.WebUtils
import io.fendarex.hodler.utils.analytics.Analytics
import io.fendarex.hodler.view.base.BaseFragment
import io.fendarex.hodler.view.ico.IIcoFragmentListener
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import kotlinx.android.synthetic.main.fragment_ico_list.*
import timber.log.Timber
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class IcoListFragment : BaseFragment(), IIcoFragmentListener, IcoAdapter.IIcoListener {
    @Inject lateinit var icoRepository: IcoRepository

    override fun getLayoutId() = R.layout.fragment_ico_list

    override fun inject() = component.inject(this)

    override fun initViews() {
        initRecyclerView()
        loadIcos(this.icoType, this.searchInput)
    }

    override fun handleArguments(bundle: Bundle?) {
        // A missing bundle or missing key gives -1, which is then replaced by 0 (Upcoming) below.
        icoType = bundle?.getInt(ARG_TYPE, -1) ?: -1
        // resumed is still false here, so this only stores the value and sets searchPending.
        setSearchInput(bundle?.getString(ARG_SEARCH))
        if (Timber.treeCount() > 0) Timber.d("initArgs = $searchInput")

        if (icoType == -1) {
            if (Timber.treeCount() > 0) Timber.e("ARG_TYPE must be passed to IcoListFragment")
            icoType = 0
        }
    }

    /**
     * Saved and restored with the instance state, unlike searchInput, which is read again from the
     * arguments.
     */
    @State
    var icoType: Int = -1
    private var searchInput: String? = null

    private var resumed = false
    // A search stored while not resumed, which onStart loads.
    private var searchPending = false
    private val disposables = CompositeDisposable()
    private val linkSubject: PublishSubject<Pair<String, String?>> = PublishSubject.create()
    private lateinit var icoAdapter: IcoAdapter

    // #region LIFECYCLE

    override fun onStart() {
        super.onStart()
        resumed = true
        // Loads a search that arrived while the fragment was stopped.
        if (searchPending) loadIcos(icoType, searchInput)

        // links are opened after a short delay
        disposables.add(linkSubject
                .throttleFirst(250, TimeUnit.MILLISECONDS)
                .subscribe {
                    openWebPage(it.first, it.second)
                })
    }

    override fun onStop() {
        resumed = false
        // clear() disposes the subscription but leaves the composite usable, so the next onStart
        // can add a new one.
        disposables.clear()
        super.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // #endregion

    // #region RECYCLER VIEW

    private fun initRecyclerView() {
        val margin = ScreenUtils.dpToPx(context!!, 12)
        recyclerViewIco.addFirstLastMargins(0, margin.toInt())
        recyclerViewIco.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        recyclerViewIco.itemAnimator = object: DefaultItemAnimator() {
            // Returning true lets change animations reuse the same holder instead of cross-fading
            // into a new one.
            override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder) = true
        }
    }

    private fun loadIcos(type: Int, search: String?) {
        // Any value other than 0 or 1, for example 2 or 7, falls through to Finished.
        val icoType = when (type) {
            0 -> IcoType.Upcoming
            1 -> IcoType.Ongoing
            else -> IcoType.Finished
        }

        // Each load builds a fresh adapter that replaces the previous one, which drops its old
        // results.
        icoAdapter = IcoAdapter(this, this)
        searchPending = false

        val results = when(icoType) {
            IcoType.Upcoming -> icoRepository.upcomingIcos(search)
            IcoType.Ongoing -> icoRepository.ongoingIcos(search)
            else -> icoRepository.finishedIcos(search)
        }

        icoAdapter.setResults(results)
        recyclerViewIco.adapter = icoAdapter
    }

    private fun setSearchInput(input: String?) {
        if (Timber.treeCount() > 0) Timber.d("set searchInput: old = $searchInput, new = $input")
        // A repeated value does not trigger a reload. While resumed is false the new value is only
        // stored, and initViews or the next onStart loads with it later.
        if (input == searchInput) return
        searchInput = input
        // For example, onSearch("btc") while stopped only stores "btc". The next onStart then
        // loads with it.
        if (resumed) loadIcos(icoType, searchInput) else searchPending = true
    }

    private fun openWebPage(url: String, icoId: String?) {
        Analytics.ICO.trackReadIco(icoId)
        WebUtils.openCustomTab(context!!, url)
    }

    // #endregion

    // #region IIcoFragmentListener

    override fun onRetry() = recyclerViewIco.smoothScrollToPosition(0)

    override fun onSearch(search: String?) {
        if (Timber.treeCount() > 0) Timber.d("applySearch: $search")
        setSearchInput(search)
    }

    // #endregion

    // #region IIcoListener

    override fun onIcoSelected(url: String, icoId: String?) {
        // Taps made while stopped are lost, since a PublishSubject emits nothing to observers that
        // are not there.
        linkSubject.onNext(Pair(url, icoId))
    }

    override fun onEmptyStateChanged(isEmpty: Boolean) {
        // Returns early when the synthetic view lookup yields null, for example once the view is
        // gone.
        recyclerViewIco ?: return

        if (Timber.treeCount() > 0) Timber.d("onListEmpty: isEmpty = $isEmpty, searchInput = $searchInput")

        // The empty layout only appears for an active search; with no search it stays hidden even
        // if the list is empty.
        if (searchInput != null) {
            layoutEmptyIco?.setVisible(isEmpty)
            if (isEmpty) recyclerViewIco?.smoothScrollToPosition(0)
        } else {
            layoutEmptyIco?.setVisible(false)
        }
    }

    // #endregion

    companion object {
        private const val ARG_TYPE = "arg::type"
        private const val ARG_SEARCH = "arg::search_input"

        fun newInstance(type: Int, searchInput: String?): IcoListFragment {
            val fragment = IcoListFragment()
            val bundle = Bundle()
            bundle.putInt(ARG_TYPE, type)
            // A null search leaves the key out, so handleArguments reads null back from getString.
            if (searchInput != null) bundle.putString(ARG_SEARCH, searchInput)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
