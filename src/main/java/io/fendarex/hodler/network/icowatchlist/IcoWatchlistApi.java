/*
 * Fetches every ICO listing in one GET on the v1 path.
 */
package io.fendarex.hodler.network.icowatchlist;

import io.reactivex.Single;

import retrofit2.http.GET;

public interface IcoWatchlistApi {
   @GET("v1")
   Single<GetAllIcoResponse> getAllIcos();
}
