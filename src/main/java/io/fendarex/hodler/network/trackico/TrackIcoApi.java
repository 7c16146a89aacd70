/*
 * Fetches the full ICO list from the icos path as a Realm list of TrackIcoItem.
 */
package io.fendarex.hodler.network.trackico;

import io.fendarex.hodler.data.models.ico.TrackIcoItem;
import io.reactivex.Single;
import io.realm.RealmList;

import retrofit2.http.GET;

public interface TrackIcoApi {
    @GET("icos")
    Single<RealmList<TrackIcoItem>> getAllIcos();
}
