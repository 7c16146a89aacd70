/*
 * One point of a market cap series: a Long time stamp, whose unit the code does not fix, and the
 * cap in USD.
 */
package io.fendarex.hodler.data.models.global;

import io.realm.RealmObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public class MarketCapEntry extends RealmObject {

    private Long time;

    private Double capUsd;

    public Double getCapUsd() {
        return capUsd;
    }

    public Long getTime() {
        return time;
    }

    public void setCapUsd(Double capUsd) {
        this.capUsd = capUsd;
    }

    public void setTime(Long time) {
        this.time = time;
    }
}
