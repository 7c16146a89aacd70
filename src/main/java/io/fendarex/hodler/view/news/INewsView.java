/*
 * Callbacks a presenter uses to update the news screen. They pass Realm news results, the
 * available sources together with the set of selected ones, and the set of items already read.
 * They also switch between the loading, skeleton, list and error states, show banner and
 * interstitial ads, and open an item by its url.
 */
package io.fendarex.hodler.view.news;

import io.fendarex.hodler.data.models.AdsBannerData;
import io.fendarex.hodler.data.models.news.NewsItem;
import io.fendarex.hodler.data.models.news.NewsSource;
import io.fendarex.hodler.view.base.mvp.IMvpView;
import io.realm.RealmResults;

import java.util.List;
import java.util.Set;

public interface INewsView extends IMvpView {

	void showBannerAd(AdsBannerData adsBannerData);

	void showNews(RealmResults<NewsItem> news);

	void openNews(String url);

	void showSources(List<NewsSource> newsSources, Set<String> selectedSources);

	void showReadNews(Set<String> readNews);

	void setLoadingVisible(boolean visible);

	void showNewsList();

	void showInterstitialAd(AdsBannerData interstitialAd);

	void showSkeleton();

	void showNewsError();
}
