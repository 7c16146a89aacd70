// Stands in for Realm (io.realm): the marker interface of model classes.
package io.realm;

public interface RealmModel {
}
