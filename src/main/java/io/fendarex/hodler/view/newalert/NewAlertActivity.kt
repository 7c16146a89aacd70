/*
 * Builds a price alert from user input (pair, target price, direction, color, note and
 * persistence), all held in one PriceAlertBundle that @State saves across recreation. Input flows
 * one way: click listeners and Rx text streams write into the bundle, and the update methods
 * redraw views from it. Lookups go out through the presenter's subjects and come back through
 * INewAlertView callbacks such as showCoinPair, showPrice and showAlert, which fill the bundle and
 * redraw. onStart opens the text streams and starts the first lookup. onStop closes the streams
 * and drops any tip popup.
 */
package io.fendarex.hodler.view.newalert

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import android.widget.Toast

import com.evernote.android.state.State
import com.jakewharton.rxbinding2.widget.RxTextView

import io.fendarex.hodler.R
import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.data.bundles.PriceAlertBundle
import io.fendarex.hodler.data.models.alerts.PriceAlert
import io.fendarex.hodler.enums.CryptoCurrency
import io.fendarex.hodler.enums.Currency
import io.fendarex.hodler.enums.Exchange
import io.fendarex.hodler.enums.alert.AlertDirection
import io.fendarex.hodler.extensions.hideKeyboard
import io.fendarex.hodler.extensions.isVisible
import io.fendarex.hodler.extensions.setVisible
import io.fendarex.hodler.utils.ColorUtils
import io.fendarex.hodler.utils.PriceTextWatcher
import io.fendarex.hodler.utils.ScreenUtils
import io.fendarex.hodler.utils.ToastHelper
import io.fendarex.hodler.utils.analytics.Analytics
import io.fendarex.hodler.utils.format.PriceFormatUtils
import io.fendarex.hodler.view.base.mvp.MvpActivity
import io.fendarex.hodler.view.newalert.choosepair.ChoosePairFragment
import io.fendarex.hodler.views.CircleView
import io.reactivex.disposables.CompositeDisposable

import java.util.Random
import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_new_alert.*

import timber.log.Timber

class NewAlertActivity : MvpActivity<INewAlertView, NewAlertPresenter>(), INewAlertView, ChoosePairFragment.IChoosePairListener {

    @Inject lateinit var myPreferences: MyPreferences

    /**
     * Used only as an analytics argument when the alert is submitted.
     */
    @State var launchScreen: String? = null
    /**
     * Single source of truth for the alert being edited. showAlert replaces it wholesale when
     * cloning.
     */
    @State var bundle = PriceAlertBundle()
    // Set when the user taps Above or Below; until then the typed target picks the direction.
    @State var directionTapped = false

    private lateinit var choosePairFragment: ChoosePairFragment
    private lateinit var targetPriceTextWatcher: PriceTextWatcher
    private lateinit var alertColors: IntArray
    private var cloneAlertId: String? = null

    /**
     * Resolved once in afterCreate and used only for the quote-currency text color.
     */
    private var primaryColor = 0
    private var btcColor = 0
    private var disabledColor = 0

    /**
     * One popup is shared by both tips. It is built lazily from the layout of whichever tip
     * creates it, and kept until the touch interceptor or onStop drops it.
     */
    private var popupWindow: PopupWindow? = null

    /**
     * Holds the text-change subscriptions from onStart until onStop.
     */
    private val disposables = CompositeDisposable()

