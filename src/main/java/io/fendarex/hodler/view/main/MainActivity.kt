/*
 * Hosts the bottom-bar tabs by swapping one fragment, always under the CURRENT_TAB_TAG tag, into
 * the main content layout whenever a tab is selected. It also routes arrivals from notifications
 * and coin deep links. onCreate does preference upkeep, queues at most one promo or rate-us
 * dialog, and picks the first tab from the notification type or from the fragment saved in
 * onSaveInstanceState. Later intents come in through onNewIntent and are handled in onResume.
 * onStart and onStop gate the delayed dialog and pass any queued news item to the presenter's
 * subject.
 */
package io.fendarex.hodler.view.main

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import com.evernote.android.state.State
import com.google.firebase.iid.FirebaseInstanceId
import io.fendarex.hodler.R
import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.enums.Currency
import io.fendarex.hodler.utils.DialogManager
import io.fendarex.hodler.utils.ShareUtils
import io.fendarex.hodler.utils.WebUtils
import io.fendarex.hodler.utils.analytics.Analytics
import io.fendarex.hodler.utils.deeplink.DeepLinks
import io.fendarex.hodler.view.alerts.AlertsFragment
import io.fendarex.hodler.view.base.mvp.MvpActivity
import io.fendarex.hodler.view.coin.CoinActivity
import io.fendarex.hodler.view.ico.IcoFragment
import io.fendarex.hodler.view.market.MarketFragment
import io.fendarex.hodler.view.news.NewsFragment
import io.fendarex.hodler.view.settings.SettingsFragment
import io.fendarex.hodler.views.BottomBar
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : MvpActivity<IMainView, MainPresenter>(), IMainView, BottomBar.IBottomBarListener {

    // Filled by inject() through the activity component.
    @Inject
    lateinit var myPreferences: MyPreferences

    // The one dialog waiting to be shown. Each builder in onCreate first checks that this is null,
    // and the dialog callbacks set it back to null when the dialog ends.
    private var alertDialog: AlertDialog? = null

    // Tab ids are 0 market, 1 news, 2 settings, 3 ICO and 4 alerts. The @State annotation keeps
    // the value across recreation, and it stays -1 until onCreate or onTabSelected sets it.
    @State
    var currentTabId: Int = -1

    // True between onStart and onStop. The delayed dialog checks it so that nothing is shown after
    // the activity has stopped.
    private var started: Boolean = false
    // The news item (id, url, source) from a launching notification. It is held until onStart
    // passes it to the presenter, then cleared.
    private var pendingNews: Triple<String?, String?, String?>? = null

    // Cleared on every onStop.
    private val disposables = CompositeDisposable()

    // Always passes chart_btc as false, and records the view with "Deep Link" as its origin.
    private fun openCoinScreen(cmcCoinId: Long) {
        Analytics.CoinScreen.trackViewCoin(cmcCoinId, "Deep Link")

        val intent = Intent(this, CoinActivity::class.java)
        intent.putExtra("arg::cmc_coin_id", cmcCoinId)
        intent.putExtra("arg::chart_btc", false)
        startActivityWithAnimation(intent)
    }

    private fun handleDeepLink(data: Uri) {
        // A link whose coin id can't be parsed is ignored.
        DeepLinks.parseCoinId(data)?.let {
            openCoinScreen(it)
        }
    }

    // Handles a notification that arrives while the activity is already alive. Every extra it
    // reads is removed from the intent, so a later onResume on the same intent does not handle the
    // notification twice.
    private fun handleNotificationIntent(intent: Intent) {
        intent.getStringExtra("EXTRA_NOTIFICATION_TYPE")?.let { type ->
            val name = intent.getStringExtra("EXTRA_NOTIFICATION_NAME")

            intent.removeExtra("EXTRA_NOTIFICATION_TYPE")
            intent.removeExtra("EXTRA_NOTIFICATION_NAME")

            Analytics.Notifications.trackOpenNotification(type, name)

            when (type) {
                "alerts" -> {
                    val fromSymbol = intent.getStringExtra("EXTRA_PRICE_ALERT_FROM_SYMBOL")
                    val toSymbol = intent.getStringExtra("EXTRA_PRICE_ALERT_TO_SYMBOL")

                    intent.removeExtra("EXTRA_PRICE_ALERT_ID")
                    intent.removeExtra("EXTRA_PRICE_ALERT_FROM_SYMBOL")
                    intent.removeExtra("EXTRA_PRICE_ALERT_TO_SYMBOL")

                    // The !! throws if an alerts notification lacks either symbol.
                    Analytics.Notifications.trackOpenPriceAlertNotification(fromSymbol!!, toSymbol!!)

                    // Only switches when alerts is not already the current tab.
                    if (currentTabId != 4) {
                        bottomBar.selectTab(4, true)
                    }
                }

                "news" -> {
                    val id = intent.getStringExtra("EXTRA_NEWS_ID")
                    val url = intent.getStringExtra("EXTRA_NEWS_URL")
                    val source = intent.getStringExtra("EXTRA_NEWS_SOURCE")
                    val withImage = intent.getBooleanExtra("EXTRA_NEWS_WITH_IMAGE", false)

                    intent.removeExtra("EXTRA_NEWS_ID")
                    intent.removeExtra("EXTRA_NEWS_URL")
                    intent.removeExtra("EXTRA_NEWS_SOURCE")
                    intent.removeExtra("EXTRA_NEWS_WITH_IMAGE")

                    Analytics.Notifications.trackOpenNewsNotification(id, source, withImage)

                    // The activity is already started here, so the news goes straight to the
                    // presenter instead of being stored in pendingNews as onCreate does.
                    presenter.showNotificationsSubject.onNext(Triple(id, url, source))

                    if (currentTabId != 1)
                        bottomBar.selectTab(1, true)
                }

                "firebase" -> {
                }
            }
        }
    }

    private fun showMarketTab() {
        if (currentTabId != 0) {
            bottomBar.selectTab(0, true)
        }

        // Posting defers the fragment lookup until queued work has run, giving the replace started
        // by selectTab time to commit. The as? cast makes this do nothing if the tagged fragment
        // is not a MarketFragment.
        layoutMainContent.post {
            (supportFragmentManager.findFragmentByTag(CURRENT_TAB_TAG) as? MarketFragment)?.onPortfolioTabSelected()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun afterCreate() {}

    override fun inject() {
        component.injectMainActivity(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The launch is counted only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            myPreferences.incrementAppLaunchNumber()
        }

        // Check instance id token
        myPreferences.setInstanceIdToken(FirebaseInstanceId.getInstance().token)

        // Migrate Api
        if (myPreferences.needsApiMigration()) {
            // Clears cached market data and the symbol map and resets the currency to the default.
            // It then migrates favourite ids and clears the flag so that the migration runs only
            // once.
            myPreferences.setGlobalMarketData(null)
            myPreferences.setCoinsLastUpdated(null)
            myPreferences.setSymbolConverter(HashMap())
            myPreferences.setCurrency(Currency.defaultCode)
            myPreferences.migrateFavoriteIds()
            myPreferences.setNeedApiMigration(false)
        } else {
            // A fresh install has nothing to migrate; storing the flag keeps its later launches
            // from resetting the currency and favourites chosen since.
            myPreferences.setNeedApiMigration(false)
        }

        // Show promo dialog
        if (alertDialog == null && myPreferences.shouldShowTryNewFeaturePortfolio()) {
            // The promo dialog has priority: rate-us below is built only if no promo dialog was
            // queued. Both buttons mark the promo as shown, and the first also jumps to the market
            // tab's portfolio.
            alertDialog = DialogManager.buildTryNewFeatureDialog(this, 2131755133, 2131755132, { alertDialog = null; myPreferences.setTryNewFeaturePortfolioShown(true); showMarketTab() },
                    { alertDialog = null; myPreferences.setTryNewFeaturePortfolioShown(true) })
        }
        // Show rate us dialog
        if (alertDialog == null && myPreferences.shouldShowRateUs()) {
            // A rating of 4 or 5 shares the app. Any other rating, for example 3, replaces the
            // dialog with a feedback dialog that is shown at once. The second callback marks
            // rate-us as closed, while the third only clears the dialog.
            alertDialog = DialogManager.buildRateUsDialog(this, {
                rating ->
                run {
                    Analytics.Promotion.trackRateAppDialog(true, false)
                    alertDialog = null
                    myPreferences.setAppRated(true)

                    when (rating) {
                        4, 5 -> {
                            ShareUtils.shareApp(this)
                        }
                        else -> {
                            alertDialog = DialogManager.buildFeedbackDialog(this, { alertDialog = null })
                            alertDialog?.show()
                        }
                    }
                }
            }, {
                Analytics.Promotion.trackRateAppDialog(false, false)
                alertDialog = null
                myPreferences.setRateUsClosed(true)
            }, {
                Analytics.Promotion.trackRateAppDialog(false, true)
                alertDialog = null
            })
        }

        // Check notification types
        val notificationType = intent.getStringExtra("EXTRA_NOTIFICATION_TYPE")
        val notificationName = intent.getStringExtra("EXTRA_NOTIFICATION_NAME")

        // Removing the type means that onResume, which runs after onCreate on the same intent,
        // finds no EXTRA_NOTIFICATION_TYPE and does not handle this launch a second time.
        intent.removeExtra("EXTRA_NOTIFICATION_TYPE")
        intent.removeExtra("EXTRA_NOTIFICATION_NAME")

        if (notificationType != null) {
            Analytics.Notifications.trackOpenNotification(notificationType, notificationName)
        }

        if (notificationType != null) {
            when (notificationType) {
                "alerts" -> {
                    val fromSymbol = intent.getStringExtra("EXTRA_PRICE_ALERT_FROM_SYMBOL")
                    val toSymbol = intent.getStringExtra("EXTRA_PRICE_ALERT_TO_SYMBOL")

                    intent.removeExtra("EXTRA_PRICE_ALERT_ID")
                    intent.removeExtra("EXTRA_PRICE_ALERT_FROM_SYMBOL")
                    intent.removeExtra("EXTRA_PRICE_ALERT_TO_SYMBOL")

                    Analytics.Notifications.trackOpenPriceAlertNotification(fromSymbol!!, toSymbol!!)
                }

                "news" -> {
                    val id = intent.getStringExtra("EXTRA_NEWS_ID")
                    val url = intent.getStringExtra("EXTRA_NEWS_URL")
                    val source = intent.getStringExtra("EXTRA_NEWS_SOURCE")
                    val withImage = intent.getBooleanExtra("EXTRA_NEWS_WITH_IMAGE", false)

                    intent.removeExtra("EXTRA_NEWS_ID")
                    intent.removeExtra("EXTRA_NEWS_URL")
                    intent.removeExtra("EXTRA_NEWS_SOURCE")
                    intent.removeExtra("EXTRA_NEWS_WITH_IMAGE")

                    Analytics.Notifications.trackOpenNewsNotification(id, source, withImage)

                    // The news is stored rather than sent. onStart hands it to the presenter.
                    pendingNews = Triple(id, url, source)
                }

                "firebase" -> {

                }
            }
        }

        bottomBar.listener = this

        val currentFragment: Fragment?

        if (savedInstanceState != null && notificationType == null) {
            // A saved fragment is restored only when the launch carries no notification. A
            // notification launch ignores the saved state and picks its tab from the type.
            currentFragment = supportFragmentManager.getFragment(savedInstanceState, "STATE_CURRENT_FRAGMENT")
        } else {
            currentFragment = null

            // For example, "news" gives tab 1, "alerts" gives 4, and "firebase" gives
            // BottomBar.defaultTab.
            currentTabId = if (notificationType != null) {
                when (notificationType) {
                    "news" -> 1
                    "alerts" -> 4
                    else -> BottomBar.defaultTab
                }
            } else {
                BottomBar.defaultTab
            }
        }
        // The second argument is true only when nothing was restored. A restored fragment is put
        // back by the transaction below instead.
        bottomBar.selectTab(currentTabId, currentFragment == null)

        if (currentFragment != null) {
            supportFragmentManager.beginTransaction().replace(R.id.layoutMainContent, currentFragment, CURRENT_TAB_TAG).commit()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses any queued or showing dialog so that it does not outlive the activity's
        // window.
        alertDialog?.dismiss()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replacing the intent lets onResume, which reads getIntent(), see the new deep link or
        // notification.
        setIntent(intent)
    }

    override fun onResume() {
        super.onResume()

        if (intent != null && intent.action == Intent.ACTION_VIEW) {
            if (DeepLinks.isCoinLink(intent.data)) {
                handleDeepLink(intent.data!!)

                // Clearing the data stops the same coin screen from reopening on the next resume.
                getIntent().data = null
            }
        }

        if (intent != null && intent.hasExtra("EXTRA_NOTIFICATION_TYPE")) {
            handleNotificationIntent(intent)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Stores the current tab fragment so that onCreate can put it back after recreation.
        supportFragmentManager.findFragmentByTag(CURRENT_TAB_TAG)?.let {
            supportFragmentManager.putFragment(outState, "STATE_CURRENT_FRAGMENT", it)
        }
    }

    override fun onStart() {
        super.onStart()

        started = true

        // A launch carrying news skips the delayed dialog for this start. The dialog stays in
        // alertDialog for a later onStart.
        if (pendingNews != null) {
            presenter.showNotificationsSubject.onNext(pendingNews!!)
            pendingNews = null
        } else {
            // Shows the dialog 1.5 s later, but only if the activity is still started by then.
            layoutMainContent.postDelayed({
                if (started) {
                    alertDialog?.show()
                }
            }, 1500L)
        }
    }

    override fun onStop() {
        // Set to false before super.onStop, so a delayed show still pending finds the activity
        // stopped.
        started = false

        disposables.clear()

        super.onStop()
    }

    override fun openNews(url: String) {
        WebUtils.openCustomTab(this, url)
    }

    override fun setAlertsCount(alertsCount: Int) {
        bottomBar.setAlertsCount(alertsCount)
    }

    override fun setNewAlertsPinVisible(visible: Boolean) {
        bottomBar.setNewAlertsPinVisible(visible)
    }

    // Reselecting a tab asks its fragment to reload through onDataReady, if that fragment
    // implements IMainActivityListener.
    override fun onTabReselected() {
        (supportFragmentManager.findFragmentByTag(CURRENT_TAB_TAG) as? IMainActivityListener)?.onDataReady()
    }

    override fun onTabSelected(tabId: Int) {
        // Report tab name
        Analytics.General.trackTabSelected(BottomBar.getTabTitle(tabId))

        // Switch tabs
        currentTabId = tabId

        // An id outside 0 to 4 returns early and leaves the current fragment in place.
        val newTabFragment = when (currentTabId) {
            0 -> MarketFragment.newInstance()
            1 -> NewsFragment.newInstance()
            3 -> IcoFragment.newInstance()
            4 -> AlertsFragment.newInstance()
            2 -> SettingsFragment.newInstance()

            else -> null
        } ?: return

        // Allows the replace even after state has been saved, where commit() would throw.
        supportFragmentManager.beginTransaction().replace(R.id.layoutMainContent, newTabFragment, CURRENT_TAB_TAG).commitAllowingStateLoss()
    }

    override fun createPresenter(): MainPresenter = MainPresenter(this)

    override fun getView(): IMainView = this

    companion object {
        private const val CURRENT_TAB_TAG = "CURRENT_TAB_TAG"
    }
}
