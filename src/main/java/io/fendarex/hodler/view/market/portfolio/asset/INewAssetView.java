package io.fendarex.hodler.view.market.portfolio.asset;

import io.fendarex.hodler.data.models.portfolio.Asset;
import io.fendarex.hodler.view.base.mvp.IMvpView;

/**
 * Screen contract for adding an asset; the view is only ever told what to show or when to close.
 */
public interface INewAssetView extends IMvpView {

	void showAsset(Asset asset);

	/**
	 * price is a boxed Double, so implementations must cope with null.
	 */
	void showPrice(Double price);

	void showError(String message);

	void showProgress(boolean progress);

	void closeScreen();
}
