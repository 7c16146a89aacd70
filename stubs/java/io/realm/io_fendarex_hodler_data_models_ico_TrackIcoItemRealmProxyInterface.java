// Stands in for Realm (io.realm): the accessor interface of the generated TrackIcoItem proxy, which that model implements.
package io.realm;

import java.util.Date;

public interface io_fendarex_hodler_data_models_ico_TrackIcoItemRealmProxyInterface {
    String realmGet$icoType();
    void realmSet$icoType(String value);
    String realmGet$id();
    void realmSet$id(String value);
    String realmGet$imageUrl();
    void realmSet$imageUrl(String value);
    String realmGet$shortDescription();
    void realmSet$shortDescription(String value);
    String realmGet$title();
    void realmSet$title(String value);
    Date realmGet$updatedAt();
    void realmSet$updatedAt(Date value);
    String realmGet$url();
    void realmSet$url(String value);
}
