package io.fendarex.hodler.view.coin;

import io.fendarex.hodler.data.models.AdsBannerData;
import io.fendarex.hodler.data.models.CmcCoin;
import io.fendarex.hodler.data.models.CoinSocialInfo;
import io.fendarex.hodler.data.models.alerts.PriceAlert;
import io.fendarex.hodler.data.models.chart.ChartEntry;
import io.fendarex.hodler.data.models.market.CoinMarketItem;
import io.fendarex.hodler.data.models.news.NewsItem;
import io.fendarex.hodler.view.base.mvp.IMvpView;
import io.realm.RealmResults;

import java.util.List;
import java.util.Set;

/**
 * Allows communication between CoinPresenter and CoinActivity.
 */
public interface ICoinView extends IMvpView {

    /**
     * Shows the loaded news section; showNewsError shows its error state instead.
     */
    void showNewsContent();

    void showNewsError();

    /**
     * Sets coin market cap data to UI.
     *
     * @param coin content to set
     */
    void showCoin(CmcCoin coin);

    void showSocialInfo(CoinSocialInfo coinSocialInfo);

    void showNews(RealmResults<NewsItem> newsItems);

    void showMarkets(List<? extends CoinMarketItem> markets);

    void setChartLoading(boolean isLoading);

    void showAdsBanner(AdsBannerData bannerData);

    void showFooterAdsBanner(AdsBannerData bannerData);

    void openNews(String url);

    void setRefreshing(boolean refreshing);

    void showChartError();

    void showNoChartData();

    /**
     * The quote currency comes with the data so the view can format the prices in it.
     */
    void showChart(List<? extends ChartEntry> chartData, String currency);

    void setNewsLoading(boolean isLoading);

    void showError();

    void setNewsVisible(boolean visible);

    /**
     * Both lists are live Realm results and keep updating after this call, so the view must not
     * treat them as a fixed copy.
     */
    void showPriceAlerts(RealmResults<PriceAlert> active, RealmResults<PriceAlert> triggered);

    void showReadNews(Set<String> readNews);
}
