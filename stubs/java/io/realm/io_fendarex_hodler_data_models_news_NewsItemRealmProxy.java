// Stands in for Realm (io.realm): the generated NewsItem proxy, with the members CoinNewsRealmModuleMediator calls.
package io.realm;

import io.fendarex.hodler.data.models.news.NewsItem;
import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;

import java.util.Map;

public class io_fendarex_hodler_data_models_news_NewsItemRealmProxy extends NewsItem implements RealmObjectProxy {

    @Override
    public void realm$injectObjectContext() {
    }

    public static NewsItem copyOrUpdate(Realm realm, NewsItem object, boolean update, Map<RealmModel, RealmObjectProxy> cache) {
        return update ? realm.copyToRealmOrUpdate(object) : realm.copyToRealm(object);
    }

    /**
     * Depth and cache are ignored in this stub, unlike Realm's generated proxy, which copies only
     * down to maxDepth.
     */
    public static NewsItem createDetachedCopy(NewsItem realmObject, int currentDepth, int maxDepth,
            Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        return RealmStore.copy(realmObject);
    }

    public static ColumnInfo createColumnInfo(OsSchemaInfo schemaInfo) {
        return new ColumnInfo();
    }

    public static OsObjectSchemaInfo getExpectedObjectSchemaInfo() {
        return new OsObjectSchemaInfo();
    }
}
