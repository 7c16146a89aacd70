// Stand-in for the web servers the app calls (CryptoCompare, CoinMarketCap pages and graphs, RSS feeds, the app's own coin API, the ICO lists).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Answers each request from the request itself and the data files in stubs/data (or the folder in
 * the system property hodler.stubdata). Requests arrive as /HOST/PATH?QUERY, the original host
 * kept as the first path segment. Listens on 127.0.0.1 only.
 * From a test: {@code StubServer server = StubServer.start(0); server.url(); server.stop();}
 * From the command line: {@code java stubserver.StubServer [port] [data folder]}.
 */
public final class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** Seconds before the latest 5-minute tick at which a coin's price follows its data: now, 1h, 24h, 7d, then derived. */
    private static final long[] AGO = {0, 3600, 86400, 604800, 2592000, 7776000, 31536000, 172800000};
    private static final long GRAPH_START_MS = 1367107200000L;
    private static final Pattern HISTO = Pattern.compile("(?:^|.*/)histo(minute|hour|day)");
    private static final Pattern MARKETS = Pattern.compile("(?:^|.*/)currencies/([^/]+)/markets");
    private static final Pattern MARKET_CAP = Pattern.compile("(?:^|.*/)global/marketcap-total/([^/]+)/([^/]+)");

    private final HttpServer server;
    private final List<JsonObject> coins;
    private final Map<String, JsonObject> coinsBySymbol = new HashMap<>();
    private final JsonArray icos;
    private final JsonObject rates;
    private final JsonObject news;
    private final JsonObject markets;

    private StubServer(int port, Path data) throws IOException {
        coins = each(read(data, "coins.json").getAsJsonArray());
        for (JsonObject c : coins) coinsBySymbol.put(ccSymbol(c), c);
        icos = read(data, "icos.json").getAsJsonArray();
        rates = read(data, "currencies.json").getAsJsonObject();
        news = read(data, "news.json").getAsJsonObject();
        markets = read(data, "markets.json").getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubServer start(int port) throws IOException {
        String dir = System.getProperty("hodler.stubdata");
        return new StubServer(port, dir != null ? Paths.get(dir) : Paths.get("stubs", "data"));
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for the app's hodler.server setting, e.g. http://127.0.0.1:8123 */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        if (args.length > 1) System.setProperty("hodler.stubdata", args[1]);
        System.out.println("Stub server listening on " + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).url());
    }

    private static JsonElement read(Path dir, String name) throws IOException {
        try (Reader reader = Files.newBufferedReader(dir.resolve(name), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String[] reply;
        try {
            String[] parts = exchange.getRequestURI().getPath().replaceAll("/+$", "").replaceFirst("^/", "").split("/", 2);
            reply = route(parts[0], parts.length > 1 ? parts[1] : "", query(exchange.getRequestURI().getRawQuery()),
                    System.currentTimeMillis() / 1000);
        } catch (RuntimeException e) {
            reply = new String[]{"500", "text/plain", String.valueOf(e)};
        }
        if (reply == null) reply = notFound(exchange.getRequestURI().toString());
        byte[] body = reply[2].getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply[1] + "; charset=utf-8");
        exchange.sendResponseHeaders(Integer.parseInt(reply[0]), body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String[] route(String host, String path, Map<String, String> q, long now) {
        Matcher m;
        if (ends(path, "all/coinlist")) return json(coinList());
        if ((m = HISTO.matcher(path)).matches()) return json(history(m.group(1), q, now));
        if (ends(path, "data/pricemulti")) return json(prices(q, now));
        if (ends(path, "data/v2/news")) return json(news(q, now));
        if (ends(path, "data/news/feedsandcategories")) return json(feedsAndCategories());
        if (ends(path, "api/data/socialstats")) return json(socialStats(q.get("id")));
        if ((m = MARKETS.matcher(path)).matches()) return marketsPage(m.group(1), now);
        if ((m = MARKET_CAP.matcher(path)).matches()) return marketCap(m.group(1), m.group(2), now);
        if (ends(path, "all_coins")) return allCoins(q.get("currency"), now);
        if (ends(path, "v1")) return json(icoWatchlist(now));
        if (ends(path, "icos")) return json(trackIco(now));
        return rss(host + "/" + path, now);
    }

    // CryptoCompare

    private JsonObject coinList() {
        // Only the coins in coins.json are listed, each with its cc field as Id, whereas
        // CryptoCompare's coin list covers every coin it tracks.
        JsonObject data = new JsonObject();
        for (JsonObject c : coins) {
            String sym = ccSymbol(c);
            data.add(sym, obj("Id", str(c, "cc"), "Url", "/coins/" + sym.toLowerCase() + "/overview",
                    "ImageUrl", "/media/" + str(c, "cc") + "/" + sym.toLowerCase() + ".png", "Name", sym, "Symbol", sym,
                    "CoinName", str(c, "name"), "FullName", str(c, "name") + " (" + sym + ")", "SortOrder", str(c, "rank")));
        }
        JsonObject response = ccSuccess(data, "Coin list succesfully returned!");
        response.addProperty("BaseImageUrl", "https://www.cryptocompare.com");
        response.addProperty("BaseLinkUrl", "https://www.cryptocompare.com");
        return response;
    }

    /**
     * CryptoCompare serves recorded candles, but here each one is computed. Open is the rate at
     * the candle's start t. Close is the rate at t plus span and the midpoint at half span, both
     * capped at now. High and low widen the extremes of these three by a hashed wick, and volume
     * spreads the coin's 24h volume over the span. With histohour and no limit this gives 169
     * candles, from end minus 168 hours to end.
     */
    private JsonObject history(String period, Map<String, String> q, long now) {
        String from = q.get("fsym"), to = q.get("tsym");
        if (from == null || to == null) return ccError((from == null ? "fsym" : "tsym") + " is a required param.");
        long unit = period.equals("minute") ? 60 : period.equals("hour") ? 3600 : 86400;
        Long limit = number(q, "limit", period.equals("minute") ? 1440 : period.equals("hour") ? 168 : 30);
        Long aggregate = number(q, "aggregate", 1);
        Long toTs = number(q, "toTs", now);
        if (limit == null || limit < 0 || limit > 2000) return ccError("limit param is not an integer between 0 and 2000.");
        if (aggregate == null || aggregate > 30) return ccError("aggregate param is not an integer between 1 and 30.");
        if (toTs == null) return ccError("toTs param is not an integer.");
        JsonObject coin = ccCoin(from);
        if (coin == null || Double.isNaN(usd(to, now, now))) {
            return ccError("There is no data for the symbol " + from + (coin == null ? "" : " in " + to) + " .");
        }
        long span = unit * Math.max(1, aggregate), end = Math.min(toTs, now) / unit * unit;
        double unitsPerSecond = num(coin, "volume") / num(coin, "usd") / 86400;
        JsonArray data = new JsonArray();
        for (long i = limit; i >= 0; i--) {
            long t = end - i * span;
            double open = rate(from, to, t, now), close = rate(from, to, Math.min(t + span, now), now);
            double middle = rate(from, to, Math.min(t + span / 2, now), now);
            double wick = 0.0004 * swing(coin) * (1 + hash(from, t)) * Math.sqrt(span / 60.0);
            double volume = unitsPerSecond * span * (1 + 0.4 * hash(from + "v", t));
            data.add(obj("time", t, "close", round(close), "high", round(Math.max(open, Math.max(close, middle)) * (1 + wick)),
                    "low", round(Math.min(open, Math.min(close, middle)) * (1 - wick)), "open", round(open),
                    "volumefrom", round(volume), "volumeto", round(volume * close)));
        }
        JsonObject response = ccSuccess(data, null);
        response.addProperty("TimeTo", end);
        response.addProperty("TimeFrom", end - limit * span);
        return response;
    }

    /**
     * Rates come from the computed curve at the current second, not from CryptoCompare's live
     * market prices. Pairs with no known rate are dropped, and an error is sent only when no pair
     * is left.
     */
    private JsonObject prices(Map<String, String> q, long now) {
        String from = q.get("fsyms"), to = q.get("tsyms");
        if (from == null || from.isEmpty()) return ccError("fsyms is a required param.");
        if (to == null || to.isEmpty()) return ccError("tsyms is a required param.");
        JsonObject response = new JsonObject();
        for (String f : from.toUpperCase().split(",")) {
            JsonObject row = new JsonObject();
            for (String t : to.toUpperCase().split(",")) {
                double value = rate(f, t, now, now);
                if (!Double.isNaN(value)) row.addProperty(t, round(value));
            }
            if (row.size() > 0) response.add(f, row);
        }
        return response.size() > 0 ? response : ccError("There is no data for any of the symbols " + from + " in " + to + " .");
    }

    /**
     * CryptoCompare returns live articles with their full text. Here the items of news.json are
     * replayed, newest first, each published its given number of minutes before the current hour,
     * with its title and a period as the body.
     */
    private JsonObject news(Map<String, String> q, long now) {
        String lang = q.containsKey("lang") ? q.get("lang") : "EN";
        Set<String> feeds = set(q.get("feeds")), categories = set(q.get("categories")), excluded = set(q.get("excludeCategories"));
        boolean langKnown = false;
        for (JsonObject feed : each(news.getAsJsonArray("feeds"))) langKnown |= str(feed, "lang").equalsIgnoreCase(lang);
        if (!langKnown) return ccError("No news for lang " + lang + ".");
        long hour = now / 3600 * 3600;
        List<JsonObject> items = new ArrayList<>();
        JsonArray all = news.getAsJsonArray("items");
        for (int i = 0; i < all.size(); i++) {
            JsonArray item = all.get(i).getAsJsonArray();
            JsonObject feed = feed(item.get(0).getAsString());
            String key = str(feed, "key"), tags = item.get(2).getAsString(), title = item.get(3).getAsString();
            Set<String> itemCategories = set(tags.replace('|', ','));
            if (!str(feed, "lang").equalsIgnoreCase(lang) || feeds != null && !feeds.contains(key.toLowerCase())
                    || categories != null && Collections.disjoint(categories, itemCategories)
                    || excluded != null && !Collections.disjoint(excluded, itemCategories)) continue;
            String url = "https://" + str(feed, "site") + "/" + slug(title) + "/";
            items.add(obj("id", String.valueOf(200000 + i), "guid", url, "published_on", hour - item.get(1).getAsLong() * 60,
                    "imageurl", "https://images.cryptocompare.com/news/" + key + "/" + slug(title) + ".jpeg", "title", title,
                    "url", url, "source", key, "body", title + ".", "tags", tags, "categories", tags, "lang", str(feed, "lang"),
                    "source_info", obj("name", str(feed, "name"), "lang", str(feed, "lang"), "img", feedImage(key))));
        }
        items.sort((a, b) -> Long.compare(b.get("published_on").getAsLong(), a.get("published_on").getAsLong()));
        JsonArray data = new JsonArray();
        for (JsonObject item : items) data.add(item);
        return ccSuccess(data, "News list successfully returned");
    }

    private JsonObject feedsAndCategories() {
        JsonArray feeds = new JsonArray(), categories = new JsonArray();
        for (JsonObject f : each(news.getAsJsonArray("feeds"))) {
            feeds.add(obj("key", str(f, "key"), "name", str(f, "name"), "lang", str(f, "lang"), "img", feedImage(str(f, "key"))));
        }
        for (Map.Entry<String, JsonElement> c : news.getAsJsonObject("categories").entrySet()) {
            categories.add(obj("categoryName", c.getKey(), "wordsAssociatedWithCategory", c.getValue()));
        }
        return ccSuccess(obj("Feeds", feeds, "Categories", categories), "News list successfully returned");
    }

    /**
     * Only the General names and the Twitter, Reddit and Facebook links are given, whereas
     * CryptoCompare's social stats also carry counts such as followers and subscribers.
     */
    private JsonObject socialStats(String id) {
        JsonObject c = id == null ? null : coin("cc", id);
        if (c == null) return ccError("There is no coin with the id " + id + ".");
        return ccSuccess(obj("General", obj("Name", ccSymbol(c), "CoinName", str(c, "name")),
                "Twitter", c.has("tw") ? obj("link", "https://twitter.com/" + str(c, "tw")) : obj(),
                "Reddit", c.has("rd") ? obj("link", "https://www.reddit.com/r/" + str(c, "rd")) : obj(),
                "Facebook", c.has("fb") ? obj("link", "https://www.facebook.com/" + str(c, "fb")) : obj()), "");
    }

    private static JsonObject ccSuccess(JsonElement data, String message) {
        return obj("Response", "Success", "Message", message, "Type", 100, "Data", data);
    }

    private static JsonObject ccError(String message) {
        return obj("Response", "Error", "Message", message, "HasWarning", false, "Type", 1);
    }

    // CoinMarketCap

    private String[] marketsPage(String slug, long now) {
        // CoinMarketCap's markets page is a full site page. This one is a bare table of the rows
        // in markets.json, sorted by volume share, with the last three columns fixed. Each price
        // sits within 0.4% of the computed price, set by a hash of exchange and pair.
        JsonObject c = coin("slug", slug);
        if (c == null || !markets.has(slug)) return null;
        List<JsonArray> rows = new ArrayList<>();
        for (JsonElement e : markets.getAsJsonArray(slug)) rows.add(e.getAsJsonArray());
        rows.sort((a, b) -> Double.compare(b.get(2).getAsDouble(), a.get(2).getAsDouble()));
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><title>").append(esc(str(c, "name")))
                .append(" markets | CoinMarketCap</title></head><body><h1>").append(esc(str(c, "name")))
                .append(" Markets</h1><table class=\"cmc-table\"><thead><tr><th>#</th><th>Source</th><th>Pair</th>")
                .append("<th>Volume (24h)</th><th>Price</th><th>Volume (%)</th><th>Category</th><th>Fee Type</th><th>Updated</th>")
                .append("</tr></thead><tbody>");
        for (int i = 0; i < rows.size(); i++) {
            String exchange = rows.get(i).get(0).getAsString(), quote = rows.get(i).get(1).getAsString();
            double share = rows.get(i).get(2).getAsDouble();
            double price = price(c, now, now) * (1 + 0.004 * hash(exchange + quote, slug.hashCode()));
            html.append("<tr class=\"cmc-table-row\"><td><div>").append(i + 1).append("</div></td><td><a href=\"/exchanges/")
                    .append(slug(exchange)).append("/\">").append(esc(exchange)).append("</a></td><td><a href=\"#markets\">")
                    .append(str(c, "sym")).append('/').append(quote).append("</a></td><td><span>$")
                    .append(String.format(Locale.US, "%,d", Math.round(num(c, "volume") * share / 100)))
                    .append("</span></td><td><span>$").append(String.format(Locale.US, price < 1 ? "%,.6f" : "%,.2f", price))
                    .append("</span></td><td><span>").append(String.format(Locale.US, "%.2f%%", share))
                    .append("</span></td><td><div>Spot</div></td><td><div>Percentage</div></td><td><div>Recently</div></td></tr>");
        }
        return new String[]{"200", "text/html", html.append("</tbody></table></body></html>").toString()};
    }

    /**
     * CoinMarketCap's graphs hold the recorded global totals. Here each point sums circulating
     * supply times computed price over the coins in coins.json alone, and scales each coin's 24h
     * volume by its price at t over its data price. Points sit on 5-minute ticks, with a step that
     * keeps about 288 intervals: a 7-day range of 604800000 ms gives a step of 7 ticks, or 35
     * minutes.
     */
    private String[] marketCap(String fromText, String toText, long now) {
        long from, to;
        try {
            from = Math.max(Long.parseLong(fromText), GRAPH_START_MS);
            to = Math.min(Long.parseLong(toText), now * 1000);
        } catch (NumberFormatException e) {
            return null;
        }
        if (from >= to) return null;
        long step = Math.max(1, (to - from + 288L * 300000 - 1) / (288L * 300000)) * 300000;
        JsonArray caps = new JsonArray(), volumes = new JsonArray();
        for (long t = to - to % 300000 - (to - to % 300000 - from) / step * step; t <= to; t += step) {
            double cap = 0, volume = 0;
            for (JsonObject c : coins) {
                double p = price(c, t / 1000, now);
                cap += num(c, "circ") * p;
                volume += num(c, "volume") * p / num(c, "usd");
            }
            caps.add(array(t, round(cap)));
            volumes.add(array(t, round(volume * (1 + 0.2 * hash("volume", t / step)))));
        }
        return json(obj("market_cap_by_available_supply", caps, "volume_usd", volumes));
    }

    // The app's own coin API: the coins with quotes in USD, BTC and the asked currency, as of the latest 5-minute tick.

    private String[] allCoins(String currency, long now) {
        String code = currency == null ? "" : currency.toUpperCase();
        if (!rates.has(code) && !code.equals("BTC")) return notFound("unknown currency " + currency);
        JsonObject btc = coin("sym", "BTC");
        JsonArray list = new JsonArray();
        for (JsonObject c : coins) {
            JsonObject quote = obj("USD", quote(c, 1, null), "BTC", quote(c, 1 / num(btc, "usd"), btc));
            if (rates.has(code)) quote.add(code, quote(c, rates.get(code).getAsDouble(), null));
            list.add(obj("id", c.get("cmc"), "name", str(c, "name"), "symbol", str(c, "sym"), "slug", str(c, "slug"),
                    "cmc_rank", c.get("rank"), "circulating_supply", c.get("circ"), "total_supply", c.get("total"), "quote", quote));
        }
        return json(obj("coins", list, "lastUpdated", (now - now % 300) * 1000));
    }

    private static JsonObject quote(JsonObject c, double factor, JsonObject base) {
        JsonObject q = obj("price", round(num(c, "usd") * factor), "volume_24h", round(num(c, "volume") * factor),
                "market_cap", round(num(c, "usd") * num(c, "circ") * factor));
        for (String change : new String[]{"1h", "24h", "7d"}) {
            double value = num(c, "ch" + change);
            if (base != null) value = ((1 + value / 100) / (1 + num(base, "ch" + change) / 100) - 1) * 100;
            q.addProperty("percent_change_" + change, round(value));
        }
        return q;
    }

    // ICO lists: the type of each ICO follows from its dates, which are relative to now.

    private JsonObject icoWatchlist(long now) {
        // ICO Watchlist shows each ICO's real dates. Here start is the start field in days from
        // the current UTC midnight, and end adds the days field. An ICO is upcoming if it starts
        // after now, live if it ends after now, and finished otherwise.
        JsonArray upcoming = new JsonArray(), live = new JsonArray(), finished = new JsonArray();
        for (JsonObject ico : each(icos)) {
            long start = icoStart(ico, now), end = start + (long) num(ico, "days") * 86400;
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone(str(ico, "tz").replace("UTC", "GMT")));
            String slug = slug(str(ico, "name"));
            JsonObject item = obj("name", str(ico, "name"), "description", str(ico, "desc"),
                    "image", "https://icowatchlist.com/logos/" + slug + ".png", "website_link", "https://" + slug + ".io/",
                    "icowatchlist_url", "https://icowatchlist.com/ico/" + slug, "start_time", format.format(new Date(start * 1000)),
                    "end_time", format.format(new Date(end * 1000)), "timezone", str(ico, "tz"),
                    "coin_symbol", str(ico, "sym"), "price_usd", str(ico, "price"), "all_time_roi", str(ico, "roi"));
            (start > now ? upcoming : end > now ? live : finished).add(item);
        }
        return obj("ico", obj("live", live, "upcoming", upcoming, "finished", finished));
    }

    /**
     * As in the watchlist, dates are relative to now rather than TrackICO's real ones, and the
     * live status is named ongoing here. Every entry gets the current hour as updatedAt.
     */
    private JsonArray trackIco(long now) {
        JsonArray list = new JsonArray();
        for (JsonObject ico : each(icos)) {
            long start = icoStart(ico, now), end = start + (long) num(ico, "days") * 86400;
            String slug = slug(str(ico, "name"));
            list.add(obj("slug", slug, "image", "https://www.trackico.io/logos/" + slug + ".png",
                    "icoType", start > now ? "upcoming" : end > now ? "ongoing" : "finished", "shortDescription", str(ico, "desc"),
                    "title", str(ico, "name"), "updatedAt", iso(now / 3600 * 3600), "url", "https://www.trackico.io/ico/" + slug + "/"));
        }
        return list;
    }

    private static long icoStart(JsonObject ico, long now) {
        return now / 86400 * 86400 + (long) num(ico, "start") * 86400;
    }

    // RSS feeds, keyed by host and path

    private String[] rss(String hostAndPath, long now) {
        // Real feeds carry live posts. Here each item in the news.json rss entry for this host and
        // path is dated its minutes before the current minute. Its link and image come from the
        // slug of its text, and its enclosure length is 0.
        JsonElement feed = news.getAsJsonObject("rss").get(hostAndPath);
        if (feed == null) return null;
        String host = hostAndPath.substring(0, hostAndPath.indexOf('/')), title = esc(str(feed.getAsJsonObject(), "title"));
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        long minute = now / 60 * 60;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel><title>")
                .append(title).append("</title><link>https://").append(host).append("/</link><description>").append(title)
                .append("</description><language>").append(str(feed.getAsJsonObject(), "lang")).append("</language><lastBuildDate>")
                .append(format.format(new Date(minute * 1000))).append("</lastBuildDate>");
        for (JsonElement e : feed.getAsJsonObject().getAsJsonArray("items")) {
            String text = e.getAsJsonArray().get(1).getAsString(), link = "https://" + host + "/" + slug(text) + "/";
            xml.append("<item><title>").append(esc(text)).append("</title><link>").append(link)
                    .append("</link><guid isPermaLink=\"true\">").append(link).append("</guid><pubDate>")
                    .append(format.format(new Date((minute - e.getAsJsonArray().get(0).getAsLong() * 60) * 1000)))
                    .append("</pubDate><description>").append(esc(text)).append("</description><enclosure url=\"https://")
                    .append(host).append("/images/").append(slug(text)).append(".jpg\" length=\"0\" type=\"image/jpeg\"/></item>");
        }
        return new String[]{"200", "application/rss+xml", xml.append("</channel></rss>").toString()};
    }

    // Prices. A coin's USD price is its data price at the latest 5-minute tick, and 1h, 24h and 7d before that tick
    // it is the price that the data's percent changes give; in between and further back it follows a deterministic curve.

    private static double price(JsonObject c, long t, long now) {
        // Unlike CryptoCompare's recorded prices, this curve is synthetic. For example, with ch24h
        // at 10 the level 24 hours before the tick is −ln 1.1, and the noise at that anchor is
        // subtracted out. So the price there is the data price divided by 1.1.
        String s = ccSymbol(c);
        double sw = swing(c);
        long tick = now - now % 300;
        double week = -Math.log1p(num(c, "ch7d") / 100);
        double[] anchors = {0, -Math.log1p(num(c, "ch1h") / 100), -Math.log1p(num(c, "ch24h") / 100), week,
                week + 0.25 * sw * hash(s, 4), week + 0.5 * sw * hash(s, 5), sw * 0.5 * (hash(s, 6) - 1), sw * (hash(s, 7) - 3)};
        int i = 0, last = AGO.length - 1;
        while (i < last && t < tick - AGO[i + 1]) i++;
        double level, offset;
        if (t >= tick || i == last) {
            level = anchors[i];
            offset = noise(s, tick - AGO[i], sw);
        } else {
            double f = (double) (tick - AGO[i] - t) / (AGO[i + 1] - AGO[i]);
            level = anchors[i] + f * (anchors[i + 1] - anchors[i]);
            offset = (1 - f) * noise(s, tick - AGO[i], sw) + f * noise(s, tick - AGO[i + 1], sw);
        }
        return num(c, "usd") * Math.exp(level + noise(s, t, sw) - offset);
    }

    private static double noise(String s, long t, double sw) {
        double[] amplitudes = {0.002, 0.004, 0.01, 0.02, 0.04, 0.08}, periods = {600, 2900, 17000, 90000, 5e5, 3e6};
        double n = 0.001 * hash(s, t / 60);
        for (int k = 0; k < amplitudes.length; k++) n += amplitudes[k] * Math.sin(t / periods[k] + 3 * hash(s, 10 + k));
        return sw * n;
    }

    /** USD value of one unit of a CryptoCompare coin symbol or a fiat currency at time t; NaN when unknown. */
    private double usd(String symbol, long t, long now) {
        JsonObject c = ccCoin(symbol);
        if (c != null) return price(c, t, now);
        return rates.has(symbol.toUpperCase()) ? 1 / rates.get(symbol.toUpperCase()).getAsDouble() : Double.NaN;
    }

    private double rate(String from, String to, long t, long now) {
        return usd(from, t, now) / usd(to, t, now);
    }

    /** A number in [-1, 1) fixed by the key and k. */
    private static double hash(String key, long k) {
        long x = key.hashCode() * 0x9E3779B97F4A7C15L + k;
        x = (x ^ (x >>> 33)) * 0xff51afd7ed558ccdL;
        x = (x ^ (x >>> 33)) * 0xc4ceb9fe1a85ec53L;
        return ((x ^ (x >>> 33)) >>> 11) * 0x1.0p-52 - 1;
    }

    private static double round(double x) {
        if (x == 0 || Double.isNaN(x) || Double.isInfinite(x)) return x;
        double scale = Math.pow(10, 7 - Math.floor(Math.log10(Math.abs(x))));
        return Math.round(x * scale) / scale;
    }

    // Data look-ups and small helpers

    private static List<JsonObject> each(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) list.add(e.getAsJsonObject());
        return list;
    }

    private JsonObject coin(String field, String value) {
        for (JsonObject c : coins) if (c.has(field) && str(c, field).equalsIgnoreCase(value)) return c;
        return null;
    }

    private JsonObject ccCoin(String symbol) {
        return coinsBySymbol.get(symbol.toUpperCase());
    }

    private static String ccSymbol(JsonObject c) {
        return str(c, c.has("ccsym") ? "ccsym" : "sym");
    }

    private static double swing(JsonObject c) {
        return c.has("swing") ? num(c, "swing") : 1;
    }

    private JsonObject feed(String key) {
        for (JsonObject f : each(news.getAsJsonArray("feeds"))) if (str(f, "key").equals(key)) return f;
        throw new IllegalStateException("news.json: no feed " + key);
    }

    private static String feedImage(String key) {
        return "https://images.cryptocompare.com/news/default/" + key + ".png";
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : null;
    }

    private static double num(JsonObject o, String key) {
        return o.get(key).getAsDouble();
    }

    private static Long number(Map<String, String> q, String key, long fallback) {
        try {
            return q.containsKey(key) ? Long.parseLong(q.get(key)) : fallback;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static Set<String> set(String commaSeparated) {
        if (commaSeparated == null || commaSeparated.isEmpty()) return null;
        Set<String> set = new HashSet<>();
        for (String s : commaSeparated.split(",")) set.add(s.trim().toLowerCase());
        return set;
    }

    private static boolean ends(String path, String suffix) {
        return path.equals(suffix) || path.endsWith("/" + suffix);
    }

    private static String slug(String text) {
        if (!text.matches("\\p{ASCII}*")) return Integer.toHexString(text.hashCode());
        return text.toLowerCase().replaceAll("[^a-z0-9]+", "-").replaceAll("^-|-$", "");
    }

    private static String esc(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String iso(long seconds) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(seconds * 1000));
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof JsonElement) o.add(key, (JsonElement) value);
            else if (value instanceof Number) o.addProperty(key, (Number) value);
            else if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
            else if (value != null) o.addProperty(key, value.toString());
        }
        return o;
    }

    private static JsonArray array(Number... values) {
        JsonArray a = new JsonArray();
        for (Number n : values) a.add(n);
        return a;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) q.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String[] json(JsonElement body) {
        return new String[]{"200", "application/json", GSON.toJson(body)};
    }

    private static String[] notFound(String what) {
        return new String[]{"404", "text/plain", "Not found: " + what};
    }
}
