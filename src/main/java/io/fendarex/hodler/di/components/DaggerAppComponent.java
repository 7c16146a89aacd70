/*
 * Wires the app's object graph with Dagger. Six modules feed the graph: one app module and five
 * network-API modules. Providers for preferences, analytics, five Retrofit API chains and nine
 * repositories are built once, in dependency order. Each provider is wrapped so its object is made
 * lazily on first request and then shared. Callers get a component from the Builder, then either
 * read objects through getters or pass in already-created presenters, services and repositories so
 * the inject methods fill their fields from those shared providers.
 */
package io.fendarex.hodler.di.components;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;

import io.fendarex.hodler.HodlerApp;
import io.fendarex.hodler.HodlerApp_MembersInjector;
import io.fendarex.hodler.data.AlertRepository;
import io.fendarex.hodler.data.AlertRepository_Factory;
import io.fendarex.hodler.data.AlertRepository_MembersInjector;
import io.fendarex.hodler.data.AssetRepository;
import io.fendarex.hodler.data.AssetRepository_Factory;
import io.fendarex.hodler.data.AssetRepository_MembersInjector;
import io.fendarex.hodler.data.ChartRepository;
import io.fendarex.hodler.data.ChartRepository_Factory;
import io.fendarex.hodler.data.CoinPriceRepository;
import io.fendarex.hodler.data.CoinPriceRepository_Factory;
import io.fendarex.hodler.data.CoinRepository;
import io.fendarex.hodler.data.CoinRepository_Factory;
import io.fendarex.hodler.data.CoinRepository_MembersInjector;
import io.fendarex.hodler.data.GlobalRepository;
import io.fendarex.hodler.data.GlobalRepository_Factory;
import io.fendarex.hodler.data.GlobalRepository_MembersInjector;
import io.fendarex.hodler.data.IcoRepository;
import io.fendarex.hodler.data.IcoRepository_Factory;
import io.fendarex.hodler.data.IcoRepository_MembersInjector;
import io.fendarex.hodler.data.MarketRepository;
import io.fendarex.hodler.data.MarketRepository_Factory;
import io.fendarex.hodler.data.MyPreferences;
import io.fendarex.hodler.data.MyPreferences_Factory;
import io.fendarex.hodler.data.NewsRepository;
import io.fendarex.hodler.data.NewsRepository_Factory;
import io.fendarex.hodler.data.NewsRepository_MembersInjector;
import io.fendarex.hodler.data.PortfolioRepository;
import io.fendarex.hodler.data.PortfolioRepository_Factory;
import io.fendarex.hodler.data.PortfolioRepository_MembersInjector;
import io.fendarex.hodler.di.modules.AppModule;
import io.fendarex.hodler.di.modules.AppModule_ProvideAppFactory;
import io.fendarex.hodler.di.modules.AppModule_ProvideContextFactory;
import io.fendarex.hodler.di.modules.AppModule_ProvideFirebaseAnalyticsFactory;
import io.fendarex.hodler.di.modules.CryptoCompareApiModule;
import io.fendarex.hodler.di.modules.CryptoCompareApiModule_ProvideClientFactory;
import io.fendarex.hodler.di.modules.CryptoCompareApiModule_ProvideConverterFactory;
import io.fendarex.hodler.di.modules.CryptoCompareApiModule_ProvideCryptoCompareApiFactory;
import io.fendarex.hodler.di.modules.CryptoCompareApiModule_ProvideRetrofitFactory;
import io.fendarex.hodler.di.modules.HodlerApiModule;
import io.fendarex.hodler.di.modules.HodlerApiModule_ProvideClientFactory;
import io.fendarex.hodler.di.modules.HodlerApiModule_ProvideConverterFactory;
import io.fendarex.hodler.di.modules.HodlerApiModule_ProvideHodlerApiFactory;
import io.fendarex.hodler.di.modules.HodlerApiModule_ProvideRetrofitFactory;
import io.fendarex.hodler.di.modules.IcoWatchlistApiModule;
import io.fendarex.hodler.di.modules.IcoWatchlistApiModule_ProvideClientFactory;
import io.fendarex.hodler.di.modules.IcoWatchlistApiModule_ProvideConverterFactory;
import io.fendarex.hodler.di.modules.IcoWatchlistApiModule_ProvideIcoWatchlistApiFactory;
import io.fendarex.hodler.di.modules.IcoWatchlistApiModule_ProvideRetrofitFactory;
import io.fendarex.hodler.di.modules.MainApiModule;
import io.fendarex.hodler.di.modules.MainApiModule_ProvideClientFactory;
import io.fendarex.hodler.di.modules.MainApiModule_ProvideConverterFactory;
import io.fendarex.hodler.di.modules.MainApiModule_ProvideMainApiFactory;
import io.fendarex.hodler.di.modules.MainApiModule_ProvideRetrofitFactory;
import io.fendarex.hodler.di.modules.TrackIcoApiModule;
import io.fendarex.hodler.di.modules.TrackIcoApiModule_ProvideClientFactory;
import io.fendarex.hodler.di.modules.TrackIcoApiModule_ProvideConverterFactory;
import io.fendarex.hodler.di.modules.TrackIcoApiModule_ProvideRetrofitFactory;
import io.fendarex.hodler.di.modules.TrackIcoApiModule_ProvideTrackIcoApiFactory;
import io.fendarex.hodler.network.cryptocompare.CryptoCompareApi;
import io.fendarex.hodler.network.general.MainApi;
import io.fendarex.hodler.network.hodler.HodlerApi;
import io.fendarex.hodler.network.icowatchlist.IcoWatchlistApi;
import io.fendarex.hodler.network.trackico.TrackIcoApi;
import io.fendarex.hodler.service.AlertsJobService;
import io.fendarex.hodler.service.AlertsJobService_MembersInjector;
import io.fendarex.hodler.service.InstanceIDService;
import io.fendarex.hodler.service.InstanceIDService_MembersInjector;
import io.fendarex.hodler.service.NewsJobService;
import io.fendarex.hodler.service.NewsJobService_MembersInjector;
import io.fendarex.hodler.view.alerts.AlertsPresenter;
import io.fendarex.hodler.view.alerts.AlertsPresenter_MembersInjector;
import io.fendarex.hodler.view.coin.CoinPresenter;
import io.fendarex.hodler.view.coin.CoinPresenter_MembersInjector;
import io.fendarex.hodler.view.ico.IcoPresenter;
import io.fendarex.hodler.view.ico.IcoPresenter_MembersInjector;
import io.fendarex.hodler.view.main.MainPresenter;
import io.fendarex.hodler.view.main.MainPresenter_MembersInjector;
import io.fendarex.hodler.view.market.coins.CoinsPresenter;
import io.fendarex.hodler.view.market.coins.CoinsPresenter_MembersInjector;
import io.fendarex.hodler.view.market.global.GlobalPresenter;
import io.fendarex.hodler.view.market.global.GlobalPresenter_MembersInjector;
import io.fendarex.hodler.view.market.portfolio.PortfolioPresenter;
import io.fendarex.hodler.view.market.portfolio.PortfolioPresenter_MembersInjector;
import io.fendarex.hodler.view.market.portfolio.asset.NewAssetPresenter;
import io.fendarex.hodler.view.market.portfolio.asset.NewAssetPresenter_MembersInjector;
import io.fendarex.hodler.view.newalert.NewAlertPresenter;
import io.fendarex.hodler.view.newalert.NewAlertPresenter_MembersInjector;
import io.fendarex.hodler.view.newalert.choosepair.ChoosePairPresenter;
import io.fendarex.hodler.view.newalert.choosepair.ChoosePairPresenter_MembersInjector;
import io.fendarex.hodler.view.news.NewsPresenter;
import io.fendarex.hodler.view.news.NewsPresenter_MembersInjector;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Only the private constructor creates an instance, and only Builder.build calls it, after each
 * module is present. For the lifetime of one component, every provider below hands out a single
 * shared object. Two components built separately share nothing.
 */
