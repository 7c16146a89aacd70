/*
 * Records one entry's share of total 24-hour trading volume, as a percentage and as a USD amount,
 * with its rank, name, symbol, a linked coin id and a flag, and stores it as a Realm object. Each
 * of its IMarketShare methods forwards to a getter and maps the share percent and share value to
 * the volume fields. Code reading through the interface therefore gets the same shape that
 * CapMarketShare gives for market cap.
 */
package io.fendarex.hodler.data.models.global;

import io.realm.RealmObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public class VolumeMarketShare extends RealmObject implements IMarketShare {

    private Long cmcCoinId;

    // Boxed and nullable; isShareCoin passes a null straight through.
    private Boolean isCoin;

    private String name;

    private String symbol;

    private Integer rank;

    private Float volume24hPercent;

    private Double volume24hUsd;

    public Long getCmcCoinId() {
        return cmcCoinId;
    }

    public String getName() {
        return name;
    }

    public Integer getRank() {
        return rank;
    }

    public String getSymbol() {
        return symbol;
    }

    public Float getVolume24hPercent() {
        return volume24hPercent;
    }

    public Double getVolume24hUsd() {
        return volume24hUsd;
    }

    public Boolean isCoin() {
        return isCoin;
    }

    public void setCmcCoinId(Long cmcCoinId) {
        this.cmcCoinId = cmcCoinId;
    }

    public void setCoin(Boolean coin) {
        isCoin = coin;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setVolume24hPercent(Float volume24hPercent) {
        this.volume24hPercent = volume24hPercent;
    }

    public void setVolume24hUsd(Double volume24hUsd) {
        this.volume24hUsd = volume24hUsd;
    }

    @Override
    public Boolean isShareCoin() {
        return isCoin();
    }

    @Override
    public Long shareCmcCoinId() {
        return getCmcCoinId();
    }

    @Override
    public String shareName() {
        return getName();
    }

    // The share percent here is the 24-hour volume percent, not a market cap percent.
    @Override
    public Float sharePercent() {
        return getVolume24hPercent();
    }

    @Override
    public Integer shareRank() {
        return getRank();
    }

    @Override
    public String shareSymbol() {
        return getSymbol();
    }

    // The share value is the 24-hour volume in USD.
    @Override
    public Double shareValueUsd() {
        return getVolume24hUsd();
    }
}
