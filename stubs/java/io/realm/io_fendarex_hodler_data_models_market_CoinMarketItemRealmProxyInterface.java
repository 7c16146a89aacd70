// Stands in for Realm (io.realm): the accessor interface of the generated CoinMarketItem proxy, which that model implements.
package io.realm;

public interface io_fendarex_hodler_data_models_market_CoinMarketItemRealmProxyInterface {
    Integer realmGet$id();
    void realmSet$id(Integer value);
    Long realmGet$cmcCoinId();
    void realmSet$cmcCoinId(Long value);
    Integer realmGet$rank();
    void realmSet$rank(Integer value);
    String realmGet$exchange();
    void realmSet$exchange(String value);
    String realmGet$fromSymbol();
    void realmSet$fromSymbol(String value);
    String realmGet$toSymbol();
    void realmSet$toSymbol(String value);
    Double realmGet$volume24hUsd();
    void realmSet$volume24hUsd(Double value);
    Double realmGet$priceUsd();
    void realmSet$priceUsd(Double value);
    Double realmGet$volume24hPercent();
    void realmSet$volume24hPercent(Double value);
}