public final class DaggerAppComponent
  implements AppComponent
{
  /**
   * Every provider field is assigned exactly once, in initialize, and is wrapped by
   * DoubleCheck.provider. The wrapped factory is not called until the first get(). It is then
   * called once, under a lock, and the result is cached for all later calls from any thread.
   */
  private Provider<AlertRepository> alertRepository;
  private Provider<NewsRepository> newsRepository;
  private Provider<CryptoCompareApi> cryptoCompareApi;
  private Provider<HodlerApp> hodlerApp;
  private Provider<MyPreferences> myPreferences;
  private Provider<GlobalRepository> globalRepository;
  private Provider<MainApi> mainApi;
  private Provider<HodlerApi> hodlerApi;
  private Provider<CoinRepository> coinRepository;
  private Provider<IcoRepository> icoRepository;
  private Provider<AssetRepository> assetRepository;
  private Provider<ChartRepository> chartRepository;
  private Provider<CoinPriceRepository> coinPriceRepository;
  private Provider<MarketRepository> marketRepository;
  private Provider<PortfolioRepository> portfolioRepository;
  /**
   * The Context provider is the graph's root input. Preferences, analytics, three of the five HTTP
   * clients, and the news and portfolio repositories all read from it, directly or through
   * preferences.
   */
  private Provider<Context> context;
  private Provider<FirebaseAnalytics> firebaseAnalytics;
  /**
   * Each remote API uses the same three-step chain, held in the fields down to hodlerApiRetrofit:
   * an OkHttpClient and a Converter.Factory feed a Retrofit, and the matching module turns that
   * Retrofit into the typed API object.
   */
  private Provider<OkHttpClient> mainApiClient;
  private Provider<Converter.Factory> mainApiConverterFactory;
  private Provider<Retrofit> mainApiRetrofit;
  private Provider<OkHttpClient> cryptoCompareClient;
  private Provider<Converter.Factory> cryptoCompareConverterFactory;
  private Provider<Retrofit> cryptoCompareRetrofit;
  private Provider<OkHttpClient> trackIcoClient;
  private Provider<Converter.Factory> trackIcoConverterFactory;
  private Provider<Retrofit> trackIcoRetrofit;
  private Provider<TrackIcoApi> trackIcoApi;
  private Provider<OkHttpClient> icoWatchlistClient;
  private Provider<Converter.Factory> icoWatchlistConverterFactory;
  private Provider<Retrofit> icoWatchlistRetrofit;
  private Provider<IcoWatchlistApi> icoWatchlistApi;
  private Provider<OkHttpClient> hodlerApiClient;
  private Provider<Converter.Factory> hodlerApiConverterFactory;
  private Provider<Retrofit> hodlerApiRetrofit;
  
  /**
   * The Builder has already checked appModule and filled in the other modules, so initialize can
   * read every module field from it without null checks.
   */
  private DaggerAppComponent(Builder builder)
  {
    initialize(builder);
  }
  
  /**
   * Sets fields on an app object the caller already created and returns that same object, not a
   * new one. Calling get() here may be the first request in the graph. For example,
   * alertRepository.get() first builds preferences from context, then the CryptoCompare client,
   * converter, Retrofit and API, before the repository itself.
   */
  private HodlerApp injectMembers(HodlerApp app)
  {
    HodlerApp_MembersInjector.injectAlertRepository(app, this.alertRepository.get());
    HodlerApp_MembersInjector.injectMyPreferences(app, this.myPreferences.get());
    return app;
  }
  
  /**
   * The Builder's constructor is private, so this is the only way to start building a component.
   */
  public static Builder newBuilder()
  {
    return new Builder();
  }
  
  /**
   * Returns the same CoinRepository on every call. The first call also builds the main, Hodler and
   * CryptoCompare API chains, preferences and the global repository, because the coin repository's
   * factory is given all of them.
   */
  @Override
  public CoinRepository getCoinRepository()
  {
    return this.coinRepository.get();
  }
  
  /**
   * Shared analytics instance. Its factory takes appModule plus the context provider, so the first
   * call also resolves the context.
   */
  @Override
  public FirebaseAnalytics getFirebaseAnalytics()
  {
    return this.firebaseAnalytics.get();
  }
  
  @Override
  public IcoRepository getIcoRepository()
  {
    return this.icoRepository.get();
  }
  
  /**
   * One preferences object serves the whole graph. Nearly every repository, presenter and service
   * here receives this same instance.
   */
  @Override
  public MyPreferences getPreferences()
  {
    return this.myPreferences.get();
  }
  
  /**
   * The order of these assignments is required. Each factory is handed the current value of the
   * provider fields it depends on. If a field were assigned after the line that passes it, that
   * factory would capture null. Nothing is built here, because each wrapper defers work until
   * get(). Building happens later, on the first request.
   */
  private void initialize(Builder builder)
  {
    // The app and context providers come only from appModule. They go first because preferences,
    // analytics and three HTTP clients depend on context.
    this.hodlerApp = DoubleCheck.provider(AppModule_ProvideAppFactory.create(builder.appModule));
    this.context = DoubleCheck.provider(AppModule_ProvideContextFactory.create(builder.appModule));
    // Preferences depend on context and must be assigned before the main and Hodler converter
    // factories and every repository, all of which take this field.
    this.myPreferences = DoubleCheck.provider(MyPreferences_Factory.create(this.context));
    // Analytics needs both the module and context, so it follows the context line.
    this.firebaseAnalytics = DoubleCheck.provider(AppModule_ProvideFirebaseAnalyticsFactory.create(builder.appModule, this.context));
    // Main API chain: client and converter first, then Retrofit from both, then the typed MainApi
    // from that Retrofit. Swapping these lines would pass null providers forward.
    this.mainApiClient = DoubleCheck.provider(MainApiModule_ProvideClientFactory.create(builder.mainApiModule));
    // This converter factory, like the Hodler one, is built with preferences, so preferences must
    // already be set. The CryptoCompare, TrackIco and IcoWatchlist converters take only their
    // module.
    this.mainApiConverterFactory = DoubleCheck.provider(MainApiModule_ProvideConverterFactory.create(builder.mainApiModule, this.myPreferences));
    this.mainApiRetrofit = DoubleCheck.provider(MainApiModule_ProvideRetrofitFactory.create(builder.mainApiModule, this.mainApiClient, this.mainApiConverterFactory));
    this.mainApi = DoubleCheck.provider(MainApiModule_ProvideMainApiFactory.create(builder.mainApiModule, this.mainApiRetrofit));
    // The CryptoCompare chain needs neither context nor preferences; its client factory takes only
    // the module. This API is the most widely shared: news, alert, asset, chart, coin price, coin
    // and portfolio repositories all use it.
    this.cryptoCompareClient = DoubleCheck.provider(CryptoCompareApiModule_ProvideClientFactory.create(builder.cryptoCompareApiModule));
    this.cryptoCompareConverterFactory = DoubleCheck.provider(CryptoCompareApiModule_ProvideConverterFactory.create(builder.cryptoCompareApiModule));
    this.cryptoCompareRetrofit = DoubleCheck.provider(CryptoCompareApiModule_ProvideRetrofitFactory.create(builder.cryptoCompareApiModule, this.cryptoCompareClient, this.cryptoCompareConverterFactory));
    this.cryptoCompareApi = DoubleCheck.provider(CryptoCompareApiModule_ProvideCryptoCompareApiFactory.create(builder.cryptoCompareApiModule, this.cryptoCompareRetrofit));
    // The TrackIco, IcoWatchlist and Hodler clients are each given context, unlike the main and
    // CryptoCompare clients.
    this.trackIcoClient = DoubleCheck.provider(TrackIcoApiModule_ProvideClientFactory.create(builder.trackIcoApiModule, this.context));
    this.trackIcoConverterFactory = DoubleCheck.provider(TrackIcoApiModule_ProvideConverterFactory.create(builder.trackIcoApiModule));
    this.trackIcoRetrofit = DoubleCheck.provider(TrackIcoApiModule_ProvideRetrofitFactory.create(builder.trackIcoApiModule, this.trackIcoClient, this.trackIcoConverterFactory));
    // The TrackIco API provider is completed here, but none of the repository factories below take
    // it, and no getter here returns it.
    this.trackIcoApi = DoubleCheck.provider(TrackIcoApiModule_ProvideTrackIcoApiFactory.create(builder.trackIcoApiModule, this.trackIcoRetrofit));
    this.icoWatchlistClient = DoubleCheck.provider(IcoWatchlistApiModule_ProvideClientFactory.create(builder.icoWatchlistApiModule, this.context));
    this.icoWatchlistConverterFactory = DoubleCheck.provider(IcoWatchlistApiModule_ProvideConverterFactory.create(builder.icoWatchlistApiModule));
    this.icoWatchlistRetrofit = DoubleCheck.provider(IcoWatchlistApiModule_ProvideRetrofitFactory.create(builder.icoWatchlistApiModule, this.icoWatchlistClient, this.icoWatchlistConverterFactory));
    // This typed API is passed on only to IcoRepository, on the line assigning icoRepository.
    this.icoWatchlistApi = DoubleCheck.provider(IcoWatchlistApiModule_ProvideIcoWatchlistApiFactory.create(builder.icoWatchlistApiModule, this.icoWatchlistRetrofit));
    this.hodlerApiClient = DoubleCheck.provider(HodlerApiModule_ProvideClientFactory.create(builder.hodlerApiModule, this.context));
    this.hodlerApiConverterFactory = DoubleCheck.provider(HodlerApiModule_ProvideConverterFactory.create(builder.hodlerApiModule, this.myPreferences));
    this.hodlerApiRetrofit = DoubleCheck.provider(HodlerApiModule_ProvideRetrofitFactory.create(builder.hodlerApiModule, this.hodlerApiClient, this.hodlerApiConverterFactory));
    // The Hodler API has a single consumer in this graph: the coin repository.
    this.hodlerApi = DoubleCheck.provider(HodlerApiModule_ProvideHodlerApiFactory.create(builder.hodlerApiModule, this.hodlerApiRetrofit));
    // The global repository must come before the coin repository, whose factory takes it as an
    // input.
    this.globalRepository = DoubleCheck.provider(GlobalRepository_Factory.create(this.mainApi, this.myPreferences));
    // The coin repository is the widest consumer: three APIs, preferences and the global
    // repository. Its first get() therefore resolves most of the graph.
    this.coinRepository = DoubleCheck.provider(CoinRepository_Factory.create(this.mainApi, this.hodlerApi, this.cryptoCompareApi, this.myPreferences, this.globalRepository));
    // News and portfolio repositories are the only repositories given context directly, in
    // addition to main API, CryptoCompare API and preferences.
    this.newsRepository = DoubleCheck.provider(NewsRepository_Factory.create(this.context, this.mainApi, this.cryptoCompareApi, this.myPreferences));
    this.icoRepository = DoubleCheck.provider(IcoRepository_Factory.create(this.icoWatchlistApi, this.myPreferences));
    // The alert, asset, chart and coin-price repositories all take the same pair of inputs: the
    // CryptoCompare API and preferences.
    this.alertRepository = DoubleCheck.provider(AlertRepository_Factory.create(this.cryptoCompareApi, this.myPreferences));
    this.assetRepository = DoubleCheck.provider(AssetRepository_Factory.create(this.cryptoCompareApi, this.myPreferences));
    this.chartRepository = DoubleCheck.provider(ChartRepository_Factory.create(this.cryptoCompareApi, this.myPreferences));
    this.coinPriceRepository = DoubleCheck.provider(CoinPriceRepository_Factory.create(this.cryptoCompareApi, this.myPreferences));
    this.marketRepository = DoubleCheck.provider(MarketRepository_Factory.create(this.mainApi, this.myPreferences));
    // The last assignment. No other provider depends on the portfolio repository, so its position
    // only needs to follow context, mainApi, cryptoCompareApi and myPreferences.
    this.portfolioRepository = DoubleCheck.provider(PortfolioRepository_Factory.create(this.context, this.mainApi, this.cryptoCompareApi, this.myPreferences));
  }
  
  /**
   * Fills the fields of an AlertRepository the caller created. The values come from the same
   * shared API and preferences instances that the alertRepository provider is built with.
   */
  @Override
  public void injectAlertRepository(AlertRepository repository)
  {
    AlertRepository_MembersInjector.injectCryptoCompareApi(repository, this.cryptoCompareApi.get());
    AlertRepository_MembersInjector.injectMyPreferences(repository, this.myPreferences.get());
  }
  
  /**
   * Both values are the component-wide shared instances. A service injected twice, or two
   * services, see the same preferences and alert repository.
   */
  @Override
  public void injectAlertsJobService(AlertsJobService service)
  {
    AlertsJobService_MembersInjector.injectMyPreferences(service, this.myPreferences.get());
    AlertsJobService_MembersInjector.injectAlertRepository(service, this.alertRepository.get());
  }
  
  /**
   * The presenter gets the shared alert repository. That is the same object handed to the app, the
   * alerts job service and the coin, main, new-alert and choose-pair presenters.
   */
  @Override
  public void injectAlertsPresenter(AlertsPresenter presenter)
  {
    AlertsPresenter_MembersInjector.injectMyPreferences(presenter, this.myPreferences.get());
    AlertsPresenter_MembersInjector.injectAlertRepository(presenter, this.alertRepository.get());
  }
  
  @Override
  public void injectAssetRepository(AssetRepository repository)
  {
    AssetRepository_MembersInjector.injectCryptoCompareApi(repository, this.cryptoCompareApi.get());
    AssetRepository_MembersInjector.injectMyPreferences(repository, this.myPreferences.get());
  }
  
  /**
   * Requesting the coin repository here can trigger building three API chains and the global
   * repository on first use. The first injection of this presenter may therefore be the slowest.
   */
  @Override
  public void injectChoosePairPresenter(ChoosePairPresenter presenter)
  {
    ChoosePairPresenter_MembersInjector.injectPreferences(presenter, this.myPreferences.get());
    ChoosePairPresenter_MembersInjector.injectAlertRepository(presenter, this.alertRepository.get());
    ChoosePairPresenter_MembersInjector.injectCoinRepository(presenter, this.coinRepository.get());
  }
  
  /**
   * Injects five shared objects in sequence. If any provider's first build throws, the presenter
   * keeps only the fields set before that call.
   */
  @Override
  public void injectCoinPresenter(CoinPresenter presenter)
  {
    CoinPresenter_MembersInjector.injectMyPreferences(presenter, this.myPreferences.get());
    CoinPresenter_MembersInjector.injectCoinRepository(presenter, this.coinRepository.get());
    CoinPresenter_MembersInjector.injectAlertRepository(presenter, this.alertRepository.get());
    CoinPresenter_MembersInjector.injectMarketRepository(presenter, this.marketRepository.get());
    CoinPresenter_MembersInjector.injectNewsRepository(presenter, this.newsRepository.get());
  }
  
  /**
   * Fills a caller-made CoinRepository with the same five inputs the coinRepository provider uses:
   * main, Hodler and CryptoCompare APIs, preferences and the global repository.
   */
  @Override
  public void injectCoinRepository(CoinRepository repository)
  {
    CoinRepository_MembersInjector.injectMainApi(repository, this.mainApi.get());
    CoinRepository_MembersInjector.injectHodlerApi(repository, this.hodlerApi.get());
    CoinRepository_MembersInjector.injectCryptoCompareApi(repository, this.cryptoCompareApi.get());
    CoinRepository_MembersInjector.injectMyPreferences(repository, this.myPreferences.get());
    CoinRepository_MembersInjector.injectGlobalRepository(repository, this.globalRepository.get());
  }
  
  /**
   * Receives the same coin repository that getCoinRepository returns.
   */
  @Override
  public void injectCoinsPresenter(CoinsPresenter presenter)
  {
    CoinsPresenter_MembersInjector.injectMyPreferences(presenter, this.myPreferences.get());
    CoinsPresenter_MembersInjector.injectCoinRepository(presenter, this.coinRepository.get());
  }
  
  /**
   * The global repository handed here is the same one inside the shared coin repository.
   */
  @Override
  public void injectGlobalPresenter(GlobalPresenter presenter)
  {
    GlobalPresenter_MembersInjector.injectMyPreferences(presenter, this.myPreferences.get());
    GlobalPresenter_MembersInjector.injectGlobalRepository(presenter, this.globalRepository.get());
  }
  
  /**
   * Gives a caller-made GlobalRepository the shared main API and preferences.
   */
  @Override
  public void injectGlobalRepository(GlobalRepository repository)
  {
    GlobalRepository_MembersInjector.injectMainApi(repository, this.mainApi.get());
    GlobalRepository_MembersInjector.injectMyPreferences(repository, this.myPreferences.get());
  }
  
  /**
   * Delegates to injectMembers, which sets the alert repository and preferences. The returned app
   * object is ignored, since the fields are set on the passed instance.
   */
  @Override
  public void injectHodlerApp(HodlerApp app)
  {
    injectMembers(app);
  }
  
  /**
   * Gets the shared ICO repository, which is backed by the IcoWatchlist API.
   */
  @Override
  public void injectIcoPresenter(IcoPresenter presenter)
  {
    IcoPresenter_MembersInjector.injectIcoRepository(presenter, this.icoRepository.get());
    IcoPresenter_MembersInjector.injectMyPreferences(presenter, this.myPreferences.get());
  }
  
  /**
   * Fills a caller-made IcoRepository with the shared IcoWatchlist API and preferences.
   */
  @Override
  public void injectIcoRepository(IcoRepository repository)
  {
    IcoRepository_MembersInjector.injectIcoWatchlistApi(repository, this.icoWatchlistApi.get());
    IcoRepository_MembersInjector.injectMyPreferences(repository, this.myPreferences.get());
  }
  
  /**
   * The only injection with a single dependency: preferences alone.
   */
  @Override
  public void injectInstanceIDService(InstanceIDService service)
  {
    InstanceIDService_MembersInjector.injectMyPreferences(service, this.myPreferences.get());
  }
  
  /**
   * Gives the presenter the shared coin, alert and news repositories. The first call may build the
   * main, Hodler and CryptoCompare chains.
   */
  @Override
  public void injectMainPresenter(MainPresenter presenter)
  {
    MainPresenter_MembersInjector.injectMyPreferences(presenter, this.myPreferences.get());
    MainPresenter_MembersInjector.injectCoinRepository(presenter, this.coinRepository.get());
    MainPresenter_MembersInjector.injectAlertRepository(presenter, this.alertRepository.get());
    MainPresenter_MembersInjector.injectNewsRepository(presenter, this.newsRepository.get());
  }
  
  /**
   * Uses the same dependency trio as the choose-pair presenter: preferences, alert repository and
   * coin repository.
   */
  @Override
  public void injectNewAlertPresenter(NewAlertPresenter presenter)
  {
    NewAlertPresenter_MembersInjector.injectPreferences(presenter, this.myPreferences.get());
    NewAlertPresenter_MembersInjector.injectAlertRepository(presenter, this.alertRepository.get());
    NewAlertPresenter_MembersInjector.injectCoinRepository(presenter, this.coinRepository.get());
  }
  
  /**
   * The only injection that hands out the shared asset repository, together with the portfolio
   * repository.
   */
  @Override
  public void injectNewAssetPresenter(NewAssetPresenter presenter)
  {
    NewAssetPresenter_MembersInjector.injectPreferences(presenter, this.myPreferences.get());
    NewAssetPresenter_MembersInjector.injectPortfolioRepository(presenter, this.portfolioRepository.get());
    NewAssetPresenter_MembersInjector.injectAssetRepository(presenter, this.assetRepository.get());
  }
  
  /**
   * Gives the news job service the same news repository the presenters use.
   */
  @Override
  public void injectNewsJobService(NewsJobService service)
  {
    NewsJobService_MembersInjector.injectMyPreferences(service, this.myPreferences.get());
    NewsJobService_MembersInjector.injectNewsRepository(service, this.newsRepository.get());
  }
  
  /**
   * Receives the shared news repository, which is built from context, main API, CryptoCompare API
   * and preferences.
   */
  @Override
  public void injectNewsPresenter(NewsPresenter presenter)
  {
    NewsPresenter_MembersInjector.injectPreferences(presenter, this.myPreferences.get());
    NewsPresenter_MembersInjector.injectNewsRepository(presenter, this.newsRepository.get());
  }
  
  /**
   * Fills a caller-made NewsRepository in the same order its provider's inputs are listed:
   * context, main API, CryptoCompare API, preferences.
   */
  @Override
  public void injectNewsRepository(NewsRepository repository)
  {
    NewsRepository_MembersInjector.injectContext(repository, this.context.get());
    NewsRepository_MembersInjector.injectMainApi(repository, this.mainApi.get());
    NewsRepository_MembersInjector.injectCryptoCompareApi(repository, this.cryptoCompareApi.get());
    NewsRepository_MembersInjector.injectMyPreferences(repository, this.myPreferences.get());
  }
  
  /**
   * The only injection that hands out the chart and coin-price repositories. All four values are
   * shared instances.
   */
  @Override
  public void injectPortfolioPresenter(PortfolioPresenter presenter)
  {
    PortfolioPresenter_MembersInjector.injectPortfolioRepository(presenter, this.portfolioRepository.get());
    PortfolioPresenter_MembersInjector.injectChartRepository(presenter, this.chartRepository.get());
    PortfolioPresenter_MembersInjector.injectCoinPriceRepository(presenter, this.coinPriceRepository.get());
    PortfolioPresenter_MembersInjector.injectMyPreferences(presenter, this.myPreferences.get());
  }
  
  /**
   * Fills a caller-made PortfolioRepository with the same four inputs the portfolioRepository
   * provider uses.
   */
  @Override
  public void injectPortfolioRepository(PortfolioRepository repository)
  {
    PortfolioRepository_MembersInjector.injectContext(repository, this.context.get());
    PortfolioRepository_MembersInjector.injectMainApi(repository, this.mainApi.get());
    PortfolioRepository_MembersInjector.injectCryptoCompareApi(repository, this.cryptoCompareApi.get());
    PortfolioRepository_MembersInjector.injectMyPreferences(repository, this.myPreferences.get());
  }
  
  /**
   * Collects modules before construction. Only appModule can be set from outside. The five API
   * modules are left null until build fills each with a newly created instance.
   */
  public static final class Builder
  {
    private AppModule appModule;
    private MainApiModule mainApiModule;
    private CryptoCompareApiModule cryptoCompareApiModule;
    private TrackIcoApiModule trackIcoApiModule;
    private IcoWatchlistApiModule icoWatchlistApiModule;
    private HodlerApiModule hodlerApiModule;
    
    private Builder()
    {
    }
    
    /**
     * Must be called after setAppModule. The API modules are created fresh on each build where
     * they are still null, so a second build from this Builder reuses the ones the first build
     * created.
     */
    public AppComponent build()
    {
      // No fallback exists for appModule, because the app and context providers read it. A missing
      // module fails here with IllegalStateException rather than later, inside a factory.
      if (this.appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      // Each API module is created with its no-argument constructor only when still null, so a
      // module already present is kept.
      if (this.mainApiModule == null) {
        this.mainApiModule = new MainApiModule();
      }
      if (this.cryptoCompareApiModule == null) {
        this.cryptoCompareApiModule = new CryptoCompareApiModule();
      }
      if (this.trackIcoApiModule == null) {
        this.trackIcoApiModule = new TrackIcoApiModule();
      }
      if (this.icoWatchlistApiModule == null) {
        this.icoWatchlistApiModule = new IcoWatchlistApiModule();
      }
      if (this.hodlerApiModule == null) {
        this.hodlerApiModule = new HodlerApiModule();
      }
      return new DaggerAppComponent(this);
    }
    
    /**
     * Rejects null at once via Preconditions.checkNotNull instead of storing it. Returns this so
     * the build call can be chained.
     */
    public Builder setAppModule(AppModule module)
    {
      this.appModule = Preconditions.checkNotNull(module);
      return this;
    }
  }
}
