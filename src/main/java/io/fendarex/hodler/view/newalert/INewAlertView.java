package io.fendarex.hodler.view.newalert;

import io.fendarex.hodler.data.models.alerts.PriceAlert;
import io.fendarex.hodler.view.base.mvp.IMvpView;

public interface INewAlertView extends IMvpView {

	void showAlert(PriceAlert alert);

	/**
	 * A boxed Double, so a null price can reach the view.
	 */
	void showPrice(Double lastPrice);

	/**
	 * id is a boxed Long and may be null; it arrives together with its symbol as one pair.
	 */
	void showCoinPair(Long id, String symbol);

	void showError(String message);

	void setProgressVisible(boolean visible);

	void closeScreen();
}
