/*
 * Wires an IcoPresenter with an IcoRepository and MyPreferences through two static setters that
 * assign its fields directly. The setters touch separate fields, so either order works.
 */
package io.fendarex.hodler.view.ico;

import io.fendarex.hodler.data.IcoRepository;
import io.fendarex.hodler.data.MyPreferences;

public final class IcoPresenter_MembersInjector {
    public IcoPresenter_MembersInjector() {
    }

    public static void injectIcoRepository(IcoPresenter icoPresenter, IcoRepository icoPresenterIcoRepository) {
        icoPresenter.icoRepository = icoPresenterIcoRepository;
    }

    public static void injectMyPreferences(IcoPresenter icoPresenter, MyPreferences icoPresenterMyPreferences) {
        icoPresenter.myPreferences = icoPresenterMyPreferences;
    }

}
