package io.fendarex.hodler.view.base.mvp;

/**
 * Marker interface for mvp view
 */
public interface IMvpView {
}
