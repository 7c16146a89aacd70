package io.fendarex.hodler.view.main;

import io.fendarex.hodler.view.base.mvp.IMvpView;

/**
 * Allows communication between MainPresenter and MainActivity.
 */
public interface IMainView extends IMvpView {

    void showMessage(String message);

    /**
     * Takes a tab id rather than a position index for the selected tab.
     */
    void setSelectedTab(int marketQueryTabId);

    void setNavigationVisible(boolean isVisible);
}
