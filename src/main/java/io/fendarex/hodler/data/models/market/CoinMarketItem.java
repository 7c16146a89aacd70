/*
 * Holds one coin market listing as a Realm object: a pair of symbols on a named exchange, with
 * rank, USD price and 24-hour volume figures, and a toString generated by Lombok. Public getters
 * and setters delegate to realmGet$ and realmSet$ accessors so a managed proxy can redirect them
 * to the database. The all-arguments constructor fills a new instance through those setters, one
 * per field.
 */
package io.fendarex.hodler.data.models.market;

import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.io_fendarex_hodler_data_models_market_CoinMarketItemRealmProxyInterface;
import lombok.ToString;

@ToString
public class CoinMarketItem extends RealmObject
        implements io_fendarex_hodler_data_models_market_CoinMarketItemRealmProxyInterface {

    /**
     * All fields use boxed types, so each can hold null when a value is unknown rather than
     * defaulting to zero.
     */
    private Integer id;
    /**
     * Long rather than Integer like id; the two identifiers are stored and set independently.
     */
    private Long cmcCoinId;
    private Integer rank;
    private String exchange;
    /**
     * The pair is described only by these two strings; nothing here checks that they differ or are
     * non-null.
     */
    private String fromSymbol;
    private String toSymbol;
    /**
     * Nothing in this class derives one volume field from another or from priceUsd; each is stored
     * exactly as given.
     */
    private Double volume24hUsd;
    // in USD
    private Double priceUsd;

    private Double volume24hPercent;

    /**
     * Injects the object context only when this is a Realm proxy; a plain instance stays
     * unmanaged.
     */
    public CoinMarketItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * this() runs the same proxy check first. Values then go through the public setters so that on
     * a proxy each write reaches realmSet$; arguments, nulls included, are stored as passed.
     */
    public CoinMarketItem(Integer id, Long cmcCoinId, Integer rank, String exchange, String fromSymbol,
            String toSymbol, Double volume24hUsd, Double priceUsd, Double volume24hPercent) {
        this();
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        setId(id);
        setCmcCoinId(cmcCoinId);
        setRank(rank);
        setExchange(exchange);
        setFromSymbol(fromSymbol);
        setToSymbol(toSymbol);
        setVolume24hUsd(volume24hUsd);
        setPriceUsd(priceUsd);
        setVolume24hPercent(volume24hPercent);
    }

    public Long getCmcCoinId() {
        return realmGet$cmcCoinId();
    }

    public String getExchange() {
        return realmGet$exchange();
    }

    public String getFromSymbol() {
        return realmGet$fromSymbol();
    }

    public Integer getId() {
        return realmGet$id();
    }

    public Double getPriceUsd() {
        return realmGet$priceUsd();
    }

    public Integer getRank() {
        return realmGet$rank();
    }

    public String getToSymbol() {
        return realmGet$toSymbol();
    }

    public Double getVolume24hPercent() {
        return realmGet$volume24hPercent();
    }

    public Double getVolume24hUsd() {
        return realmGet$volume24hUsd();
    }

    /**
     * On an unmanaged object these accessors just read and write the fields; a managed proxy
     * overrides them, so the public getters and setters work the same in both cases.
     */
    @Override
    public Long realmGet$cmcCoinId() {
        return cmcCoinId;
    }

    @Override
    public String realmGet$exchange() {
        return exchange;
    }

    @Override
    public String realmGet$fromSymbol() {
        return fromSymbol;
    }

    @Override
    public Integer realmGet$id() {
        return id;
    }

    @Override
    public Double realmGet$priceUsd() {
        return priceUsd;
    }

    @Override
    public Integer realmGet$rank() {
        return rank;
    }

    @Override
    public String realmGet$toSymbol() {
        return toSymbol;
    }

    @Override
    public Double realmGet$volume24hPercent() {
        return volume24hPercent;
    }

    @Override
    public Double realmGet$volume24hUsd() {
        return volume24hUsd;
    }

    @Override
    public void realmSet$cmcCoinId(Long cmcCoinId) {
        this.cmcCoinId = cmcCoinId;
    }

    @Override
    public void realmSet$exchange(String exchange) {
        this.exchange = exchange;
    }

    @Override
    public void realmSet$fromSymbol(String fromSymbol) {
        this.fromSymbol = fromSymbol;
    }

    @Override
    public void realmSet$id(Integer id) {
        this.id = id;
    }

    @Override
    public void realmSet$priceUsd(Double priceUsd) {
        this.priceUsd = priceUsd;
    }

    @Override
    public void realmSet$rank(Integer rank) {
        this.rank = rank;
    }

    @Override
    public void realmSet$toSymbol(String toSymbol) {
        this.toSymbol = toSymbol;
    }

    @Override
    public void realmSet$volume24hPercent(Double volume24hPercent) {
        this.volume24hPercent = volume24hPercent;
    }

    @Override
    public void realmSet$volume24hUsd(Double volume24hUsd) {
        this.volume24hUsd = volume24hUsd;
    }

    public void setCmcCoinId(Long cmcCoinId) {
        realmSet$cmcCoinId(cmcCoinId);
    }

    public void setExchange(String exchange) {
        realmSet$exchange(exchange);
    }

    public void setFromSymbol(String fromSymbol) {
        realmSet$fromSymbol(fromSymbol);
    }

    public void setId(Integer id) {
        realmSet$id(id);
    }

    public void setPriceUsd(Double priceUsd) {
        realmSet$priceUsd(priceUsd);
    }

    public void setRank(Integer rank) {
        realmSet$rank(rank);
    }

    public void setToSymbol(String toSymbol) {
        realmSet$toSymbol(toSymbol);
    }

    public void setVolume24hPercent(Double volume24hPercent) {
        realmSet$volume24hPercent(volume24hPercent);
    }

    public void setVolume24hUsd(Double volume24hUsd) {
        realmSet$volume24hUsd(volume24hUsd);
    }
}
