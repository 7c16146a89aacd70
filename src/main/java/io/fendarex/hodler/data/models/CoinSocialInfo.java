/*
 * Holds a coin's name, symbol and links to its website, Twitter, Facebook and Reddit pages as a
 * Realm object with plain accessors. Unlike CmcCoin, the id carries no @PrimaryKey, so Realm does
 * not enforce unique ids and copyToRealmOrUpdate cannot be used for this class. Two stored objects
 * may have the same id.
 */
package io.fendarex.hodler.data.models;

import io.realm.RealmObject;

@SuppressWarnings({"unused", "WeakerAccess"})
public class CoinSocialInfo extends RealmObject {

    private Long id;

    private String coinName;
    // The links are kept as plain strings, and no format check is made when they are set.
    private String websiteUrl;
    private String twitterUrl;
    private String facebookUrl;
    private String redditUrl;
    private String symbol;

    public String getCoinName() {
        return coinName;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public Long getId() {
        return id;
    }

    public String getRedditUrl() {
        return redditUrl;
    }

    public String getSymbol() {
        return symbol;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.facebookUrl = facebookUrl;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setRedditUrl(String redditUrl) {
        this.redditUrl = redditUrl;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }
}
