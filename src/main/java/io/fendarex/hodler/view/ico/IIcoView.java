package io.fendarex.hodler.view.ico;

import io.fendarex.hodler.view.base.mvp.IMvpView;

/**
 * Allows interaction between IcoFragment and IcoPresenter.
 */
public interface IIcoView extends IMvpView {

    /**
     * Shown when there is nothing to display, separately from the loading flag.
     */
    void showEmptyState();

    void setLoading(boolean loading);

}
