/*
 * Stores one tracked ICO listing as a Realm object that Gson can also fill from JSON. Every public
 * getter and setter goes through a realmGet$ or realmSet$ accessor instead of touching a field
 * directly. On a managed instance, Realm's proxy subclass overrides those accessors to read and
 * write the database; on an unmanaged instance they just use the plain fields. getType builds on
 * this by turning the stored type string into an IcoType.
 */
package io.fendarex.hodler.data.models.ico;

import com.google.gson.annotations.SerializedName;

import io.fendarex.hodler.enums.IcoType;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;
import io.realm.io_fendarex_hodler_data_models_ico_TrackIcoItemRealmProxyInterface;

import java.util.Date;

public class TrackIcoItem extends RealmObject
        implements io_fendarex_hodler_data_models_ico_TrackIcoItemRealmProxyInterface {

    /**
     * Kept as a raw string so Realm can store it; callers read it as an enum through getType.
     */
    private String icoType;

    /**
     * Gson fills this from the JSON key "slug", so the slug serves as the item's id.
     */
    @SerializedName(value = "slug")
    private String id;

    @SerializedName(value = "image")
    private String imageUrl;

    private String shortDescription;
    private String title;
    private Date updatedAt;
    private String url;

    /**
     * Only a Realm proxy instance gets its object context injected; a plain new TrackIcoItem()
     * skips this and stays unmanaged.
     */
    public TrackIcoItem() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getIcoType() {
        return realmGet$icoType();
    }

    public String getId() {
        return realmGet$id();
    }

    public String getImageUrl() {
        return realmGet$imageUrl();
    }

    public String getShortDescription() {
        return realmGet$shortDescription();
    }

    public String getTitle() {
        return realmGet$title();
    }

    /**
     * Final and built on getIcoType, so it sees whatever the accessor returns, managed or not; how
     * a null or unrecognized string maps is decided by IcoType's fromString.
     */
    public final IcoType getType() {
        return IcoType.Companion.fromString(getIcoType());
    }

    public Date getUpdatedAt() {
        return realmGet$updatedAt();
    }

    public String getUrl() {
        return realmGet$url();
    }

    @Override
    public String realmGet$icoType() {
        return icoType;
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$imageUrl() {
        return imageUrl;
    }

    @Override
    public String realmGet$shortDescription() {
        return shortDescription;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public Date realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public void realmSet$icoType(String icoType) {
        this.icoType = icoType;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$imageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public void realmSet$shortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    @Override
    public void realmSet$title(String title) {
        this.title = title;
    }

    @Override
    public void realmSet$updatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }

    public void setIcoType(String icoType) {
        realmSet$icoType(icoType);
    }

    public void setId(String id) {
        realmSet$id(id);
    }

    public void setImageUrl(String imageUrl) {
        realmSet$imageUrl(imageUrl);
    }

    public void setShortDescription(String shortDescription) {
        realmSet$shortDescription(shortDescription);
    }

    public void setTitle(String title) {
        realmSet$title(title);
    }

    public void setUpdatedAt(Date updatedAt) {
        realmSet$updatedAt(updatedAt);
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }
}
