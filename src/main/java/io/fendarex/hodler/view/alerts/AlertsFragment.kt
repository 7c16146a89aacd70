/*
 * Shows the user's price alerts in two lists, active and already shown, and sends the user's
 * actions back to AlertsPresenter. The presenter hands both Realm result sets to showAlerts once,
 * and each AlertAdapter then reports through onAlertsChanged whether it is empty, so the section
 * headers and the empty-state layout can be toggled. Deletes, clears and "seen" marks are pushed
 * into the presenter's subjects rather than called directly. Taps open the coin screen, and long
 * presses open a menu to clone or delete an alert.
 */
package io.fendarex.hodler.view.alerts

import android.content.Intent
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import io.fendarex.hodler.R
import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.data.models.alerts.PriceAlert
import io.fendarex.hodler.extensions.setVisible
import io.fendarex.hodler.utils.DialogManager
import io.fendarex.hodler.utils.NotificationManager
import io.fendarex.hodler.utils.Vibrator
import io.fendarex.hodler.utils.analytics.Analytics
import io.fendarex.hodler.view.coin.CoinActivity
import io.fendarex.hodler.view.main.MainMvpFragment
import io.fendarex.hodler.view.newalert.NewAlertActivity
import io.realm.RealmResults
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.fragment_alerts.*

class AlertsFragment : MainMvpFragment<IAlertsView, AlertsPresenter>(), AlertAdapter.IAlertListener, IAlertsView {

    @Inject
    lateinit var preferences: MyPreferences

    // Feeds recyclerViewAlertsActive; its tag "alert_adapter_active" is the key that
    // onAlertsChanged matches on.
    private lateinit var activeAlertAdapter: AlertAdapter

    // Feeds recyclerViewAlertsShown, tagged "alert_adapter_shown".
    private lateinit var shownAlertAdapter: AlertAdapter

    override fun getLayoutId() = R.layout.fragment_alerts

    override fun inject() = component.inject(this)

    override fun initViews() {
        fabAddAlert.setOnClickListener { openNewAlert() }
        tvNewAlert.setOnClickListener { openNewAlert() }
        // Clearing happens only after the user confirms the dialog; the presenter then deletes
        // every shown alert.
        ivClearAllShown.setOnClickListener {
            DialogManager.buildDeleteAllAlertsDialog(context!!) {
                Analytics.Alerts.trackDeleteShownAlerts()
                presenter.clearSubject.onNext(Unit)
            }.show()
        }

        initRecyclerViews()
    }

    // While this tab is visible, Back switches to the first bottom-bar tab and is consumed instead
    // of leaving the screen.
    override fun handleBackPress(): Boolean {
        if (isVisible) {
            mainActivity.bottomBar.selectTab(0)
            return true
        }
        return super.handleBackPress()
    }

    //region Recycler Views
    private fun initRecyclerViews() {
        val activeManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        activeManager.setSmoothScrollbarEnabled(true)
        recyclerViewAlertsActive.layoutManager = activeManager
        // Both lists sit inside scrollViewAlerts, so scrolling is left to the outer scroll view.
        recyclerViewAlertsActive.isNestedScrollingEnabled = false
        // Returning true lets change animations reuse the existing ViewHolder instead of swapping
        // in a new one.
        recyclerViewAlertsActive.itemAnimator = object : DefaultItemAnimator() {
            override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder): Boolean {
                return true
            }
        }
        // The tag string must match the cases in onAlertsChanged, or this list's visibility is
        // never updated.
        activeAlertAdapter = AlertAdapter(context!!, this, "alert_adapter_active")
        recyclerViewAlertsActive.adapter = activeAlertAdapter

