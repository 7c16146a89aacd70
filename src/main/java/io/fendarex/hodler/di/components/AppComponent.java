/*
 * Declares what the application-wide component offers: injection into the app, its repositories,
 * background services and presenters, plus a few objects exposed to dependent components. Each
 * inject method fills an instance that something else already created, so callers construct the
 * object first and then pass it in. DaggerActivityComponent relies on getPreferences to serve
 * activities.
 */
package io.fendarex.hodler.di.components;

import com.google.firebase.analytics.FirebaseAnalytics;

import io.fendarex.hodler.HodlerApp;
import io.fendarex.hodler.data.AlertRepository;
import io.fendarex.hodler.data.AssetRepository;
import io.fendarex.hodler.data.CoinRepository;
import io.fendarex.hodler.data.GlobalRepository;
import io.fendarex.hodler.data.IcoRepository;
import io.fendarex.hodler.data.MyPreferences;
import io.fendarex.hodler.data.NewsRepository;
import io.fendarex.hodler.data.PortfolioRepository;
import io.fendarex.hodler.service.AlertsJobService;
import io.fendarex.hodler.service.InstanceIDService;
import io.fendarex.hodler.service.NewsJobService;
import io.fendarex.hodler.view.alerts.AlertsPresenter;
import io.fendarex.hodler.view.coin.CoinPresenter;
import io.fendarex.hodler.view.ico.IcoPresenter;
import io.fendarex.hodler.view.main.MainPresenter;
import io.fendarex.hodler.view.market.coins.CoinsPresenter;
import io.fendarex.hodler.view.market.global.GlobalPresenter;
import io.fendarex.hodler.view.market.portfolio.PortfolioPresenter;
import io.fendarex.hodler.view.market.portfolio.asset.NewAssetPresenter;
import io.fendarex.hodler.view.newalert.NewAlertPresenter;
import io.fendarex.hodler.view.newalert.choosepair.ChoosePairPresenter;
import io.fendarex.hodler.view.news.NewsPresenter;

/**
 * Component for the application, its repositories, services and presenters.
 */
public interface AppComponent {

    /**
     * DaggerActivityComponent calls this for every activity injection and throws if it returns
     * null, so it must always return an instance.
     */
    MyPreferences getPreferences();

    // ***
    // Application and repositories
    // ***

    void injectHodlerApp(HodlerApp hodlerApp);

    /**
     * Repositories are injected in place, so whatever creates a repository must call the matching
     * method before the repository relies on its injected members.
     */
    void injectAlertRepository(AlertRepository alertRepository);

    void injectAssetRepository(AssetRepository assetRepository);

    void injectCoinRepository(CoinRepository coinRepository);

    void injectGlobalRepository(GlobalRepository globalRepository);

    void injectIcoRepository(IcoRepository icoRepository);

    void injectNewsRepository(NewsRepository newsRepository);

    void injectPortfolioRepository(PortfolioRepository portfolioRepository);

    // ***
    // Services
    // ***

    void injectAlertsJobService(AlertsJobService alertsJobService);

    /**
     * Like the repositories, each service is passed in already constructed and only has its fields
     * filled.
     */
    void injectInstanceIDService(InstanceIDService instanceIDService);

    void injectNewsJobService(NewsJobService newsJobService);

    // ***
    // Presenters
    // ***

    void injectAlertsPresenter(AlertsPresenter alertsPresenter);

    /**
     * One method per presenter, each taking the exact class, so a new presenter type needs its own
     * method here.
     */
    void injectCoinPresenter(CoinPresenter coinPresenter);

    void injectIcoPresenter(IcoPresenter icoPresenter);

    void injectMainPresenter(MainPresenter mainPresenter);

    void injectCoinsPresenter(CoinsPresenter coinsPresenter);

    void injectGlobalPresenter(GlobalPresenter globalPresenter);

    void injectPortfolioPresenter(PortfolioPresenter portfolioPresenter);

    void injectNewAssetPresenter(NewAssetPresenter newAssetPresenter);

    void injectNewAlertPresenter(NewAlertPresenter newAlertPresenter);

    void injectChoosePairPresenter(ChoosePairPresenter choosePairPresenter);

    void injectNewsPresenter(NewsPresenter newsPresenter);

    // ***
    // Exported dependencies
    // ***

    FirebaseAnalytics getFirebaseAnalytics();

    /**
     * Exported so components that take an AppComponent, as DaggerActivityComponent's builder does,
     * can obtain these objects without their own bindings.
     */
    CoinRepository getCoinRepository();

    IcoRepository getIcoRepository();
}
