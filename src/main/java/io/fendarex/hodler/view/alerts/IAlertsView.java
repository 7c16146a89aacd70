/*
 * View contract for the alerts screen, which receives active and triggered price alerts as
 * separate Realm result sets.
 */
package io.fendarex.hodler.view.alerts;

import io.fendarex.hodler.data.models.alerts.PriceAlert;
import io.fendarex.hodler.view.base.mvp.IMvpView;
import io.realm.RealmResults;

public interface IAlertsView extends IMvpView {
    void showAlerts(RealmResults<PriceAlert> active, RealmResults<PriceAlert> triggered);
}