    /**
     * Highlights the chosen direction and shows its change row only when the change's sign agrees.
     * For example, with last 100, target 90 and Below, the change is -10, so the Below row shows.
     * A null direction clears both buttons and both rows.
     */
    private fun updateDirectionViews() {
        val direction = bundle.direction
        val lastPrice = bundle.lastPrice

        val targetPrice = bundle.targetPrice
        // The change stays null when either price is missing, so neither row can show.
        val priceChange = if (targetPrice != null && lastPrice != null) {
            targetPrice - lastPrice
        } else {
            null
        }

        when (direction) {
            AlertDirection.Below -> {
                tvDirectionAbove.background = null
                tvDirectionAbove.setTextColor(ColorUtils.getThemeColor(this, R.attr.alertDirectionTextColor))
                tvDirectionBelow.setBackgroundColor(ColorUtils.getThemeColor(this, R.attr.alertDirectionBelowColor))
                tvDirectionBelow.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                layoutPriceChangeAbove.setVisible(false)
                layoutPriceChangeBelow.setVisible(priceChange?.let { it < 0 } ?: false)
            }
            AlertDirection.Above -> {
                tvDirectionBelow.background = null
                tvDirectionBelow.setTextColor(ColorUtils.getThemeColor(this, R.attr.alertDirectionTextColor))
                tvDirectionAbove.setBackgroundColor(ColorUtils.getThemeColor(this, R.attr.alertDirectionAboveColor))
                tvDirectionAbove.setTextColor(ContextCompat.getColor(this, R.color.colorWhite))
                layoutPriceChangeBelow.setVisible(false)
                layoutPriceChangeAbove.setVisible(priceChange?.let { it >= 0 } ?: false)
            }
            else -> {
                tvDirectionAbove.background = null
                tvDirectionAbove.setTextColor(ColorUtils.getThemeColor(this, R.attr.alertDirectionTextColor))
                layoutPriceChangeAbove.setVisible(false)
                tvDirectionBelow.background = null
                tvDirectionBelow.setTextColor(ColorUtils.getThemeColor(this, R.attr.alertDirectionTextColor))
                layoutPriceChangeBelow.setVisible(false)
            }
        }

        // Once a direction is set, focus moves to the target field for typing.
        if (direction != null) {
            etTargetPrice.requestFocus()
        }
    }

    /**
     * Toggles the quote currency and clears both prices, since they belong to the old quote. It
     * fetches a new price only when the pair is complete.
     */
    private fun resetForNewPair() {
        // If the quote is the default crypto code, it becomes the preferred currency; otherwise it
        // becomes the default crypto code.
        val newCurrency = if (bundle.toCurrency == CryptoCurrency.defaultCode) {
            myPreferences.getCurrency()
        } else {
            CryptoCurrency.defaultCode
        }

        bundle.toCurrency = newCurrency
        bundle.targetPrice = null
        bundle.lastPrice = null

        // Clearing the text also fires the target-price stream, which sets targetPrice to null and
        // hides the change rows.
        etTargetPrice.setText("")
        etTargetPrice.hint = ""

        // Runs before the fetch so the watcher's currency symbol already matches the new quote.
        updatePairViews()

        val fromSymbol = bundle.fromCurrency
        val toSymbol = bundle.toCurrency

        if (bundle.isComplete) {
            presenter.getLastPrice.onNext(Pair(fromSymbol!!, toSymbol!!))
        }
    }

    /**
     * Reached only when validationError is null. If toPriceAlert still returns null, nothing is
     * tracked or sent.
     */
    private fun submitAlert() {
        // Logs the bundle only when a Timber tree is planted.
        if (Timber.treeCount() > 0) {
            Timber.d(bundle.toString())
        }

        val priceAlert = bundle.toPriceAlert()

        if (priceAlert != null) {
            // The !! requires a coin id whenever the bundle converts to an alert.
            Analytics.Alerts.trackCreateAlert(
                    bundle.cmcCoinId!!,
                    launchScreen,
                    priceAlert.fromCurrency,
                    priceAlert.toCurrency,
                    priceAlert.note != null && priceAlert.note!!.isNotEmpty()
            )
            presenter.createAlertSubject.onNext(priceAlert)
        }
    }

    /**
     * Shows the pair picker and swaps the close icons: ivMenuCloseSearch closes the picker, while
     * ivMenuClose finishes the screen.
     */
    private fun showChoosePair() {
        layoutChoosePairFrame.setVisible(true)
        ivMenuClose.setVisible(false)
        ivMenuCloseSearch.setVisible(true)
        choosePairFragment.focusSearch()
    }

    private fun hideChoosePair() {
        layoutChoosePairFrame.setVisible(false)
        ivMenuCloseSearch.setVisible(false)
        ivMenuClose.setVisible(true)
        choosePairFragment.clearSearchFocus()
    }

