/*
 * Callbacks a presenter uses to drive this screen: it passes coin query results, toggles loading
 * and refresh indicators, reports search errors and hands back the selected id with its symbol.
 */
package io.fendarex.hodler.view.newalert.choosepair;

import io.fendarex.hodler.data.models.CmcCoin;
import io.fendarex.hodler.view.base.mvp.IMvpView;
import io.realm.RealmResults;

public interface IChoosePairView extends IMvpView {

	/**
	 * resultedId is a primitive long, so this call can never carry a null id.
	 */
	void showPairSelected(long resultedId, String resultedSymbol);

	void showCoins(RealmResults<CmcCoin> cmcCoins);

	void showCoinsLoading(boolean visible);

	void showSearchError(String message);

	void setRefreshing(boolean refreshing);
}
