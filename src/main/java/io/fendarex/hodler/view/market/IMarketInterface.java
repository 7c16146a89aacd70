package io.fendarex.hodler.view.market;

public interface IMarketInterface {

    void reset();

    /**
     * The offset is a float in dp according to its name, not raw pixels.
     */
    void onScroll(float offsetDp);
}