    /**
     * Builds the popup only when none exists, so its content is whichever tip layout created it.
     * The touch interceptor and onStop drop it, so a later tap rebuilds it.
     */
    private fun showAggregatedTip() {
        if (popupWindow == null) {
            popupWindow = PopupWindow(this)
            popupWindow?.contentView = LayoutInflater.from(this).inflate(
                    R.layout.popup_aggregated_tip,
                    layoutNewAlert,
                    false
            )
            popupWindow?.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.colorTransparent))
        }

        // Shifts the popup 50 dp to the left of the tip, converted to pixels.
        popupWindow?.showAsDropDown(tvAggregatedTip, ScreenUtils.dpToPx(this, -50).toInt(), 0)
    }

    private fun showBtcAlertsTip() {
        if (popupWindow == null) {
            popupWindow = PopupWindow(this)
            popupWindow?.contentView = LayoutInflater.from(this).inflate(
                    R.layout.popup_btc_alerts_tip,
                    layoutNewAlert,
                    false
            )
            popupWindow?.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.colorTransparent))
        }

        popupWindow?.showAsDropDown(tvBtcAlertsTip, 0, 0)
    }

    /**
     * Uses the crypto symbol for the default crypto code. Otherwise it uses the fiat symbol,
     * falling back to the preferred currency when the quote is null.
     */
    private fun getCurrencySymbol(): String {
        val toCurrency = bundle.toCurrency
        return when {
            toCurrency == CryptoCurrency.defaultCode ->
                CryptoCurrency.getSymbol(CryptoCurrency.defaultCode)
            else -> Currency.getSymbol(toCurrency ?: myPreferences.getCurrency())
        }
    }

    /**
     * Tapping the color row toggles the chooser. Tapping a circle stores its color and closes the
     * chooser.
     */
    private fun setupColorChooser() {
        layoutAlertColor.setOnClickListener {
            layoutAlertColorChooser.setVisible(!layoutAlertColorChooser.isVisible())
        }

        val onColorClickedListener = View.OnClickListener {
            layoutAlertColorChooser.setVisible(false)

            // A tap on anything other than a CircleView only closes the chooser.
            val color = if (it is CircleView) it.circleColor else null

            if (color != null) {
                bundle.color = color
                updateColorCircle()
            }
        }

        // Each CircleView child gets the same listener; other children are skipped by the safe
        // cast.
        for (i in 0..layoutColorChooserContent.childCount) {
            (layoutColorChooserContent.getChildAt(i) as? CircleView)?.setOnClickListener(onColorClickedListener)
        }
    }

    /**
     * Keeps the watcher's symbol in step with the quote. The quote toggle is enabled only when a
     * coin is chosen and its id is not 1. The text color is disabledColor when disabled,
     * primaryColor for a non-default quote, and btcColor otherwise.
     */
    private fun updatePairViews() {
        targetPriceTextWatcher.currencySymbol = getCurrencySymbol()

        tvToCurrency.text = bundle.toCurrency
        // showCoinPair forces the preferred currency for coin id 1, and here the toggle is
        // disabled for it.
        tvToCurrency.isEnabled = bundle.cmcCoinId != null && bundle.cmcCoinId != 1L
        tvToCurrency.setTextColor(when {
            !tvToCurrency.isEnabled -> disabledColor
            bundle.toCurrency != CryptoCurrency.defaultCode -> primaryColor
            else -> btcColor
        })

        // The BTC alerts tip shows only while the quote is the default crypto code.
        tvBtcAlertsTip.setVisible(bundle.toCurrency == CryptoCurrency.defaultCode)

        // An incomplete pair shows the empty placeholder, clears the price texts and returns
        // early.
        if (!bundle.isComplete) {
            layoutPairValue.setVisible(false)
            layoutPairEmpty.setVisible(true)
            tvTradingPair.text = ""
            tvLastPairPrice.text = ""
            etTargetPrice.setText("")
            return
        }

        if (bundle.isComplete) {
            tvTradingPair.text = "${bundle.fromCurrency}/${bundle.toCurrency}"
            layoutPairEmpty.setVisible(false)
            layoutPairValue.setVisible(true)
        } else {
            layoutPairValue.setVisible(false)
            layoutPairEmpty.setVisible(true)
        }
    }

    /**
     * The formatted last price serves both as the displayed price and as the target field's hint.
     * The change is then recomputed against it.
     */
    private fun updateLastPrice() {
        val lastPriceFormatted = PriceFormatUtils.formatCurrencyValue(bundle.lastPrice, bundle.toCurrency ?: "")

        tvLastPairPrice.text = lastPriceFormatted
        etTargetPrice.hint = lastPriceFormatted

        updatePriceChange()
    }

    /**
     * Runs on every target edit and every price arrival. The field's text size is 16 for the
     * default crypto quote and 18 otherwise.
     */
    private fun updatePriceChange() {
        etTargetPrice.textSize = if (bundle.toCurrency == CryptoCurrency.defaultCode) 16F else 18F

        val targetPrice = bundle.targetPrice
        val lastPrice = bundle.lastPrice

        // With either price missing, both rows hide and the direction is left unchanged.
        if (targetPrice == null || lastPrice == null) {
            layoutPriceChangeAbove.setVisible(false)
            layoutPriceChangeBelow.setVisible(false)
            return
        }

        val priceChange = targetPrice - lastPrice

        val priceChangeFormatted = PriceFormatUtils.formatSignedPrice(priceChange, bundle.toCurrency ?: "")
        // The percent is taken relative to lastPrice. For example, last 200 and target 150 give a
        // change of -50, formatted both as a signed price and as a percent.
        val priceChangePercentFormatted = PriceFormatUtils.formatChangePercent(priceChange, lastPrice)

        // Both rows get the same text; only visibility decides which one shows.
        tvPriceChangeBelow.text = priceChangeFormatted
        tvPriceChangePercentBelow.text = priceChangePercentFormatted

        tvPriceChangeAbove.text = priceChangeFormatted
        tvPriceChangePercentAbove.text = priceChangePercentFormatted

        // Until the user taps a direction, the typed target picks it. With last price 100 and
        // target 110 the change is +10, so the direction is Above. A change of exactly 0 also
        // counts as Above.
        if (!directionTapped) {
            val direction = if (priceChange >= 0) AlertDirection.Above else AlertDirection.Below
            bundle.direction = direction
            updateDirectionViews()
        }

        // After a tapped direction, a target on the other side hides both rows. For example, with
        // Above tapped, last 100 and target 90, the change is -10 and nothing shows.
        when (bundle.direction) {
            AlertDirection.Below -> {
                layoutPriceChangeAbove.setVisible(false)
                layoutPriceChangeBelow.setVisible(priceChange < 0)
            }
            AlertDirection.Above -> {
                layoutPriceChangeBelow.setVisible(false)
                layoutPriceChangeAbove.setVisible(priceChange >= 0)
            }
            null -> {}
        }
    }

    /**
     * Falls back to transparent when no color is set.
     */
    private fun updateColorCircle() {
        circleViewAlertColor.circleColor = bundle.color
                ?: ContextCompat.getColor(this, R.color.colorTransparent)
    }

    /**
     * IChoosePairListener
     */

    override fun onPairSelected(coinId: Long, coinSymbol: String) {
        // Closes the picker and sends the coin id to the presenter, which answers through
        // showCoinPair.
        hideChoosePair()

        presenter.coinIdSubject.onNext(coinId)
    }

    /**
     * INewAlertView
     */

    override fun handleExtras(extras: Bundle?) {
        // Reads the launch arguments. A clone id takes priority over a coin id.
        launchScreen = extras?.getString("arg::launch_screen")
        cloneAlertId = extras?.getString("arg::clone_alert_id")

        if (cloneAlertId == null) {
            // The id stays null when the key is absent (opened from the Alerts tab). A clone takes
            // its coin from the loaded alert instead.
            bundle.cmcCoinId = extras?.get("arg::cmc_coin_id") as Long?
        }

        // Every launch starts with the preferred currency as the quote. For a clone, showAlert
        // later replaces the whole bundle.
        bundle.toCurrency = myPreferences.getCurrency()
    }

    override fun showAlert(priceAlert: PriceAlert) {
        // Replaces the whole bundle with the alert being cloned, then redraws every section and
        // refetches the price.
        bundle = PriceAlertBundle.fromPriceAlert(priceAlert)

        tvPairExchange.text = Exchange.getDisplayName(resources, bundle.exchange ?: "")

        updatePairViews()
        updateDirectionViews()

        // Setting the text also fires the target-price stream, which reparses it into
        // bundle.targetPrice.
        etTargetPrice.setText(PriceFormatUtils.formatCurrencyValue(bundle.targetPrice, bundle.toCurrency ?: myPreferences.getCurrency(), false, false))
        // Puts the cursor at the end of the restored text.
        etTargetPrice.setSelection(etTargetPrice.text.length)

        updateColorCircle()

        etAlertNote.setText(bundle.note)
        switchAlertPersistent.isChecked = bundle.isPersistent

        if (bundle.isComplete) {
            val fromSymbol = bundle.fromCurrency!!
            val toSymbol = bundle.toCurrency!!

            presenter.getLastPrice.onNext(Pair(fromSymbol, toSymbol))
        }
    }

    override fun showPrice(lastPrice: Double?) {
        // A null price shows an error toast but is still stored. That hides the change rows and
        // formats the hint from null.
        if (lastPrice == null) {
            ToastHelper.makeToastFromResource(this, R.string.toast_price_error, Toast.LENGTH_LONG).show()
        }

        bundle.lastPrice = lastPrice

        updateLastPrice()
    }

    override fun showCoinPair(cmcCoinId: Long?, coinSymbol: String?) {
        // Coin id 1 always gets the preferred currency as its quote.
        if (cmcCoinId != null && cmcCoinId == 1L) {
            bundle.toCurrency = myPreferences.getCurrency()
        }

        // Prices reset only when the coin or symbol actually changes. A repeated delivery of the
        // same coin, such as the one sent from onStart, keeps the user's target.
        if (bundle.cmcCoinId != cmcCoinId || bundle.fromCurrency != coinSymbol) {
            bundle.cmcCoinId = cmcCoinId
            // The symbol comes from preferences, keyed by coin id, with the received symbol as the
            // fallback.
            bundle.fromCurrency = coinSymbol?.let { myPreferences.getSymbolOrDefault(cmcCoinId, it) }
            bundle.targetPrice = null
            bundle.lastPrice = null

            etTargetPrice.setText("")
        }

        updatePairViews()
        // Runs before the fetch, so a cleared last price blanks the hint until showPrice arrives.
        updateLastPrice()

        if (bundle.isComplete) {
            val fromSymbol = bundle.fromCurrency!!
            val toSymbol = bundle.toCurrency!!

            presenter.getLastPrice.onNext(Pair(fromSymbol, toSymbol))
        }
    }

    override fun showError(message: String?) {
        ToastHelper.makeToast(this, message ?: "", Toast.LENGTH_SHORT).show()
    }

    override fun setProgressVisible(visible: Boolean) {
        // The spinner takes the place of the last-price text while loading.
        pbLoadingLastPrice.setVisible(visible)
        tvLastPairPrice.setVisible(!visible)
    }

    override fun closeScreen() {
        // Finishes after a 250 ms delay posted on the root layout.
        layoutNewAlert.postDelayed({ finish() }, 250)
    }

    /**
     * Lifecycle
     */

    override fun getLayoutId(): Int {
        return R.layout.activity_new_alert
    }

    override fun inject() {
        component.injectNewAlertActivity(this)
    }

    override fun afterCreate() {
        // Wires all listeners, then draws every section from the bundle, which may have been
        // restored by @State.
        alertColors = resources.getIntArray(R.array.alert_colors)

        primaryColor = ColorUtils.getThemeColor(this, R.attr.colorPrimary)
        btcColor = ColorUtils.getThemeColor(this, R.attr.colorBtc)
        disabledColor = ColorUtils.getThemeColor(this, R.attr.colorDisabled)

        tvAggregatedTip.setOnClickListener {
            showAggregatedTip()
        }

        tvBtcAlertsTip.setOnClickListener {
            showBtcAlertsTip()
        }

        // Returning false lets the touch go on to the views below. The handler only closes an open
        // tip, and drops it, so the next tip tap builds the popup of the tip tapped.
        layoutTouchInterceptor.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                popupWindow?.dismiss()
                popupWindow = null
            }

            false
        }

        // The fragment must be in the layout; otherwise the cast throws.
        choosePairFragment = supportFragmentManager.findFragmentById(R.id.fragmentChoosePair) as ChoosePairFragment
        choosePairFragment.listener = this

        setupColorChooser()

        // Matches the close icons to the picker's visibility, which may already be visible after
        // recreation.
        ivMenuClose.setVisible(!layoutChoosePairFrame.isVisible())
        ivMenuCloseSearch.setVisible(layoutChoosePairFrame.isVisible())

        ivMenuClose.setOnClickListener {
            finish()
        }

        ivMenuCloseSearch.setOnClickListener {
            hideChoosePair()
        }

        layoutAlertPair.setOnClickListener {
            showChoosePair()
        }

        tvDirectionBelow.setOnClickListener {
            // Marking the direction as tapped stops updatePriceChange from overriding it from the
            // typed target.
            bundle.direction = AlertDirection.Below
            directionTapped = true

            updateDirectionViews()
        }

        tvDirectionAbove.setOnClickListener {
            bundle.direction = AlertDirection.Above
            directionTapped = true

            updateDirectionViews()
        }

        tvToCurrency.setOnClickListener {
            resetForNewPair()
        }

        // Must come before the updatePairViews call below, which writes the watcher's currency
        // symbol.
        targetPriceTextWatcher = PriceTextWatcher(etTargetPrice, getCurrencySymbol())
        etTargetPrice.addTextChangedListener(targetPriceTextWatcher)

        switchAlertPersistent.setOnCheckedChangeListener { _, isChecked ->
            bundle.isPersistent = isChecked
        }

        tvCreateAlert.setOnClickListener {
            layoutNewAlert.hideKeyboard(this)

            // validationError is either null or a string resource id shown in the toast.
            val error = bundle.validationError

            if (error == null) {
                submitAlert()
            } else {
                ToastHelper.makeToastFromResource(this, error, Toast.LENGTH_SHORT).show()
            }
        }

        tvPairExchange.text = Exchange.getDisplayName(resources, bundle.exchange ?: "")

        updatePairViews()
        updateDirectionViews()

        // Restores the target text, for example after recreation.
        etTargetPrice.setText(bundle.targetPrice?.toString())
        etTargetPrice.setSelection(etTargetPrice.text.length)

        // A random palette color is picked once; @State keeps it across recreation.
        if (bundle.color == null) {
            bundle.color = alertColors[Random().nextInt(alertColors.size)]
        }

        updateColorCircle()

        etAlertNote.setText(bundle.note)
    }

    override fun onBackPressed() {
        // Back closes an open pair picker before leaving the screen.
        if (layoutChoosePairFrame.isVisible()) {
            hideChoosePair()
            return
        }

        super.onBackPressed()
    }

    override fun onStart() {
        super.onStart()

        // RxBinding emits the current text on subscribe as well as on changes. An empty note is
        // stored as null.
        disposables.add(RxTextView.textChanges(etAlertNote)
                .map { it.toString() }
                .subscribe {
                    bundle.note = if (it.isEmpty()) null else it
                })

        disposables.add(RxTextView.textChanges(etTargetPrice)
                .map { it.toString() }
                .subscribe {
                    // The watcher prefixes the text with the currency symbol, so that many
                    // characters are stripped before parsing. With symbol "$", "$12.5" gives 12.5.
                    // A bare "$" or unparsable text gives null.
                    val targetPrice = if (it.length > targetPriceTextWatcher.currencySymbol.length) {
                        it.substring(targetPriceTextWatcher.currencySymbol.length).toDoubleOrNull()
                    } else {
                        null
                    }

                    bundle.targetPrice = targetPrice

                    updatePriceChange()
                })

        // The clone id wins and is consumed. Otherwise a complete pair refetches its price, and an
        // incomplete one resolves its coin id.
        if (cloneAlertId != null) {
            presenter.cloneAlertIdSubject.onNext(cloneAlertId!!)
            cloneAlertId = null
        } else if (bundle.isComplete) {
            val fromSymbol = bundle.fromCurrency!!
            val toSymbol = bundle.toCurrency!!

            presenter.getLastPrice.onNext(Pair(fromSymbol, toSymbol))
        } else {
            val cmcCoinId = bundle.cmcCoinId

            if (cmcCoinId != null) {
                presenter.coinIdSubject.onNext(cmcCoinId)
            }
        }
    }

    override fun onStop() {
        // Stops the text streams while stopped. Dropping the popup means the next tip tap builds a
        // fresh one.
        disposables.clear()
        popupWindow?.dismiss()
        popupWindow = null

        super.onStop()
    }

    override fun createPresenter(): NewAlertPresenter {
        // The presenter is built with this activity as its view.
        return NewAlertPresenter(this)
    }

    override fun getView(): INewAlertView {
        return this
    }

    companion object

}
