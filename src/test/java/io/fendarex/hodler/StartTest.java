/*
 * Starts MainActivity through Robolectric's full lifecycle against the stub server, then checks
 * that the first coin row shows rank 1 with Bitcoin and BTC, and that the second row shows rank 2.
 */
package io.fendarex.hodler;

import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import io.fendarex.hodler.view.main.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The app starts as Android starts it and opens on the Market tab with the coins the server gives, ranked. */
public class StartTest extends AppTest {

    @Test
    public void startsOnTheMarketTabWithRankedCoins() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView coins = activity.findViewById(R.id.recyclerViewCoins);
        // waitFor keeps running the main looper until the adapter holds more than three coins;
        // settle then lets posted layout work bind the visible rows before their texts are read.
        waitFor("the coin list", () -> coins.getAdapter() != null && coins.getAdapter().getItemCount() > 3);
        settle(300);
        List<String> first = texts(coins.getChildAt(0));
        List<String> second = texts(coins.getChildAt(1));
        screenshot(activity, "start");
        // get(0) is the first shown TextView in layout order, and the test expects it to hold the
        // rank.
        assertEquals("1", first.get(0));
        assertTrue(first.toString(), first.contains("Bitcoin") && first.contains("BTC"));
        assertEquals("2", second.get(0));
    }
}
