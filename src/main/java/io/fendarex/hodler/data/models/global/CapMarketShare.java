/*
 * Records one entry's share of the total market cap, both as a percentage and as a USD amount,
 * along with its rank, name, symbol and a linked coin id, and stores it as a Realm object. It
 * implements IMarketShare by having each share method return the matching getter, so sharePercent
 * gives capPercent and shareValueUsd gives capUsd. VolumeMarketShare fills the same interface from
 * its volume fields.
 */
package io.fendarex.hodler.data.models.global;

import io.realm.RealmObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public class CapMarketShare extends RealmObject implements IMarketShare {

    private Long cmcCoinId;

    // Boxed Boolean, so the flag can be null. isCoin and isShareCoin return it unchanged, and
    // unboxing a null throws NullPointerException.
    private Boolean isCoin;

    private String name;

    private String symbol;

    private Integer rank;

    // The percentage is kept as a Float, while the USD amount below is a Double.
    private Float capPercent;

    private Double capUsd;

    public Float getCapPercent() {
        return capPercent;
    }

    public Double getCapUsd() {
        return capUsd;
    }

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

    public Boolean isCoin() {
        return isCoin;
    }

    public void setCapPercent(Float capPercent) {
        this.capPercent = capPercent;
    }

    public void setCapUsd(Double capUsd) {
        this.capUsd = capUsd;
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

    @Override
    public Float sharePercent() {
        return getCapPercent();
    }

    @Override
    public Integer shareRank() {
        return getRank();
    }

    @Override
    public String shareSymbol() {
        return getSymbol();
    }

    @Override
    public Double shareValueUsd() {
        return getCapUsd();
    }
}
