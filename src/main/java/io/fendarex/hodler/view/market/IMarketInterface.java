package io.fendarex.hodler.view.market;

public interface IMarketInterface {

    void reset();

    /**
     * The offset is the page's position: 0 when centred and ±1 one page away.
     */
    void onScroll(float offset);
}
