/*
 * Callback through which the main activity is told its data is ready.
 */
package io.fendarex.hodler.view.main;

public interface IMainActivityListener {
    void onDataReady();
}
