/*
 * Stores portfolios and their assets in the default Realm and exposes them as detached copies, Rx
 * streams or asynchronous writes. Construction injects dependencies through the app component and,
 * on the first run as recorded in preferences, selects and seeds a sample portfolio with four
 * assets. createAsset and createPortfolio wrap async transactions in Singles that close their
 * instance when done or disposed. The delete methods queue transactions and report nothing back.
 * Reads either copy the results out and close the instance, or hand the open instance to the
 * observable helpers.
 */
package io.fendarex.hodler.data

import android.content.Context
import io.fendarex.hodler.HodlerApp
import io.fendarex.hodler.R
import io.fendarex.hodler.data.models.portfolio.Asset
import io.fendarex.hodler.data.models.portfolio.Portfolio
import io.fendarex.hodler.extensions.asFirstOptionalObjectCopyObservable
import io.fendarex.hodler.extensions.asListCopyObservable
import io.fendarex.hodler.network.cryptocompare.CryptoCompareApi
import io.fendarex.hodler.network.general.MainApi
import io.fendarex.hodler.utils.Optional
import io.reactivex.Observable
import io.reactivex.Single
import io.realm.Realm
import java.util.UUID
import javax.inject.Inject

class PortfolioRepository {

    @Inject lateinit var context: Context
    @Inject lateinit var mainApi: MainApi
    @Inject lateinit var cryptoCompareApi: CryptoCompareApi
    @Inject lateinit var myPreferences: MyPreferences

    init {
        // Must run first: context and myPreferences are lateinit and are read just below.
        HodlerApp.appComponent.injectPortfolioRepository(this@PortfolioRepository)

        if (!myPreferences.isInitialPortfolioCreated()) {
            // The flag is set before the seed write is queued, so later constructions never seed
            // again, whatever the write's outcome.
            myPreferences.setInitialPortfolioCreated(true)

            val name = context.resources.getString(R.string.first_portfolio_name)
            createInitialPortfolio(name)
        }
    }

    private fun createInitialPortfolio(name: String) {
        // A fixed id makes copyToRealmOrUpdate overwrite an existing initial portfolio instead of
        // adding a second one.
        val portfolio = Portfolio(INITIAL_PORTFOLIO_ID, name)

        // The selection is stored at once, before the asynchronous write has created the
        // portfolio.
        myPreferences.setSelectedPortfolioId(portfolio.id)

        val bitcoinAsset = Asset(
                id = null,
                portfolioId = portfolio.id,
                cmcCoinId = 1,
                coinName = "Bitcoin",
                coinSymbol = "BTC",
                amount = 0.55,
                assetName = null
        )

        val ethereumAmountBitstamp = Asset(
                id = null,
                portfolioId = portfolio.id,
                cmcCoinId = 1027,
                coinName = "Ethereum",
                coinSymbol = "ETH",
                amount = 2.5,
                assetName = "Bistamp"
        )

        // Same coin as the asset above but a different assetName, so one portfolio can hold
        // several entries for the same coin.
        val ethereumAmountLocalEthereum = Asset(
                id = null,
                portfolioId = portfolio.id,
                cmcCoinId = 1027,
                coinName = "Ethereum",
                coinSymbol = "ETH",
                amount = 1.12,
                assetName = "localethereum"
        )

        val adaDonations = Asset(
                id = null,
                portfolioId = portfolio.id,
                cmcCoinId = 2010,
                coinName = "Cardano",
                coinSymbol = "ADA",
                amount = 11400.0,
                assetName = "Donations"
        )

        // use closes this instance as soon as the transaction is queued; the writes run later on
        // the realm passed to the lambda.
        Realm.getDefaultInstance().use { it.executeTransactionAsync { realm ->
            realm.copyToRealmOrUpdate(portfolio)
            // All five objects go in one transaction, so either the portfolio and its assets are
            // all written or none are.
            realm.copyToRealmOrUpdate(bitcoinAsset)
            realm.copyToRealmOrUpdate(ethereumAmountBitstamp)
            realm.copyToRealmOrUpdate(ethereumAmountLocalEthereum)
            realm.copyToRealmOrUpdate(adaDonations)

        } }
    }

    /**
     * Wraps the async transaction in a Single that emits the same asset object it was given.
     * Success is delivered only while subscribed. Disposing cancels a transaction that has not
     * finished. The cancellable also runs once the Single has emitted or failed, so it closes the
     * instance on every path.
     */
    fun createAsset(asset: Asset): Single<Asset> {
        // Nothing touches Realm until subscription, and each subscription opens its own instance
        // and runs its own transaction.
        return Single.just(asset).flatMap { newAsset ->
            Single.create<Asset> { emitter ->
                val realm = Realm.getDefaultInstance()
                val task = realm
                        .executeTransactionAsync(Realm.Transaction { it.copyToRealmOrUpdate(newAsset) }, {
                            if (!emitter.isDisposed)
                                emitter.onSuccess(newAsset)
                        }, { e ->
                            emitter.onError(e)
                        })
                emitter.setCancellable {
                    if (!task.isCancelled) {
                        task.cancel()
                    }
                    realm.close()
                }
            }
        }
    }

