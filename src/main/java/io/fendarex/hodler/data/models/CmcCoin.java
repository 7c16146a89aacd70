/*
 * Stores one coin's market listing as a Realm object: identity fields (id, slug, name, symbol),
 * its rank, prices in USD, in BTC and in one further currency, 24-hour volume, market cap, supply
 * figures and percentage changes over one hour, a day and a week. Every field is a boxed type, so
 * Realm keeps each column nullable and a value that was never set reads back as null rather than
 * zero. The accessors only read and write fields. For an object already stored in Realm the
 * setters must run inside a write transaction.
 */
package io.fendarex.hodler.data.models;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

@SuppressWarnings({"unused", "WeakerAccess"})
public class CmcCoin extends RealmObject {

    // The primary key lets copyToRealmOrUpdate update a stored coin in place instead of adding a
    // second one with the same id.
    @PrimaryKey
    private Long id;

    private String slug;

    private String name;

    private String symbol;

    // Boxed Integer, so a coin without a rank stores null and any caller that unboxes it must
    // check for that first.
    private Integer rank;

    private Double priceUsd;

    private Double priceBtc;

    // No field records which currency this price is in, and the same holds for the other fields
    // ending in Currency.
    private Double priceCurrency;

    private Double volume24hUsd;

    private Double volume24hCurrency;

    private Double marketCapUsd;

    private Double marketCapCurrency;

    // Total and circulating supply are Doubles, so fractional coin amounts are kept as they are.
    private Double totalSupply;

    private Double circulatingSupply;

    // Percent changes are stored exactly as given; nothing here rounds them or checks their sign
    // or range.
    private Double percentChange1hUsd;

    private Double percentChange24hUsd;

    private Double percentChange7dUsd;

    public Double getCirculatingSupply() {
        return circulatingSupply;
    }

    public Long getId() {
        return id;
    }

    public Double getMarketCapCurrency() {
        return marketCapCurrency;
    }

    public Double getMarketCapUsd() {
        return marketCapUsd;
    }

    public String getName() {
        return name;
    }

    public Double getPercentChange1hUsd() {
        return percentChange1hUsd;
    }

    public Double getPercentChange24hUsd() {
        return percentChange24hUsd;
    }

    public Double getPercentChange7dUsd() {
        return percentChange7dUsd;
    }

    public Double getPriceBtc() {
        return priceBtc;
    }

    public Double getPriceCurrency() {
        return priceCurrency;
    }

    public Double getPriceUsd() {
        return priceUsd;
    }

    public Integer getRank() {
        return rank;
    }

    public String getSlug() {
        return slug;
    }

    public String getSymbol() {
        return symbol;
    }

    public Double getTotalSupply() {
        return totalSupply;
    }

    public Double getVolume24hCurrency() {
        return volume24hCurrency;
    }

    public Double getVolume24hUsd() {
        return volume24hUsd;
    }

    public void setCirculatingSupply(Double circulatingSupply) {
        this.circulatingSupply = circulatingSupply;
    }

    // Realm rejects a change to the primary key of an object it already stores, so the id has to
    // be set before the coin is first saved.
    public void setId(Long id) {
        this.id = id;
    }

    public void setMarketCapCurrency(Double marketCapCurrency) {
        this.marketCapCurrency = marketCapCurrency;
    }

    public void setMarketCapUsd(Double marketCapUsd) {
        this.marketCapUsd = marketCapUsd;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPercentChange1hUsd(Double percentChange1hUsd) {
        this.percentChange1hUsd = percentChange1hUsd;
    }

    public void setPercentChange24hUsd(Double percentChange24hUsd) {
        this.percentChange24hUsd = percentChange24hUsd;
    }

    public void setPercentChange7dUsd(Double percentChange7dUsd) {
        this.percentChange7dUsd = percentChange7dUsd;
    }

    public void setPriceBtc(Double priceBtc) {
        this.priceBtc = priceBtc;
    }

    public void setPriceCurrency(Double priceCurrency) {
        this.priceCurrency = priceCurrency;
    }

    public void setPriceUsd(Double priceUsd) {
        this.priceUsd = priceUsd;
    }

    public void setRank(Integer rank) {
        this.rank = rank;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setTotalSupply(Double totalSupply) {
        this.totalSupply = totalSupply;
    }

    public void setVolume24hCurrency(Double volume24hCurrency) {
        this.volume24hCurrency = volume24hCurrency;
    }

    // Like every setter in this class, this writes straight to the field with no check, so passing
    // null clears the stored value.
    public void setVolume24hUsd(Double volume24hUsd) {
        this.volume24hUsd = volume24hUsd;
    }
}
