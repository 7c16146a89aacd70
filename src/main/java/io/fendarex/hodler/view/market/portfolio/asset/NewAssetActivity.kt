/*
 * Runs an asset entry screen: the user picks a coin pair in an embedded ChoosePairFragment, then
 * types either a coin amount or a total value, and the other field is recalculated from the pair's
 * last price. All screen state lives in one AssetBundle, which is validated before submitAsset
 * turns it into an Asset for the presenter. Views and click or touch listeners are wired once in
 * afterCreate, while the Rx text subscriptions live only from onStart to onStop. onStart also
 * sends any pending asset id and price request to the presenter, and the view callbacks showAsset
 * and showPrice replace the bundle or price and redraw the fields. The value field stays disabled
 * until showPrice runs, and the amount field until a pair is chosen or a price arrives.
 */
package io.fendarex.hodler.view.market.portfolio.asset

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.MotionEvent
import android.widget.PopupWindow
import android.widget.Toast

import com.evernote.android.state.State
import com.jakewharton.rxbinding2.widget.textChanges

import io.fendarex.hodler.R
import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.data.bundles.AssetBundle
import io.fendarex.hodler.data.models.portfolio.Asset
import io.fendarex.hodler.enums.Currency
import io.fendarex.hodler.extensions.hideKeyboard
import io.fendarex.hodler.extensions.isVisible
import io.fendarex.hodler.extensions.setVisible
import io.fendarex.hodler.utils.AmountTextWatcher
import io.fendarex.hodler.utils.PriceTextWatcher
import io.fendarex.hodler.utils.ScreenUtils
import io.fendarex.hodler.utils.ToastHelper
import io.fendarex.hodler.utils.format.PriceFormatUtils
import io.fendarex.hodler.view.base.mvp.MvpActivity
import io.fendarex.hodler.view.newalert.choosepair.ChoosePairFragment
import io.reactivex.disposables.CompositeDisposable

import java.text.NumberFormat
import java.text.ParsePosition
import java.util.Locale

import javax.inject.Inject

import kotlinx.android.synthetic.main.activity_add_asset.*

import timber.log.Timber