    /**
     * The id is made once per call, not per subscription, so subscribing twice writes the same id
     * twice and the second write updates rather than duplicates.
     */
    fun createPortfolio(name: String): Single<String> {
        val id = UUID.randomUUID().toString()
        return Single.just(Pair(id, name)).flatMap { idAndName ->
            Single.create<Pair<String, String>> { emitter ->
                val realm = Realm.getDefaultInstance()
                val task = realm.executeTransactionAsync(Realm.Transaction { it.copyToRealmOrUpdate(Portfolio(idAndName.first, idAndName.second)) }, {
                    // As in createAsset, success is not emitted after disposal.
                    if (!emitter.isDisposed)
                        emitter.onSuccess(idAndName)
                }, { e ->
                    emitter.onError(e)
                })
                // This also runs once the Single has emitted or failed, so it closes the instance.
                emitter.setCancellable {
                    if (!task.isCancelled) {
                        task.cancel()
                    }
                    realm.close()
                }
            }
        }.map { it.first }

    }

    /**
     * Returns portfolios ordered by createdAt, ascending by Realm's default, or an empty list when
     * there are none.
     */
    fun getPortfolios(): List<Portfolio> {
        val realm = Realm.getDefaultInstance()

        val query = realm.where(Portfolio::class.java)
        val results = query.sort(PORTFOLIO_FIELD_CREATED_AT).findAll()

        // copyFromRealm detaches the objects, so they stay usable after the instance is closed
        // here.
        return realm.copyFromRealm(results).also { realm.close() }
    }

    /**
     * The results are live and sorted by createdAt; the open instance goes to asListCopyObservable
     * together with them.
     */
    fun observePortfolios(): Observable<List<Portfolio>> {
        val realm = Realm.getDefaultInstance()

        val query = realm.where(Portfolio::class.java)
        val results = query.sort(PORTFOLIO_FIELD_CREATED_AT).findAll()

        return results.asListCopyObservable(realm)
    }

    /**
     * Removes only Portfolio rows matching the id; assets with that portfolioId are not touched
     * here, and an unknown id deletes nothing.
     */
    fun deletePortfolio(id: String) {
        Realm.getDefaultInstance().use { realm -> realm.executeTransactionAsync {
            val portfolios = it.where(Portfolio::class.java)
            portfolios.equalTo(PORTFOLIO_FIELD_ID, id).findAll().deleteAllFromRealm()
        } }
    }

    /**
     * At most one row matches the id, and the helper reports it as an Optional of its first
     * element.
     */
    fun observePortfolio(id: String): Observable<Optional<Portfolio>> {
        val realm = Realm.getDefaultInstance()

        val query = realm.where(Portfolio::class.java)
        val results = query.equalTo(PORTFOLIO_FIELD_ID, id).findAll()

        return results.asFirstOptionalObjectCopyObservable(realm)
    }

    /**
     * A missing id makes findFirst return null, so the transaction does nothing.
     */
    fun deleteAsset(id: String) {
        Realm.getDefaultInstance().use { realm -> realm.executeTransactionAsync {
            val assets = it.where(Asset::class.java)
            val asset = assets.equalTo(ASSET_FIELD_ID, id).findFirst()
            if (asset != null)
                asset.deleteFromRealm()
        } }
    }

    /**
     * No sort is applied, so assets come in the order the query returns them.
     */
    fun observeAssets(portfolioId: String): Observable<List<Asset>> {
        val realm = Realm.getDefaultInstance()

        val query = realm.where(Asset::class.java)
        val results = query.equalTo(ASSET_FIELD_PORTFOLIO_ID, portfolioId).findAll()

        return results.asListCopyObservable(realm)
    }

    /**
     * Returns a managed, live object tied to the instance opened here and to the calling thread,
     * or null when no asset has that id.
     */
    fun getAsset(assetId: String): Asset? {
        val realm = Realm.getDefaultInstance()

        val query = realm.where(Asset::class.java)
        return query.equalTo(ASSET_FIELD_ID, assetId).findFirst()
    }

    /**
     * The field names must match the model properties, because queries look them up by string.
     */
    companion object {
        private const val INITIAL_PORTFOLIO_ID = "id.initial_portfolio"
        private const val PORTFOLIO_FIELD_ID = "id"
        private const val PORTFOLIO_FIELD_CREATED_AT = "createdAt"
        private const val ASSET_FIELD_ID = "id"
        private const val ASSET_FIELD_PORTFOLIO_ID = "portfolioId"
    }

}
