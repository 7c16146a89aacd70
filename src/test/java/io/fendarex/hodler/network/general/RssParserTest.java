/*
 * Checks RssParser.INSTANCE.parse on RSS text for a given RssNewsSource. Items come only from the
 * first channel, and each keeps its link, enclosure image and publication date. A feed with no
 * channel, or input that is not XML, yields an empty list. One item is then turned into a NewsItem
 * to check which of its fields come from the source.
 */
package io.fendarex.hodler.network.general;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import io.fendarex.hodler.data.models.news.NewsItem;
import io.fendarex.hodler.data.models.news.RssNewsItem;
import io.fendarex.hodler.data.models.news.RssNewsSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The stock Application replaces the application class named in the manifest for these tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RssParserTest {

    /**
     * The NewsItem conversion is expected to carry over this source's id and feed URL.
     */
    private final RssNewsSource source = new RssNewsSource("coindesk_rss", "https://www.coindesk.com/feed", "CoinDesk", "en", null, true);

    @Test
    public void readsTheItemsOfTheFirstChannel() {
        // The first channel holds two items, and the second of them has an unreadable pubDate. The
        // second channel's item must not be read.
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>Feed</title>"
                + "<item><title>Bitcoin rises</title><link>https://www.coindesk.com/a</link>"
                + "<pubDate>Tue, 15 Dec 2026 10:30:00 +0000</pubDate><category>Markets</category>"
                + "<enclosure url=\"https://www.coindesk.com/a.jpg\" type=\"image/jpeg\"/></item>"
                + "<item><title>No date</title><link>https://www.coindesk.com/b</link><pubDate>soon</pubDate></item>"
                + "</channel><channel><item><title>Second channel</title></item></channel></rss>";

        List<RssNewsItem> items = RssParser.INSTANCE.parse(xml, source);

        assertEquals(2, items.size());
        RssNewsItem first = items.get(0);
        assertEquals("https://www.coindesk.com/a", first.getLink());
        // The enclosure's url attribute becomes the image URL.
        assertEquals("https://www.coindesk.com/a.jpg", first.getImageUrl());
        // The pubDate, written with a +0000 offset, is read as UTC and returned as epoch
        // milliseconds.
        assertEquals(1797330600000L, first.getDate().getTime());
        // An unreadable date leaves the date null, but the item is still kept.
        assertNull(items.get(1).getDate());

        NewsItem news = first.toNewsItem();
        assertEquals("Bitcoin rises", news.getTitle());
        assertEquals("coindesk_rss", news.getSourceId());
        // The source type is "RSS:" followed by the source's feed URL.
        assertEquals("RSS:https://www.coindesk.com/feed", news.getSourceType());
    }

    @Test
    public void aFeedWithoutChannelOrNotXmlGivesNoItems() {
        assertTrue(RssParser.INSTANCE.parse("<rss version=\"2.0\"></rss>", source).isEmpty());
        // Text that is not XML gives an empty list, not an exception.
        assertTrue(RssParser.INSTANCE.parse("not a feed", source).isEmpty());
    }
}
