/*
 * Robolectric tests open NewAssetActivity from the Portfolio page, then add or edit an asset on
 * it. follow consumes the intent MainActivity started and builds the asset screen from it, so the
 * screen gets the same extras. pickCoin drives the searchable pair chooser and waits for the
 * coin's price, and type sets a field as an edit and lets the screen react. Assertions read both
 * the shown texts and the screen's bundle, where the chosen coin, price and amount are kept.
 * Stored assets are read back from Realm, and the Portfolio page's rows are checked again after
 * the screen closes.
 */
package io.fendarex.hodler.view.market.portfolio.asset;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import io.fendarex.hodler.AppTest;
import io.fendarex.hodler.R;
import io.fendarex.hodler.data.models.portfolio.Asset;
import io.fendarex.hodler.view.main.MainActivity;
import io.realm.Realm;

import static io.fendarex.hodler.view.market.portfolio.PortfolioJobsTest.SEEDED;
import static io.fendarex.hodler.view.market.portfolio.PortfolioJobsTest.find;
import static io.fendarex.hodler.view.market.portfolio.PortfolioJobsTest.latestDialog;
import static io.fendarex.hodler.view.market.portfolio.PortfolioJobsTest.openPortfolio;
import static io.fendarex.hodler.view.market.portfolio.PortfolioJobsTest.row;
import static io.fendarex.hodler.view.market.portfolio.PortfolioJobsTest.rows;
import static io.fendarex.hodler.view.market.portfolio.PortfolioJobsTest.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 35, 36 and 38-40: adding and editing an asset on NewAssetActivity, opened from the Portfolio page. */
public class NewAssetJobsTest extends AppTest {

