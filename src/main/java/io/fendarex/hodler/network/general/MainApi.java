/*
 * Declares Retrofit endpoints for general web data: two fixed news feeds and one at a caller-given
 * address, all returned as raw bodies, a coin's markets page by slug, and total market cap history
 * parsed into MarketCapResponse.
 */
package io.fendarex.hodler.network.general;

import io.reactivex.Single;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface MainApi {
   @GET("https://www.coindesk.com/feed")
   @Headers({"Cache-Control: no-cache"})
   Single<ResponseBody> coinDeskNews();

   @GET("https://cointelegraph.com/feed")
   @Headers({"Cache-Control: no-cache"})
   Single<ResponseBody> coinTelegraphNews();

   /**
    * An absolute url argument replaces the base address; a relative one is resolved against it.
    */
   @GET
   @Headers({"Cache-Control: no-cache"})
   Single<ResponseBody> getRssNews(@Url String url);

   @GET("https://coinmarketcap.com/currencies/{coin_slug}/markets")
   Single<ResponseBody> getCoinMarkets(@Path("coin_slug") String coinSlug);

   /**
    * The two long bounds are written into the path as decimal numbers; this interface does not fix
    * their unit.
    */
   @GET("https://graphs2.coinmarketcap.com/global/marketcap-total/{from}/{to}")
   Single<MarketCapResponse> getMarketCap(@Path("from") long from, @Path("to") long to);
}
