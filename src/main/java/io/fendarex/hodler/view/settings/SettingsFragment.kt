/*
 * Provides the settings screen. initViews first fills each switch and label from MyPreferences and
 * only then attaches listeners, so that filling them does not write back or recreate the activity.
 * Tapping a row flips its switch, and the switch's checked-change listener saves the new value. At
 * most one AlertDialog is tracked in the dialog field: currency, feedback, credits and rate-us
 * each dismiss the previous one before showing, and onPause and onDestroyView dismiss it too. Back
 * presses jump to the first bottom bar tab, and onDataReady scrolls back to the top.
 */
package io.fendarex.hodler.view.settings

import android.support.design.widget.CoordinatorLayout
import android.support.v4.widget.NestedScrollView
import android.support.v7.app.AlertDialog
import android.support.v7.widget.SwitchCompat
import android.text.method.LinkMovementMethod
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import io.fendarex.hodler.R
import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.enums.Currency
import io.fendarex.hodler.utils.DialogManager
import io.fendarex.hodler.utils.ShareUtils
import io.fendarex.hodler.utils.WebUtils
import io.fendarex.hodler.utils.analytics.Analytics
import io.fendarex.hodler.view.main.MainFragment
import io.fendarex.hodler.views.BottomBar
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class SettingsFragment : MainFragment() {

    /**
     * Filled by inject(); reading it before injection throws UninitializedPropertyAccessException
     * because it is lateinit.
     */
    @Inject
    lateinit var myPreferences: MyPreferences

    /**
     * The single dialog this fragment currently shows, replaced on every new dialog so that an old
     * one is never left open behind a new one.
     */
    private var dialog: AlertDialog? = null
    // support-fragment 28 has no requireView()
    private fun requireView() = view!!
    private val disposables = CompositeDisposable()

    /**
     * Called from initViews before any checked-change listener is attached, so setting isChecked
     * here does not save a value or trigger the dark-theme recreate.
     */
    private fun updateSettingsValues() {
        // About
        val appName = getString(R.string.app_name)
        val tvValueVersion = requireView().findViewById<TextView>(R.id.tvValueVersion)
        tvValueVersion.text = getString(R.string.settings_template_version, appName, "1.6.1", 42)

        // Dark theme
        val switchValueDarkTheme = requireView().findViewById<SwitchCompat>(R.id.switchValueDarkTheme)
        switchValueDarkTheme.isChecked = myPreferences.isDarkThemeEnabled()

        // Portfolio in center
        val switchValuePortfolioInCenter = requireView().findViewById<SwitchCompat>(R.id.switchValuePortfolioInCenter)
        switchValuePortfolioInCenter.isChecked = myPreferences.isPortfolioInCenter()

        // Show volumes
        val switchValueShowVolumes = requireView().findViewById<SwitchCompat>(R.id.switchValueShowVolumes)
        switchValueShowVolumes.isChecked = myPreferences.isShowVolumes()

        // Show X-Axis grid
        val switchValueShowXAxisGrid = requireView().findViewById<SwitchCompat>(R.id.switchValueShowXAxisGrid)
        switchValueShowXAxisGrid.isChecked = myPreferences.isShowXAxisGrid()

        // Show Y-Axis grid
        val switchValueShowYAxisGrid = requireView().findViewById<SwitchCompat>(R.id.switchValueShowYAxisGrid)
        switchValueShowYAxisGrid.isChecked = myPreferences.isShowYAxisGrid()

        // News notifications
        val switchValueNewsNotificationsEnabled = requireView().findViewById<SwitchCompat>(R.id.switchValueNewsNotificationsEnabled)
        switchValueNewsNotificationsEnabled.isChecked = myPreferences.isNewsNotificationsEnabled()
    }

    /**
     * Index the user tapped in the currency list; it stays null until an item is tapped and is
     * reset to null on dismiss.
     */
    private var selectedCurrencyIndex: Int? = null
    /**
     * Kept as a field so the positive-button handler maps the tapped index onto the same list the
     * dialog was built from.
     */
    private var currencies: List<String>? = null
    private fun showCurrencyDialog() {
        val builder = AlertDialog.Builder(ContextThemeWrapper(context!!, R.style.AlertDialogStyle))
        builder.setTitle(R.string.settings_currency_dialog_title)
        builder.setCancelable(true)
        currencies = myPreferences.getAllCurrencies()
        // Stays -1 when the stored currency is not in the list, and setSingleChoiceItems then
        // shows no preselected item.
        var selectedIndex = -1
        // Each label is the flag text plus a space and the code, or a leading space and the code
        // when getFlag returns null. With the list [USD, EUR] and EUR stored, selectedIndex
        // becomes 1.
        val items = currencies!!.mapIndexed { index, currency ->
            if (currency == myPreferences.getCurrency()) {
                selectedIndex = index
            }
            "${Currency.getFlag(currency) ?: ""} $currency"
        }
        // Only a tap records an index. Pressing Select without tapping leaves
        // selectedCurrencyIndex null, so nothing is saved even though a row appears checked.
        builder.setSingleChoiceItems(items.toTypedArray(), selectedIndex) { _, i -> selectedCurrencyIndex = i }
        builder.setNegativeButton(R.string.action_cancel, null)
        builder.setPositiveButton(R.string.action_select) { _, _ ->
            if (selectedCurrencyIndex != null) {
                // Runs before the dismiss listener clears the index, because AlertDialog calls the
                // button handler before it dismisses the dialog.
                myPreferences.setCurrency(currencies!![selectedCurrencyIndex!!])
                requireView().findViewById<TextView>(R.id.tvValueCurrency).text = myPreferences.getCurrency()
            }
        }
        // Clears any leftover choice so a cancelled pick is not applied the next time the dialog
        // opens.
        builder.setOnDismissListener { selectedCurrencyIndex = null }
        dialog?.dismiss()
        dialog = builder.create()
        dialog?.show()
    }

    private fun showFeedbackDialog() {
        dialog?.dismiss()
        dialog = DialogManager.buildFeedbackDialog(context!!) {
        }
        dialog?.show()
    }

    override fun initViews() {
        // The header shadow appears once the content scrolls: scrollY 0 hides it and any positive
        // offset shows it.
        requireView().findViewById<NestedScrollView>(R.id.scrollViewSettings).setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            requireView().findViewById<View>(R.id.viewHeaderShadow).visibility = if (scrollY > 0) View.VISIBLE else View.INVISIBLE
        }

        // Has to come before the listeners below are set; otherwise restoring stored values would
        // fire them.
        updateSettingsValues()

        // Currency
        requireView().findViewById<RelativeLayout>(R.id.layoutItemCurrency).setOnClickListener { showCurrencyDialog() }
        requireView().findViewById<TextView>(R.id.tvValueCurrency).text = myPreferences.getCurrency()

        // Dark theme
        requireView().findViewById<RelativeLayout>(R.id.layoutItemDarkTheme).setOnClickListener {
            val darkThemeSwitch = requireView().findViewById<SwitchCompat>(R.id.switchValueDarkTheme)
            // Flipping the switch in code fires its checked-change listener, so the row tap and a
            // direct switch tap share one save path.
            darkThemeSwitch.isChecked = !darkThemeSwitch.isChecked
        }
        requireView().findViewById<SwitchCompat>(R.id.switchValueDarkTheme).setOnCheckedChangeListener { _, isChecked ->
            myPreferences.setDarkThemeEnabled(isChecked)
            // Saves the choice, then recreates the activity after 200 ms, posted on the layout, so
            // that the new theme is applied.
            requireView().findViewById<CoordinatorLayout>(R.id.coordinatorSettings).postDelayed({
                getBaseActivity().recreate()
            }, 200)
        }

        // Portfolio in center
        requireView().findViewById<RelativeLayout>(R.id.layoutItemPortfolioInCenter).setOnClickListener {
            val switchValuePortfolioInCenter = requireView().findViewById<SwitchCompat>(R.id.switchValuePortfolioInCenter)
            switchValuePortfolioInCenter.isChecked = !switchValuePortfolioInCenter.isChecked
        }
        requireView().findViewById<SwitchCompat>(R.id.switchValuePortfolioInCenter).setOnCheckedChangeListener { _, isChecked ->
            myPreferences.setPortfolioInCenter(isChecked)
        }

        // Show volumes
        requireView().findViewById<RelativeLayout>(R.id.layoutItemShowVolumes).setOnClickListener {
            val switchValueShowVolumes = requireView().findViewById<SwitchCompat>(R.id.switchValueShowVolumes)
            switchValueShowVolumes.isChecked = !switchValueShowVolumes.isChecked
        }
        requireView().findViewById<SwitchCompat>(R.id.switchValueShowVolumes).setOnCheckedChangeListener { _, isChecked ->
            myPreferences.setShowVolumes(isChecked)
        }

        // Show X-Axis grid
        requireView().findViewById<RelativeLayout>(R.id.layoutItemShowXAxisGrid).setOnClickListener {
            val switchValueShowGridLines = requireView().findViewById<SwitchCompat>(R.id.switchValueShowXAxisGrid)
            switchValueShowGridLines.isChecked = !switchValueShowGridLines.isChecked
        }
        requireView().findViewById<SwitchCompat>(R.id.switchValueShowXAxisGrid).setOnCheckedChangeListener { _, isChecked ->
            myPreferences.setShowXAxisGrid(isChecked)
        }

        // Show Y-Axis grid
        requireView().findViewById<RelativeLayout>(R.id.layoutItemShowYAxisGrid).setOnClickListener {
            val switchValueShowGridLines = requireView().findViewById<SwitchCompat>(R.id.switchValueShowYAxisGrid)
            switchValueShowGridLines.isChecked = !switchValueShowGridLines.isChecked
        }
        requireView().findViewById<SwitchCompat>(R.id.switchValueShowYAxisGrid).setOnCheckedChangeListener { _, isChecked ->
            myPreferences.setShowYAxisGrid(isChecked)
        }

        // News notifications
        requireView().findViewById<RelativeLayout>(R.id.layoutItemNewsNotificationsEnabled).setOnClickListener {
            val switchValueNewsNotificationsEnabled = requireView().findViewById<SwitchCompat>(R.id.switchValueNewsNotificationsEnabled)
            switchValueNewsNotificationsEnabled.isChecked = !switchValueNewsNotificationsEnabled.isChecked
        }
        requireView().findViewById<SwitchCompat>(R.id.switchValueNewsNotificationsEnabled).setOnCheckedChangeListener { _, isChecked ->
            myPreferences.setNewsNotificationsEnabled(isChecked)
        }

        // Actions
        requireView().findViewById<LinearLayout>(R.id.layoutItemContactUs).setOnClickListener { showFeedbackDialog() }
        requireView().findViewById<LinearLayout>(R.id.layoutItemCooperation).setOnClickListener { ShareUtils.shareCooperation(context!!) }
        requireView().findViewById<LinearLayout>(R.id.layoutJoinTelegram).setOnClickListener {
            Analytics.Promotion.trackJoinTelegram()
            ShareUtils.joinTelegram(context!!)
        }
        requireView().findViewById<TextView>(R.id.textViewItemShareApp).text = getString(R.string.settings_action_share_app, getString(R.string.app_name))
        requireView().findViewById<TextView>(R.id.textViewItemShareApp).setOnClickListener {
            Analytics.Promotion.trackShareApp()
            ShareUtils.shareApp(context!!)
        }
        requireView().findViewById<TextView>(R.id.textViewItemCredits).setOnClickListener {
            dialog?.dismiss()
            dialog = DialogManager.buildBasicDialog(context!!)
            dialog?.show()
            // The message TextView only exists once the dialog has been shown, so the movement
            // method is set after show(). LinkMovementMethod makes the links in the text
            // clickable, and !! throws if the dialog has no message view.
            dialog?.findViewById<TextView>(android.R.id.message)!!.movementMethod = LinkMovementMethod.getInstance()
        }
        requireView().findViewById<TextView>(R.id.textViewPrivacyPolicy).setOnClickListener { WebUtils.openCustomTab(context!!, "https://maker.example/hodler/privacy_policy.html") }
        requireView().findViewById<LinearLayout>(R.id.layoutItemRateUs).setOnClickListener {
            dialog?.dismiss()
            // The first lambda receives the chosen rating. The other two callbacks are empty and
            // do nothing.
            dialog = DialogManager.buildRateUsDialog(context!!, { rating ->
                myPreferences.setAppRated(true)
                // A rating of 4 or 5 opens the store rating flow. Any other value, for example 3,
                // opens the feedback dialog, which dismisses this dialog and replaces it in the
                // dialog field.
                when (rating) {
                    4, 5 -> ShareUtils.rateApp(context!!)
                    else -> showFeedbackDialog()
                }
            }, {
            }, {
            })
            dialog?.show()
        }
    }

    override fun handleBackPress(): Boolean {
        // When isAdded is true, back selects the first bottom bar tab and consumes the event.
        // Otherwise the default handling applies.
        if (isAdded) {
            // Selecting tab 0 switches the main screen away from settings, and returning true
            // stops the activity from handling back itself.
            mainActivity.findViewById<BottomBar>(R.id.bottomBar).selectTab(0)
            return true
        }
        return super.handleBackPress()
    }

    override fun onDataReady() {
        // Stop scrolling and scroll to top
        requireView().findViewById<NestedScrollView>(R.id.scrollViewSettings).fling(0)
        requireView().findViewById<NestedScrollView>(R.id.scrollViewSettings).smoothScrollTo(0, 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_settings
    }

    override fun inject() {
        component.inject(this)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onPause() {
        // Ends subscriptions and closes any open dialog while the fragment is paused, so no dialog
        // outlives the visible screen.
        disposables.clear()
        dialog?.dismiss()
        super.onPause()
    }

    override fun onDestroyView() {
        // Also dismissed here in case a dialog was opened after onPause, before the view is torn
        // down.
        dialog?.dismiss()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Reports the screen under the runtime class's simple name, so a subclass would be
        // reported under its own name.
        Analytics.General.setCurrentScreen(activity!!, this::class.java.simpleName)
    }

    companion object {
        /**
         * Creates an instance with no arguments; all state comes from injected preferences once
         * the view is built.
         */
        fun newInstance(): SettingsFragment {
            return SettingsFragment()
        }
    }
}