    static NewAssetActivity follow(MainActivity main) {
        Intent[] started = new Intent[1];
        // getNextStartedActivity consumes the intent, so a second call would not see it; the array
        // carries it out of the lambda.
        waitFor("the asset screen", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(NewAssetActivity.class.getName(), started[0].getComponent().getClassName());
        // Building from the started intent hands the screen the extras the Portfolio page set.
        return Robolectric.buildActivity(NewAssetActivity.class, started[0]).setup().get();
    }

    static String text(NewAssetActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Opens the pair chooser, searches and taps the row with the symbol; waits for the price. */
    static void pickCoin(NewAssetActivity activity, String search, String symbol) {
        // Tapping the pair layout opens the chooser frame over the form.
        activity.findViewById(R.id.layoutAssetPair).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutChoosePairFrame).getVisibility());
        ((EditText) activity.findViewById(R.id.etSearchPair)).setText(search);
        RecyclerView pairs = activity.findViewById(R.id.recyclerViewPairs);
        View[] row = new View[1];
        // Each retry scans the laid-out rows; row[0] holds the last row containing the symbol.
        waitFor(symbol + " in the chooser", () -> {
            for (int i = 0; i < pairs.getChildCount(); i++)
                if (texts(pairs.getChildAt(i)).contains(symbol)) row[0] = pairs.getChildAt(i);
            return row[0] != null;
        });
        row[0].findViewById(R.id.layoutPairContent).performClick();
        // The price has arrived once the value field is enabled and the bundle holds a price; the
        // chooser is closed by then.
        waitFor("the last price", () -> activity.findViewById(R.id.etAssetValue).isEnabled() && activity.getBundle().getPrice() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutChoosePairFrame).getVisibility());
    }

    static void type(NewAssetActivity activity, int id, String text) {
        EditText field = activity.findViewById(id);
        // The field is focused before its text is set, and settle then gives the linked field time
        // to update.
        field.requestFocus();
        field.setText(text);
        settle(100);
    }

    @Test
    public void addAssetOpensTheScreenForTheSelectedPortfolio() {
        MainActivity main = openPortfolio(4).get();
        find(main, R.id.tvAddAsset).performClick();
        NewAssetActivity activity = follow(main);
        // The screen starts on the selected portfolio with no coin chosen, and the amount field
        // stays disabled until a coin is picked.
        assertEquals(SEEDED, activity.getBundle().getPortfolioId());
        assertNull(activity.getBundle().getCmcCoinId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutPairEmpty).getVisibility());
        assertFalse(activity.findViewById(R.id.etAssetAmount).isEnabled());
    }

    @Test
    public void pickCoinFromTheSearchableChooser() throws Exception {
        MainActivity main = openPortfolio(4).get();
        find(main, R.id.tvAddAsset).performClick();
        NewAssetActivity activity = follow(main);
        activity.findViewById(R.id.layoutAssetPair).performClick();
        ((EditText) activity.findViewById(R.id.etSearchPair)).setText("cardano");
        RecyclerView pairs = activity.findViewById(R.id.recyclerViewPairs);
        // The search "cardano" leaves exactly one pair in the list.
        waitFor("one match", () -> pairs.getAdapter().getItemCount() == 1 && pairs.getChildCount() == 1);
        screenshot(activity, "asset-chooser");
        // A new search replaces the previous one in the same chooser.
        pickCoin(activity, "eth", "ETH");
        assertEquals("ETH/USD", text(activity, R.id.tvTradingPair));
        assertEquals(1027L, (long) activity.getBundle().getCmcCoinId());
        assertEquals("Ethereum", activity.getBundle().getCoinName());
    }

    @Test
    public void livePriceConvertsAmountToValueAndBack() throws Exception {
        MainActivity main = openPortfolio(4).get();
        find(main, R.id.tvAddAsset).performClick();
        NewAssetActivity activity = follow(main);
        pickCoin(activity, "btc", "BTC");
        double price = activity.getBundle().getPrice();
        assertTrue(price > 1000);
        // The price label has a dollar sign and thousands separators, with the price truncated by
        // the long cast.
        assertEquals(String.format("$%,d", (long) price), text(activity, R.id.tvLastCoinPrice));

        type(activity, R.id.etAssetAmount, "0.5");
        // After "0.5" is typed, the field shows the coin's symbol after the amount.
        assertEquals("0.5 BTC", text(activity, R.id.etAssetAmount));
        // substring(1) drops the leading "$" before parsing the converted value.
        double value = Double.parseDouble(text(activity, R.id.etAssetValue).substring(1));
        assertEquals(0.5 * price, value, 0.01);
        screenshot(activity, "asset-amount");

        // Typing a value converts back into an amount: e.g. at a price of 40,000, $1000 gives
        // 0.025 BTC.
        type(activity, R.id.etAssetValue, "$1000");
        String amount = text(activity, R.id.etAssetAmount);
        assertTrue(amount, amount.endsWith(" BTC"));
        assertEquals(1000 / price, activity.getBundle().getAmount(), 0.0001);

        // A lone dot is no amount: the value is cleared.
        type(activity, R.id.etAssetAmount, ".");
        assertEquals("", text(activity, R.id.etAssetValue));
        assertNull(activity.getBundle().getAmount());
        // Nor is a lone sign, and the amount typed next still converts.
        type(activity, R.id.etAssetAmount, "-");
        assertNull(activity.getBundle().getAmount());
        type(activity, R.id.etAssetAmount, "2");
        assertEquals(2 * price, Double.parseDouble(text(activity, R.id.etAssetValue).substring(1)), 0.01);
    }

    @Test
    public void aFailedPriceFetchToastsAndTheNextPairStillGetsItsPrice() throws Exception {
        MainActivity main = openPortfolio(4).get();
        find(main, R.id.tvAddAsset).performClick();
        // peekNextStartedActivity leaves the intent in place; the controller is kept so the
        // screen's lifecycle can be driven below.
        waitFor("the asset screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        ActivityController<NewAssetActivity> screen = Robolectric.buildActivity(NewAssetActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        NewAssetActivity activity = screen.get();
        pickCoin(activity, "btc", "BTC");
        // A restart asks for the price again, and with the server unreachable that fetch fails.
        whileServerUnreachable(() -> {
            screen.pause().stop().restart().start().resume();
            waitFor("the error toast", () -> "Could not load the coin price".equals(ShadowToast.getTextOfLatestToast()));
        });
        // A failed fetch leaves the bundle without a price.
        assertNull(activity.getBundle().getPrice());
        // Picking another coin afterwards fetches its price normally.
        pickCoin(activity, "eth", "ETH");
        assertEquals("ETH/USD", text(activity, R.id.tvTradingPair));
    }

    @Test
    public void saveRefusesMissingCoinOrAmountThenStoresTheAsset() throws Exception {
        MainActivity main = openPortfolio(4).get();
        find(main, R.id.tvAddAsset).performClick();
        NewAssetActivity activity = follow(main);
        // Saving with no coin chosen shows a toast and stores nothing.
        activity.findViewById(R.id.tvAddAsset).performClick();
        assertEquals("Choose a coin", ShadowToast.getTextOfLatestToast());
        pickCoin(activity, "xrp", "XRP");
        activity.findViewById(R.id.tvAddAsset).performClick();
        assertEquals("Enter an amount", ShadowToast.getTextOfLatestToast());

        // "1,250" is read as 1250, the comma taken as a thousands separator.
        type(activity, R.id.etAssetAmount, "1,250");
        type(activity, R.id.etAssetName, "Ledger");
        // Two quick taps store one asset.
        activity.findViewById(R.id.tvAddAsset).performClick();
        // The second tap comes before the screen finishes; only one XRP asset may be stored.
        activity.findViewById(R.id.tvAddAsset).performClick();
        waitFor("the screen to close", activity::isFinishing);
        List<Asset> xrp = Realm.getDefaultInstance().where(Asset.class).equalTo("coinSymbol", "XRP").findAll();
        assertEquals(1, xrp.size());
        assertEquals(SEEDED, xrp.get(0).getPortfolioId());
        assertEquals(1250.0, xrp.get(0).getAmount(), 0);
        assertEquals("Ledger", xrp.get(0).getAssetName());
        waitForRows(main, 5);
        // The new row appears on the still-open Portfolio page with its symbol, name and a dollar
        // value.
        assertTrue(rows(main).toString(), rows(main).toString().contains("[XRP, Ledger, $"));
    }

    @Test
    public void editAssetOverwritesTheAssetItOpened() throws Exception {
        MainActivity main = openPortfolio(4).get();
        row(main, "Bistamp").findViewById(R.id.layoutAssetContent).performLongClick();
        // Position 0 of the long-press menu opens the asset on the edit screen.
        latestDialog().getListView().performItemClick(null, 0, 0);
        NewAssetActivity activity = follow(main);
        // The asset's id is kept so the same stored object can be found after the save.
        String id = Realm.getDefaultInstance().where(Asset.class).equalTo("assetName", "Bistamp").findFirst().getId();
        waitFor("the last price", () -> activity.findViewById(R.id.etAssetValue).isEnabled());
        assertEquals("ETH/USD", text(activity, R.id.tvTradingPair));
        // When editing, the amount is shown with four decimals and the symbol.
        assertEquals("2.5000 ETH", text(activity, R.id.etAssetAmount));
        assertEquals("Bistamp", text(activity, R.id.etAssetName));
        screenshot(activity, "asset-edit");

        type(activity, R.id.etAssetAmount, "4");
        type(activity, R.id.etAssetName, "Bitstamp");
        activity.findViewById(R.id.tvAddAsset).performClick();
        waitFor("the screen to close", activity::isFinishing);
        // Still four assets: saving an edit overwrites the opened asset instead of adding one.
        assertEquals(4, Realm.getDefaultInstance().where(Asset.class).findAll().size());
        Asset edited = Realm.getDefaultInstance().where(Asset.class).equalTo("id", id).findFirst();
        assertEquals(4.0, edited.getAmount(), 0);
        assertEquals("Bitstamp", edited.getAssetName());
        waitFor("the edited row", () -> rows(main).toString().contains("Bitstamp"));
    }
}
