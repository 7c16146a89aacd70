package io.fendarex.hodler.view.main;

import io.fendarex.hodler.view.base.mvp.IMvpView;

/**
 * Allows communication between MainPresenter and MainActivity.
 */
public interface IMainView extends IMvpView {

    void openNews(String url);

    /**
     * Takes the number of triggered alerts that the alerts pin shows.
     */
    void setAlertsCount(int alertsCount);

    void setNewAlertsPinVisible(boolean isVisible);
}
