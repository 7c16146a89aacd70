// Stands in for Realm (io.realm): whether string conditions of RealmQuery tell case apart.
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
