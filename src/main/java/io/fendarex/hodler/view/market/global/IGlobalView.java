/*
 * View contract for the global market screen: the presenter pushes a loading flag, overall market
 * data, a retry state, cap and volume market shares, and chart series.
 */
package io.fendarex.hodler.view.market.global;

import io.fendarex.hodler.data.models.global.CapMarketShare;
import io.fendarex.hodler.data.models.global.GlobalMarketData;
import io.fendarex.hodler.data.models.global.MarketCapEntry;
import io.fendarex.hodler.data.models.global.MarketVolumeEntry;
import io.fendarex.hodler.data.models.global.VolumeMarketShare;
import io.fendarex.hodler.view.base.mvp.IMvpView;

import java.util.List;

public interface IGlobalView extends IMvpView {

    void setLoading(boolean isLoading);

    void showGlobalData(GlobalMarketData data);

    void showRetry();

    void showCapShare(List<CapMarketShare> capMarketShares);

    void showVolumeShare(List<VolumeMarketShare> volumeMarketShares);

    /**
     * The cap and volume series arrive together in one call, as two separate lists.
     */
    void showMarketCharts(List<? extends MarketCapEntry> capEntries,
                          List<? extends MarketVolumeEntry> volumeEntries);
}
