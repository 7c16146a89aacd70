/*
 * Gives a GlobalFragment its MyPreferences through one static setter that writes the fragment's
 * myPreferences field, replacing any earlier value.
 */
package io.fendarex.hodler.view.market.global;

import io.fendarex.hodler.data.MyPreferences;

public final class GlobalFragment_MembersInjector {
    public GlobalFragment_MembersInjector() {
    }

    public static void injectMyPreferences(GlobalFragment globalFragment, MyPreferences globalFragmentMyPreferences) {
        globalFragment.myPreferences = globalFragmentMyPreferences;
    }

}
