// Stands in for Realm (io.realm): the base of module mediators, with the members CoinNewsRealmModuleMediator overrides and calls.
package io.realm.internal;

import io.realm.Realm;
import io.realm.RealmModel;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Declares only the abstract members that a module mediator must override here; Realm's own base
 * class also requires methods such as insert, insertOrUpdate and createUsingJsonObject, which this
 * stub lacks.
 */
public abstract class RealmProxyMediator {

    public abstract Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap();

    public abstract ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz, OsSchemaInfo osSchemaInfo);

    protected abstract String getSimpleClassNameImpl(Class<? extends RealmModel> clazz);

    public abstract <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo,
            boolean acceptDefaultValue, List<String> excludeFields);

    /**
     * The model classes of the module; RealmConfiguration.Builder.modules limits a store to them.
     */
    public abstract Set<Class<? extends RealmModel>> getModelClasses();

    public abstract <E extends RealmModel> E copyOrUpdate(Realm realm, E object, boolean update, Map<RealmModel, RealmObjectProxy> cache);

    public abstract <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth,
            Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache);

    public boolean transformerApplied() {
        return false;
    }

    protected static void checkClass(Class<? extends RealmModel> clazz) {
        if (clazz == null) {
            throw new NullPointerException("A class extending RealmObject must be provided");
        }
    }

    protected static IllegalArgumentException getMissingProxyClassException(Class<? extends RealmModel> clazz) {
        return new IllegalArgumentException(String.format("'%s' is not part of the schema for this Realm.", clazz));
    }
}
