/*
 * Gson model for total market cap history: cap points and volume points, each held in a Realm
 * list. success() reports whether both series actually arrived.
 */
package io.fendarex.hodler.network.general;

import com.google.gson.annotations.SerializedName;

import io.fendarex.hodler.data.models.global.MarketCapEntry;
import io.fendarex.hodler.data.models.global.MarketVolumeEntry;
import io.realm.RealmList;

public final class MarketCapResponse {
    @SerializedName(value = "market_cap_by_available_supply")
    private RealmList<MarketCapEntry> capEntries;
    @SerializedName(value = "volume_usd")
    private RealmList<MarketVolumeEntry> volumeEntries;

    public final RealmList<MarketCapEntry> getCapEntries() {
        return this.capEntries;
    }

    public final void setCapEntries(RealmList<MarketCapEntry> capEntries) {
        this.capEntries = capEntries;
    }

    public final RealmList<MarketVolumeEntry> getVolumeEntries() {
        return this.volumeEntries;
    }

    public final void setVolumeEntries(RealmList<MarketVolumeEntry> volumeEntries) {
        this.volumeEntries = volumeEntries;
    }

    /**
     * True only when both lists exist and are non-empty; a body with cap points but an empty
     * volume_usd array gives false. The null checks run first, so a missing key yields false
     * instead of a NullPointerException.
     */
    public final boolean success() {
        return this.capEntries != null && !this.capEntries.isEmpty() && this.volumeEntries != null && !this.volumeEntries.isEmpty();
    }
}
