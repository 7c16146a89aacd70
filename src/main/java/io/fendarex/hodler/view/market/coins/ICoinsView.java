/*
 * View contract for a coin list: it receives coins as Realm results, refresh and loading flags, an
 * empty state, and selected coin ids.
 */
package io.fendarex.hodler.view.market.coins;

import io.fendarex.hodler.data.models.CmcCoin;
import io.fendarex.hodler.view.base.mvp.IMvpView;
import io.realm.RealmResults;

import java.util.Set;

public interface ICoinsView extends IMvpView {
    void showCoins(RealmResults<CmcCoin> coins, boolean favorites);

    void setRefreshing(boolean refreshing);

    void showEmptyState();

    void setLoading(boolean isLoading);

    void showCoinSelected(long coinMarketCapId);

    void showSelectedIds(Set<Long> ids);
}
