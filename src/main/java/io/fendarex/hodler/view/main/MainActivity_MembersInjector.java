/*
 * Gives a MainActivity its MyPreferences via one static setter that assigns the activity's
 * myPreferences field directly, without checks.
 */
package io.fendarex.hodler.view.main;

import io.fendarex.hodler.data.MyPreferences;

public final class MainActivity_MembersInjector {
    public MainActivity_MembersInjector() {
    }

    public static void injectMyPreferences(MainActivity mainActivity, MyPreferences mainActivityMyPreferences) {
        mainActivity.myPreferences = mainActivityMyPreferences;
    }

}
