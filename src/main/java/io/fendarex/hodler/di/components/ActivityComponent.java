/*
 * Declares member injection for four activities; DaggerActivityComponent implements each one by
 * handing the activity the MyPreferences instance obtained from AppComponent.
 */
package io.fendarex.hodler.di.components;

import io.fendarex.hodler.view.coin.CoinActivity;
import io.fendarex.hodler.view.main.MainActivity;
import io.fendarex.hodler.view.market.portfolio.asset.NewAssetActivity;
import io.fendarex.hodler.view.newalert.NewAlertActivity;

/**
 * Injects activities.
 */
public interface ActivityComponent {

    void injectCoinActivity(CoinActivity activity);

    void injectMainActivity(MainActivity activity);

    void injectNewAssetActivity(NewAssetActivity activity);

    void injectNewAlertActivity(NewAlertActivity activity);
}