class NewAssetActivity :
        MvpActivity<INewAssetView, NewAssetPresenter>(),
        INewAssetView,
        ChoosePairFragment.IChoosePairListener {

    /**
     * Gives the display currency used for symbols, formatting and price requests.
     */
    @Inject lateinit var myPreferences: MyPreferences

    private lateinit var valueTextWatcher: PriceTextWatcher
    private lateinit var amountTextWatcher: AmountTextWatcher

    /**
     * Created on the first tip click and then reused; any touch-down on layoutTouchInterceptor
     * dismisses it.
     */
    private var popupWindow: PopupWindow? = null

    private lateinit var choosePairFragment: ChoosePairFragment
    /**
     * Id read from the intent extras; onStart sends it to presenter.searchSubject and then sets it
     * to null.
     */
    private var  assetId: String? = null

    private val disposables = CompositeDisposable()

    /** True while the amount field drives the value field, false while the value field drives the amount. */
    private var amountDriven = true

    /**
     * Holds the pair, amount, price, name and portfolio id; the StateSaver keeps it across
     * recreation under the key "Bundle".
     */
    @State
    var bundle: AssetBundle = AssetBundle()

    companion object {}

    override fun getLayoutId() = R.layout.activity_add_asset

    override fun afterCreate() {

        super.afterCreate()

        tvAggregatedTip.setOnClickListener { showAggregatedPopup() }

        choosePairFragment = supportFragmentManager.findFragmentById(R.id.fragmentChoosePair) as ChoosePairFragment
        choosePairFragment.listener = this

        // Only one close icon shows at a time: the plain one finishes the screen, while the search
        // one only hides the pair picker.
        ivMenuClose.setVisible(!layoutChoosePairFrame.isVisible())
        ivMenuCloseSearch.setVisible(layoutChoosePairFrame.isVisible())

        ivMenuClose.setOnClickListener { finish() }
        ivMenuCloseSearch.setOnClickListener { hideChoosePair() }

        layoutAssetPair.setOnClickListener { showChoosePair() }

        valueTextWatcher = PriceTextWatcher(
                etAssetValue,
                Currency.getSymbol(myPreferences.getCurrency()))

        amountTextWatcher = AmountTextWatcher(
                etAssetAmount,
                "")

        etAssetValue.addTextChangedListener(valueTextWatcher)
        etAssetAmount.addTextChangedListener(amountTextWatcher)

        // Both fields start disabled; onPairSelected enables the amount field and showPrice
        // enables both.
        etAssetValue.isEnabled = false
        etAssetAmount.isEnabled = false

        // While the value field is disabled, a touch-down shows a hint to choose a coin first;
        // returning false lets the touch still reach the views beneath.
        layoutAssetTouchInterceptor.setOnTouchListener { _, motionEvent ->

            if (! etAssetValue.isEnabled) { // is disabled?

                // handle clicks
                if (motionEvent.action == MotionEvent.ACTION_DOWN) {

                    ToastHelper
                            .makeToastFromResource(
                                    this,
                                    R.string.asset_choose_coin,
                                    Toast.LENGTH_SHORT)
                            .show()
                }
            }

            return@setOnTouchListener false // propagate touch event
        }

        layoutTouchInterceptor.setOnTouchListener { _, motionEvent ->

            if (motionEvent.action == MotionEvent.ACTION_DOWN) {

                popupWindow?.dismiss()
            }

            return@setOnTouchListener false
        }

        tvAddAsset.setOnClickListener {

            layoutNewAsset.hideKeyboard(this)

            // A null validationError means the bundle can be submitted; otherwise it is a string
            // resource shown as a toast.
            val validationError = bundle.validationError

            when {
                // Valid
                validationError == null -> {
                    submitAsset()
                }
                // Invalid
                else -> {
                    ToastHelper
                            .makeToastFromResource(
                                    this,
                                    validationError,
                                    Toast.LENGTH_SHORT)
                            .show()
                }
            }
        }
    }

    override fun inject() {
        component.injectNewAssetActivity(this)
    }

    override fun onBackPressed() {

        // Back closes the pair picker first and only leaves the screen once the picker is hidden.
        if (layoutChoosePairFrame.isVisible()) {

            hideChoosePair()
            return
        }

        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        refreshPairViews()
    }

    override fun onStart() {

        super.onStart()

        // An empty name is stored as null.
        disposables.add(etAssetName
                .textChanges()
                .map { it.toString() }
                .subscribe {
                    bundle.assetName = if (it.isEmpty()) null else it
                })

        disposables.add(etAssetAmount
                .textChanges()
                .map { it.toString() }
                .subscribe {

                    // The treeCount check skips building the log string when no Timber tree is
                    // planted.
                    if (Timber.treeCount() > 0) {

                        Timber.d("#NEW_ASSET_ACTIVITY: etAssetAmount.textChanges() -> \"$it\"")
                    }

                    val symbol = amountTextWatcher.coinSymbol

                    // Clear value and amount
                    if (it.isEmpty() || it == " $symbol" || it == ".") {

                        etAssetValue.text.clear()
                        bundle.amount = null
                    }

                    // Parse amount
                    else {

                        var str = it
                        if (it.contains(symbol)) {

                            // Removes the space and the symbol suffix: "1.5 BTC" with "BTC" is 7
                            // chars, and 7 - 3 - 1 = 3, which leaves "1.5".
                            str = str.substring(0, str.length - symbol.length - 1)
                        }

                        // Locale.US makes "." the decimal point and "," grouping, so "1,234.5"
                        // parses to 1234.5; text with no leading number, e.g. "-", gives no amount.
                        val amount = NumberFormat.getNumberInstance(Locale.US).parse(str, ParsePosition(0))?.toDouble()
                        // The amount is stored even when the value is not recalculated, so the
                        // bundle follows whatever this field shows.
                        bundle.amount = amount

                        // Skip calculation of the value
                        if (! amountDriven || amount == null) {

                            return@subscribe
                        }

                        // Calculate value
                        val price = bundle.price
                        if (price != null) {

                            val currencySymbol = Currency.getSymbol(myPreferences.getCurrency())
                            // For example, an amount of 0.5 at a price of 40000 gives 20000.0,
                            // written with the currency symbol in front; that setText reaches the
                            // value subscriber, whose amountDriven filter stops it.
                            val totalValue = amount * price
                            val totalValueText = currencySymbol + totalValue
                            PriceFormatUtils.formatCurrencyValue(
                                    totalValue,
                                    myPreferences.getCurrency())

                            etAssetValue.setText(totalValueText)
                        }
                    }
                })

        disposables.add(etAssetValue
                .textChanges()
                .map { it.toString() }
                // Skip calculating from where not driving it
                .filter { ! amountDriven }
                .subscribe {

                    val symbol = valueTextWatcher.currencySymbol

                    // The value text starts with the currency symbol: "$120" with "$" gives 120.0,
                    // and text no longer than the symbol gives null.
                    val targetValue = if (it.length > symbol.length) it.substring(symbol.length).toDoubleOrNull() else null

                    if (targetValue != null) { // Calculate amount

                        val price = bundle.price

                        if (price != null) { // Market price fetched

                            // For example, 120 at a price of 40000 gives 0.003 coins; that setText
                            // runs the amount subscriber, which stores the amount but leaves the
                            // value field alone because amountDriven is false.
                            val amountValue = targetValue / price

                            // Assumes a coin was chosen; !! throws if coinSymbol is null.
                            val coinSymbol = bundle.coinSymbol!!
                            val amountFormatted = PriceFormatUtils.formatSymbolPrice(amountValue, coinSymbol)
                            etAssetAmount.setText(amountFormatted)
                        }
                    }
                    else { // Clear amount

                        // Clearing the amount makes the amount subscriber clear this value field
                        // and bundle.amount as well.
                        etAssetAmount.text.clear()
                    }
                })

        // Whichever field gains focus becomes the driver; when the amount field loses focus,
        // driving also passes to the value side.
        etAssetAmount.setOnFocusChangeListener { _, hasFocus -> amountDriven = hasFocus }
        etAssetValue.setOnFocusChangeListener { _, hasFocus -> amountDriven = hasFocus.not() }

        // Load existing asset
        if (assetId != null) {

            // Set to null after sending so that a later onStart does not send it again.
            presenter.searchSubject.onNext(assetId!!)
            assetId = null
        }

        // Asks for the last price again on every start when a pair is set.
        publishPairSelection()
    }

    override fun onStop() {

        // clear() disposes the subscriptions but keeps the composite usable for the next onStart.
        disposables.clear()
        super.onStop()
    }

    override fun createPresenter(): NewAssetPresenter = NewAssetPresenter(this)

    override fun getView(): INewAssetView = this

    /**
     * Shows the new price and rewrites the amount field in coin format; that setText runs the
     * amount subscriber, which recomputes the value when the amount field is driving and a price
     * is set.
     */
    private fun updateLastPairPrice() {

        val price = bundle.price
        val value = PriceFormatUtils
                .formatCurrencyValue(
                        price,
                        myPreferences.getCurrency())

        // Update market price
        tvLastCoinPrice.text = value

        // Refresh amount text
        val amount = bundle.amount
        val coinSymbol = bundle.coinSymbol!!

        val amountFormatted = PriceFormatUtils.formatSymbolPrice(amount, coinSymbol)

        if (Timber.treeCount() > 0) {

            Timber.d("#NEW_ASSET_ACTIVITY: updateLastPairPrice() -> \"$amountFormatted\"")
        }

        etAssetAmount.setText(amountFormatted)
    }

    /**
     * Opens the pair picker and focuses its search; hideChoosePair reverses each of these steps.
     */
    private fun showChoosePair() {

        layoutChoosePairFrame.setVisible(true)

        ivMenuClose.setVisible(false)
        ivMenuCloseSearch.setVisible(true)

        choosePairFragment.focusSearch()
    }

    private fun hideChoosePair() {

        layoutChoosePairFrame.setVisible(false)

        ivMenuClose.setVisible(true)
        ivMenuCloseSearch.setVisible(false)

        choosePairFragment.clearSearchFocus()
    }

    private fun showAggregatedPopup() {

        // Built once on first use with a transparent background, then reused.
        if (popupWindow == null) {

            popupWindow = PopupWindow(this)
            popupWindow?.contentView = LayoutInflater
                    .from(this)
                    .inflate(R.layout.popup_aggregated_tip, layoutNewAsset, false)

            popupWindow?.setBackgroundDrawable(ContextCompat.getDrawable(this, R.color.colorTransparent))
        }

        // Shown below the tip, shifted 50 dp to the left.
        popupWindow
                ?.showAsDropDown(
                        tvAggregatedTip,
                        ScreenUtils.dpToPx(this, -50).toInt(),
                        0)
    }

    /**
     * If toAsset returns null, nothing is sent and no message is shown.
     */
    private fun submitAsset() {

        val asset = bundle.toAsset()

        if (asset != null) {

            if (Timber.treeCount() > 0) {

                Timber.d(asset.toString())
            }

            presenter
                    .assetSubject
                    .onNext(asset)
        }
    }

    private fun publishPairSelection() {

        // Asks for a price only when the bundle holds a full pair; getSymbolOrDefault may return
        // null, and then no request is sent.
        if (bundle.isComplete) {

            val symbol = myPreferences.getSymbolOrDefault(
                    bundle.cmcCoinId,
                    bundle.coinSymbol!!)

            if (symbol != null) {

                presenter
                        .getLastPrice
                        .onNext(Pair(symbol, myPreferences.getCurrency()))
            }
        }
    }

    /**
     * With an incomplete bundle this shows the empty layout and blanks the pair, price, amount and
     * name. With a complete one it points the amount watcher and field at the coin symbol, fills
     * in the amount, pair text and name, and shows the pair layout.
     */
    private fun refreshPairViews() {

        if (! bundle.isComplete) {

            layoutPairValue.setVisible(false)
            layoutPairEmpty.setVisible(true)

            tvTradingPair.text = ""
            tvLastCoinPrice.text = ""

            // Clean amount and name
            etAssetAmount.setText("")
            etAssetName.setText("")

            return
        }

        val layout =

                if (bundle.isComplete) {

                    // Format amount for displaying
                        val amount = bundle.amount
                        val coinSymbol = bundle.coinSymbol!!
                        val amountFormatted = PriceFormatUtils.formatSymbolPrice(amount, coinSymbol)

                        // Setup amount edit text
                        amountTextWatcher.coinSymbol = (
                                coinSymbol
                        )

                        etAssetAmount.coinSymbol = (
                                bundle.coinSymbol)

                        // Skips the write when the formatted text is only a space and the symbol,
                        // the form the amount subscriber treats as empty.
                        if (amountFormatted != " ${bundle.coinSymbol}") {

                            etAssetAmount.setText(amountFormatted)
                        }

                    // Setup trading pair and name
                    val tradingPair = "${bundle.coinSymbol}/${myPreferences.getCurrency()}"

                    tvTradingPair.text = tradingPair
                    etAssetName.setText(bundle.assetName)

                    layoutPairEmpty.setVisible(false)

                    layoutPairValue
                }

                else {

                    layoutPairValue.setVisible(false)
                    layoutPairEmpty
                }

        layout.setVisible(true)
    }

    /**
     * Stores the picked coin in the bundle and enables the amount field, then redraws and asks for
     * the price of the new pair.
     */
    override fun onPairSelected(coinId: Long, coinSymbol: String) {

        hideChoosePair()

        val coinName = presenter.findCoinName(coinId)

        bundle.cmcCoinId = coinId
        bundle.coinSymbol = coinSymbol
        bundle.coinName = coinName

        // Setup amount fields
        amountTextWatcher.coinSymbol = coinSymbol
        etAssetAmount.coinSymbol = coinSymbol
        etAssetAmount.isEnabled = true

        refreshPairViews()

        publishPairSelection()
    }

    /**
     * Reads the portfolio id into the bundle and keeps the asset id for onStart; a null extras
     * bundle leaves both null.
     */
    override fun handleExtras(bundle: Bundle?) {

        this.bundle.portfolioId = bundle?.getString("arg::portfolio_id")

        this.assetId = bundle?.getString("arg::asset_id")
    }

    /**
     * A null asset is ignored; otherwise the whole bundle is replaced, and the views and the price
     * request are refreshed from it.
     */
    override fun showAsset(asset: Asset?) {

        if (asset == null) {

            return
        }

        this.bundle = AssetBundle.fromAsset(asset)
        this.assetId = asset.cmcCoinId.toString()

        refreshPairViews()

        publishPairSelection()
    }

    /**
     * A null price shows an error toast but is still stored, and the fields are still enabled; the
     * value and amount calculations then skip because the price is null.
     */
    override fun showPrice(price: Double?) {

        if (price == null) {

            ToastHelper
                    .makeToastFromResource(
                            this,
                            R.string.error_cmc_invalid_response,
                            Toast.LENGTH_LONG)
                    .show()
        }

        bundle.price = price

        // Enable input fields
        etAssetValue.isEnabled = true
        etAssetAmount.isEnabled = true

        updateLastPairPrice()
    }

    /**
     * A null message shows an empty toast.
     */
    override fun showError(message: String?) {

        ToastHelper.makeToast(this, message ?: "", Toast.LENGTH_SHORT).show()
    }

    /**
     * The spinner and the price text swap visibility.
     */
    override fun showProgress(show: Boolean) {

        pbLoadingLastPrice.setVisible(show)
        tvLastCoinPrice.setVisible(! show)
    }

    override fun closeScreen() {

        // Finishes after 250 ms, posted through the root layout.
        layoutNewAsset.postDelayed({ finish() }, 250)
    }

}
