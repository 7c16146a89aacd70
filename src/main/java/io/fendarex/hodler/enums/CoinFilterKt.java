/*
 * Holds a fixed array of five coin filters and a shortcut to the All filter, both set once in the
 * static initializer.
 */
package io.fendarex.hodler.enums;

public final class CoinFilterKt {
    private static final CoinFilter.All allFilter;
    private static final CoinFilter[] filters;

    /**
     * The same array instance is returned on each call, so writes into it are seen by every
     * caller.
     */
    public static final CoinFilter[] getFilters() {
        return filters;
    }

    public static final CoinFilter.All getAllFilter() {
        return allFilter;
    }

    static {
        filters = new CoinFilter[]{CoinFilter.All.INSTANCE, CoinFilter.Favorites.INSTANCE, CoinFilter.Top20.INSTANCE, CoinFilter.Top100.INSTANCE, CoinFilter.Top200.INSTANCE};
        allFilter = CoinFilter.All.INSTANCE;
    }
}
