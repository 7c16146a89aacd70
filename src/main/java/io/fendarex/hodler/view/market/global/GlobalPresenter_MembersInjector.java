/*
 * Wires a GlobalPresenter with MyPreferences and a GlobalRepository through two static setters
 * that each assign one presenter field directly.
 */
package io.fendarex.hodler.view.market.global;

import io.fendarex.hodler.data.GlobalRepository;
import io.fendarex.hodler.data.MyPreferences;

public final class GlobalPresenter_MembersInjector {
    public GlobalPresenter_MembersInjector() {
    }

    public static void injectMyPreferences(GlobalPresenter globalPresenter, MyPreferences globalPresenterMyPreferences) {
        globalPresenter.myPreferences = globalPresenterMyPreferences;
    }

    /**
     * It is independent of the preferences setter, so either may run first.
     */
    public static void injectGlobalRepository(GlobalPresenter globalPresenter, GlobalRepository globalPresenterGlobalRepository) {
        globalPresenter.globalRepository = globalPresenterGlobalRepository;
    }

}
