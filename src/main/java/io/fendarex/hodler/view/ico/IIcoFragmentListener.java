/*
 * Callbacks for an Ico fragment's search, which carries the unprocessed query, and for retry.
 */
package io.fendarex.hodler.view.ico;

public interface IIcoFragmentListener {
    void onSearch(String rawQuery);

    void onRetry();
}
