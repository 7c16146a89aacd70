/*
 * Gives an IcoListFragment its IcoRepository through one static setter that writes the fragment's
 * icoRepository field, replacing any earlier value.
 */
package io.fendarex.hodler.view.ico.list;

import io.fendarex.hodler.data.IcoRepository;

public final class IcoListFragment_MembersInjector {
    public IcoListFragment_MembersInjector() {
    }

    public static void injectIcoRepository(IcoListFragment icoListFragment, IcoRepository icoListFragmentIcoRepository) {
        icoListFragment.icoRepository = icoListFragmentIcoRepository;
    }

}
