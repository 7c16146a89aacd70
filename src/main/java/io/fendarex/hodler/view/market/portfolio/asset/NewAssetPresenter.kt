/*
 * Drives the add-asset screen through three subjects that onViewAttached subscribes into the
 * shared disposables. A searched id is looked up as a stored asset and shown. An asset sent to
 * assetSubject is saved, and then the screen closes. A coin pair sent to getLastPrice starts a
 * progress indicator and a price fetch that is polled. The repositories are injected while the
 * presenter is being constructed, before any subscription can use them.
 */
package io.fendarex.hodler.view.market.portfolio.asset

import android.content.Context
import io.fendarex.hodler.HodlerApp
import io.fendarex.hodler.data.AssetRepository
import io.fendarex.hodler.data.MyPreferences
import io.fendarex.hodler.data.PortfolioRepository
import io.fendarex.hodler.data.models.portfolio.Asset
import io.fendarex.hodler.extensions.pollEvery
import io.fendarex.hodler.network.cryptocompare.CryptoCompareResponse
import io.fendarex.hodler.utils.Optional
import io.fendarex.hodler.utils.analytics.Analytics
import io.fendarex.hodler.view.base.mvp.MvpPresenter
import io.reactivex.subjects.PublishSubject
import timber.log.Timber
import java.util.concurrent.TimeUnit
import javax.inject.Inject

class NewAssetPresenter(private val context: Context) : MvpPresenter<INewAssetView>() {

    @Inject
    lateinit var assetRepository: AssetRepository

    @Inject
    lateinit var preferences: MyPreferences

    @Inject
    lateinit var portfolioRepository: PortfolioRepository

    val searchSubject = PublishSubject.create<String>()

    val assetSubject: PublishSubject<Asset> = PublishSubject.create()

    val getLastPrice = PublishSubject.create<Pair<String, String>>()

    init {
        HodlerApp.appComponent.injectNewAssetPresenter(this)
    }

    /**
     * Returns null when assetRepository finds no coin with this id.
     */
    fun findCoinName(id: Long) = assetRepository.findCoinById(id)?.name

    override fun onViewAttached(firstTime: Boolean) {
        disposables.add(searchSubject
                .map { Optional.of(portfolioRepository.getAsset(it)) }
                .subscribe { view.showAsset(it.getValueOrNull()) })

        // Debounce keeps only the last asset emitted within 500 ms, so quick repeated sends create
        // a single asset. There is no retry, so an error from createAsset ends this chain.
        disposables.add(assetSubject
                .debounce(500, TimeUnit.MILLISECONDS)
                .flatMapSingle { portfolioRepository.createAsset(it) }
                .subscribe({ asset ->
                    Analytics.Portfolio.trackAddPortfolioAsset(asset.cmcCoinId)
                    view.closeScreen()
                }, { e ->
                    view.showError(e.localizedMessage)
                    Timber.e(e)
                }))

        // A failed fetch is logged and replaced with an empty CryptoCompareResponse, so it reaches
        // the map below and shows as no price instead of an error.
        disposables.add(getLastPrice
                .doOnNext { view.showProgress(true) }
                .flatMapSingle { assetRepository.fetchLatestCoinPrice(it.first, it.second).onErrorReturn { Timber.e(it); CryptoCompareResponse() } }
                .pollEvery(3000)
                // A missing, empty or zero close price means no price is known
                .map {
                    // Only the first data entry counts. For example, closes [42.5, 40.0] give
                    // 42.5, while [0.0] or an empty list give an empty Optional.
                    Optional.of(if (it.isSuccess()) it.data?.takeIf { it.isNotEmpty() }?.get(0)?.close.takeUnless { it == 0.0 } else null)
                }
                .subscribe(
                        { price ->
                            view.showProgress(false)
                            view.showPrice(price.getValueOrNull())
                        },
                        { e ->
                            view.showProgress(false)
                            // A failed fetch arrives above as no price. Any other error ends this
                            // chain, so later getLastPrice emissions get no progress or price updates.
                            view.showError(e.localizedMessage)
                            Timber.e(e)
                        }))

    }

}
