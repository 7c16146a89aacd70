/*
 * Common read view over a market share entry, whether it is measured by market cap or by volume.
 */
package io.fendarex.hodler.data.models.global;

public interface IMarketShare {
    Boolean isShareCoin();

    Long shareCmcCoinId();

    String shareName();

    Float sharePercent();

    Integer shareRank();

    String shareSymbol();

    Double shareValueUsd();
}
