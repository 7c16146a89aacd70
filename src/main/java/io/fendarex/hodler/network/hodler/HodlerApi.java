/*
 * Fetches all coins, with the currency argument sent as a query parameter.
 */
package io.fendarex.hodler.network.hodler;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface HodlerApi {
   @GET("all_coins")
   Single<GetAllCoinsResponse> getAllCoins(@Query("currency") String currency);
}
