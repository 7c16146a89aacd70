/*
 * One point of a trading volume series: a Long time stamp, with no unit fixed here, and the volume
 * in USD. It has no primary key, so equal times may repeat.
 */
package io.fendarex.hodler.data.models.global;

import io.realm.RealmObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public class MarketVolumeEntry extends RealmObject {

    private Long time;

    private Double volumeUsd;

    public Long getTime() {
        return time;
    }

    public Double getVolumeUsd() {
        return volumeUsd;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public void setVolumeUsd(Double volumeUsd) {
        this.volumeUsd = volumeUsd;
    }
}