        val shownManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        shownManager.setSmoothScrollbarEnabled(true)
        recyclerViewAlertsShown.layoutManager = shownManager
        recyclerViewAlertsShown.isNestedScrollingEnabled = false
        recyclerViewAlertsShown.itemAnimator = object : DefaultItemAnimator() {
            override fun canReuseUpdatedViewHolder(viewHolder: RecyclerView.ViewHolder): Boolean {
                return true
            }
        }
        shownAlertAdapter = AlertAdapter(context!!, this, "alert_adapter_shown")
        recyclerViewAlertsShown.adapter = shownAlertAdapter
    }
    //endregion Recycler Views

    private fun openCoin(coinId: Long, chartBtc: Boolean) {
        Analytics.CoinScreen.trackViewCoin(coinId, "All Alerts")
        Intent(context, CoinActivity::class.java).apply {
            putExtra("arg::cmc_coin_id", coinId)
            putExtra("arg::chart_btc", chartBtc)
            startActivityWithAnimation(this)
        }
    }

    // A null cloneId opens an empty new-alert form; otherwise the alert id is passed so the form
    // starts from that alert.
    private fun openNewAlert(cloneId: String? = null) {
        Intent(context, NewAlertActivity::class.java).apply {
            putExtra("arg::launch_screen", AlertsFragment::class.java.simpleName)
            if(cloneId != null) {
                putExtra("arg::clone_alert_id", cloneId)
            }
            startActivityWithAnimation(this)
        }
    }

    // The adapters receive live RealmResults, so later changes reach them without another call to
    // this method.
    override fun showAlerts(active: RealmResults<PriceAlert>, shown: RealmResults<PriceAlert>) {
        Analytics.Properties.setActiveAlerts(active.size)
        activeAlertAdapter.updateAlerts(active)
        shownAlertAdapter.updateAlerts(shown)
    }

    override fun onDataReady() {
        // fling(0) stops any fling that is still running before the view scrolls back to the top.
        scrollViewAlerts.fling(0)
        scrollViewAlerts.smoothScrollTo(0, 0)
    }

    override fun onAlertClick(alertId: String, coinId: Long, chartBtc: Boolean) {
        openCoin(coinId, chartBtc)
    }

    override fun onAlertLongClick(alertId: String, title: String?) {
        Vibrator.vibrate(context!!)
        // The menu's first callback clones the chosen alert; the second asks for confirmation and
        // then sends the id to the presenter for deletion.
        DialogManager.buildAlertMenuDialog(context!!,
                alertId,
                title,
                { openNewAlert(it) },
                {
                    DialogManager.buildDeleteAlertDialog(context!!, title,  it) {
                        Analytics.Alerts.trackDeleteAlert(AlertsFragment::class.java.simpleName)
                        presenter.deleteSubject.onNext(it)
                    }.show()
                }).show()
    }

    // The presenter marks the alert Seen only 3 seconds after this call.
    override fun onAlertShown(alertId: String) {
        presenter.seenSubject.onNext(alertId)
    }

    override fun onAlertsChanged(isEmpty: Boolean, tag: String) {
        // Guards against callbacks that arrive after the layout is gone, when the synthetic view
        // reference is null.
        if (layoutAlerts == null) return
        when (tag) {
            "alert_adapter_active" -> {
                recyclerViewAlertsActive.setVisible(!isEmpty)
                tvHeaderActive.setVisible(!isEmpty)
            }
            "alert_adapter_shown" -> {
                recyclerViewAlertsShown.setVisible(!isEmpty)
                layoutHeaderShown.setVisible(!isEmpty)
            }
        }
        // Worked case: active has 0 items and shown has 2, so isEmptyAll is false; the empty
        // layout stays hidden while the scroll view and FAB stay visible.
        val isEmptyAll = activeAlertAdapter.getItemCount() == 0 &&
                shownAlertAdapter.getItemCount() == 0

        layoutAlertsEmpty.setVisible(isEmptyAll)
        scrollViewAlerts.setVisible(!isEmptyAll)
        fabAddAlert.setVisible(!isEmptyAll)
    }

    override fun onStart() {
        super.onStart()
        NotificationManager.clearNotifications(context!!)
    }

    override fun onStop() {
        // Reading this property runs alertRepository.markAllAsSeen(); the returned task is
        // discarded.
        presenter.pendingTask
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        Analytics.General.setCurrentScreen(activity!!, this::class.java.simpleName)
    }

    override fun createPresenter() = AlertsPresenter(context!!)

    override fun view(): IAlertsView = this

    companion object {
        fun newInstance() = AlertsFragment()
    }


}
