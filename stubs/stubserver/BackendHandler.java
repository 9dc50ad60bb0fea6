/*
 * Stand-in for the app's backend (ApiService and OAuthApiService): serves the catalogue in
 * stubs/data/backend/ (shows, their episodes, the home feed, live streams of two regions, the
 * update asset, the FAQ article) by show key, category and postcode, recommends episodes from
 * it, runs the YQL statements the app sends and keeps each user's watchlist and continue-watching
 * list, the user being the Cookie header. The image URLs of the data (/v1/images/...) are made
 * absolute and answered with one placeholder picture. Analytics answers the analytics calls.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendHandler implements StubServer.Handler {

    private static final ObjectMapper JSON = new ObjectMapper();
    /** "(col, col) values (v, v)" of an insert. */
    private static final Pattern INSERT = Pattern.compile("\\(([^)]*)\\)\\s*values\\s*\\((.*)\\)", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /** A value: "double quoted" (backslash escapes), 'single quoted' or bare. */
    private static final String VALUE = "\"((?:[^\"\\\\]|\\\\.)*)\"|'([^']*)'|([^,\\s;]+)";
    private static final Pattern VALUES = Pattern.compile(VALUE);
    private static final Pattern CONDITION = Pattern.compile("(\\w+)\\s*=\\s*(?:" + VALUE + ")");
    private static final int RECOMMENDATIONS = 5;
    private static final List<String> CATEGORIES = Arrays.asList("justadded", "mostviewed", "expiringsoon", "sneakpeek");

    private final Map<String, ObjectNode> shows = new LinkedHashMap<String, ObjectNode>();
    private final Map<String, ObjectNode> episodes = new LinkedHashMap<String, ObjectNode>();
    private final JsonNode home;
    private final JsonNode regions;
    /**
     * The assets of the al-asset table (the update, the FAQ article) by asset id; a test may
     * change one for its own run.
     */
    public final Map<String, JsonNode> assets = new HashMap<String, JsonNode>();
    private final byte[] image;
    /** User (Cookie header) -> list name ("watchlist", "continue-watching") -> asset id -> entry. */
    private final Map<String, Map<String, Map<String, ObjectNode>>> lists = new HashMap<String, Map<String, Map<String, ObjectNode>>>();

    public BackendHandler() throws IOException {
        for (JsonNode show : read("shows.json")) {
            shows.put(show.get("key").asText(), (ObjectNode) show);
        }
        for (JsonNode episode : read("episodes.json")) {
            episodes.put(episode.get("id").asText(), (ObjectNode) episode);
        }
        home = read("home.json");
        regions = read("live.json").get("regions");
        for (String asset : new String[]{"update.json", "faq.json"}) {
            assets.put(read(asset).get("assetid").asText(), read(asset));
        }
        image = StubServer.data("backend/placeholder.png");
    }

    @Override
    public synchronized StubServer.Response handle(StubServer.Request r) throws IOException {
        String user = r.header("Cookie") == null ? "" : r.header("Cookie");
        JsonNode reply;
        if (r.path.startsWith("/v1/plus7/shows")) {
            reply = showlist();
        } else if (r.path.startsWith("/v1/plus7")) {
            reply = feed(r.param("key") == null ? "" : r.param("key"), user);
        } else if (r.path.startsWith("/v1/livestream/postcode/")) {
            reply = live(r.path.substring("/v1/livestream/postcode/".length()));
        } else if (r.path.equals("/v1/recommendations/plus7")) {
            reply = recommendations(r.param("asset_id"), r.param("exclude.json"));
        } else if (r.path.equals("/v1/yql")) {
            reply = yql(r, user);
            if (reply == null) {
                return StubServer.Response.text(400, "application/json", "{\"error\":{\"description\":\"statement not understood\"}}");
            }
        } else if (r.path.equals("/v1/notifications/app/unsubscribe")) {
            reply = yqlReply(JSON.createObjectNode());
        } else if (r.path.startsWith("/v1/images/")) {
            return new StubServer.Response(200, "image/png", image);
        } else {
            return notFound(r.path);
        }
        String json = JSON.writeValueAsString(reply);
        return StubServer.Response.json(json.replace("\"/v1/images/", "\"http://" + r.header("Host") + "/v1/images/"));
    }

    /** Every show, grouped by genre (split on ",") and by index character as the app groups them. */
    private JsonNode showlist() {
        Map<String, List<String>> genre = new TreeMap<String, List<String>>();
        Map<String, List<String>> index = new TreeMap<String, List<String>>();
        for (ObjectNode show : shows.values()) {
            String key = show.get("key").asText();
            for (String g : show.get("genre").asText().split(",")) {
                add(genre, g, key);
            }
            char c = key.charAt("autv-plus7-".length());
            add(index, Character.isLetter(c) ? String.valueOf(Character.toUpperCase(c)) : "#", key);
        }
        ObjectNode result = JSON.createObjectNode();
        result.set("genre", JSON.valueToTree(genre));
        result.set("index", JSON.valueToTree(index));
        result.set("show_data", JSON.valueToTree(shows));
        ObjectNode reply = JSON.createObjectNode();
        reply.putObject("plus7shows").putArray("result").add(result);
        return reply;
    }

    /**
     * The episodes under a key: "home" (the home feed), a show key (the show and its episodes) or a
     * category (justadded, mostviewed, expiringsoon, sneakpeek); expired episodes are left out, and
     * each carries the user's lists and resume point. Any other key has no episodes.
     */
    private JsonNode feed(String key, String user) {
        ObjectNode result = JSON.createObjectNode();
        List<ObjectNode> list = new ArrayList<ObjectNode>();
        if (key.equals("home")) {
            for (JsonNode item : home) {
                ObjectNode episode = episodes.get(item.get("id").asText()).deepCopy();
                episode.setAll((ObjectNode) item);
                list.add(episode);
            }
        } else if (shows.containsKey(key)) {
            result.set("show", shows.get(key));
            for (ObjectNode episode : episodes.values()) {
                if (episode.get("key").asText().equals(key)) {
                    list.add(episode.deepCopy());
                }
            }
        } else if (CATEGORIES.contains(key)) {
            for (ObjectNode episode : episodes.values()) {
                if (episode.get("extra").asBoolean() == key.equals("sneakpeek")) {
                    list.add(episode.deepCopy());
                }
            }
            if (key.equals("justadded")) {
                list.sort(Comparator.comparingLong(e -> -e.get("published").asLong()));
            } else if (key.equals("mostviewed")) {
                list.sort(Comparator.comparingLong(e -> -e.get("views").asLong()));
            } else if (key.equals("expiringsoon")) {
                list.removeIf(e -> e.get("expires").asLong() == 0);
                list.sort(Comparator.comparingLong(e -> e.get("expires").asLong()));
            }
        }
        ArrayNode out = result.putArray("episodes");
        for (ObjectNode episode : list) {
            if (!expired(episode)) {
                out.add(episode.set("cdp", cdp(user, episode.get("id").asText())));
            }
        }
        ObjectNode reply = JSON.createObjectNode();
        reply.putObject("plus7").putArray("result").add(result);
        return reply;
    }

    /** The CDP state of an episode for a user: the lists it is on and, once watched, where. */
    private ObjectNode cdp(String user, String id) {
        ObjectNode cdp = JSON.createObjectNode();
        ObjectNode on = cdp.putObject("lists");
        for (Map.Entry<String, Map<String, ObjectNode>> list : lists(user).entrySet()) {
            ObjectNode entry = list.getValue().get(id);
            if (entry != null) {
                on.put(list.getKey(), entry.get("ts").asLong());
                if (entry.has("state")) {
                    JsonNode state = entry.get("state");
                    cdp.putObject("attributes").put("lastPosition", state.get("lastPosition").asLong())
                            .put("lastViewed", state.get("lastViewed").asLong())
                            .put("type", state.get("type").asText())
                            .put("timeAdded", entry.get("ts").asLong());
                }
            }
        }
        return cdp;
    }

    /** The streams of the region whose postcode ranges hold the postcode; none for other postcodes. */
    private JsonNode live(String postcode) {
        ObjectNode reply = JSON.createObjectNode();
        ArrayNode result = reply.putObject("channels").putArray("result");
        for (JsonNode region : regions) {
            if (!covers(region.get("postcodes"), postcode)) {
                continue;
            }
            ObjectNode market = result.addObject();
            market.set("marketId", region.get("marketId"));
            ArrayNode streams = market.putArray("asset");
            for (JsonNode s : region.get("asset")) {
                ObjectNode stream = s.deepCopy();
                if (stream.has("tvapiData")) {
                    schedule((ObjectNode) stream.get("tvapiData"), stream.path("plus7_channel").asText(), postcode);
                }
                streams.add(stream);
            }
        }
        return reply;
    }

    private static boolean covers(JsonNode ranges, String postcode) {
        if (!postcode.matches("\\d{4}")) {
            return false;
        }
        int code = Integer.parseInt(postcode);
        for (JsonNode range : ranges) {
            String[] bounds = range.asText().split("-");
            if (code >= Integer.parseInt(bounds[0]) && code <= Integer.parseInt(bounds[1])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces a channel's programmes (played round the clock in turn, from the epoch on) by its
     * schedule: the programme on now and the next two, start_time in epoch ms.
     */
    private static void schedule(ObjectNode tvapiData, String channel, String postcode) {
        JsonNode programmes = tvapiData.remove("programmes");
        long cycle = 0;
        for (JsonNode p : programmes) {
            cycle += p.get("duration").asLong();
        }
        long now = System.currentTimeMillis() / 1000;
        long start = now - now % cycle;
        int i = 0;
        while (start + programmes.get(i).get("duration").asLong() <= now) {
            start += programmes.get(i).get("duration").asLong();
            i = (i + 1) % programmes.size();
        }
        ArrayNode schedule = tvapiData.putArray("schedule");
        for (int k = 0; k < 3; k++) {
            ObjectNode entry = programmes.get((i + k) % programmes.size()).deepCopy();
            long duration = entry.get("duration").asLong();
            entry.put("start_time", start * 1000).put("calculated_duration", duration);
            entry.putObject("weltazoProperties").put("postcode", postcode).put("channel", channel)
                    .put("episodeId", entry.get("episodeId").asText()).put("programName", entry.get("title").asText());
            schedule.add(entry);
            start += duration;
        }
    }

    /**
     * Up to five episodes other than the one watched and the excluded ones: the rest of its show
     * first (the first is up next), then shows that share a genre with it, then the others.
     */
    private JsonNode recommendations(String assetId, String exclude) throws IOException {
        Set<String> skip = new HashSet<String>();
        skip.add(assetId);
        if (exclude != null && !exclude.isEmpty()) {
            for (JsonNode id : JSON.readTree(exclude)) {
                skip.add(id.asText());
            }
        }
        ObjectNode current = episodes.get(assetId);
        String showKey = current == null ? "" : current.get("key").asText();
        List<String> genres = current == null ? new ArrayList<String>() : Arrays.asList(shows.get(showKey).get("genre").asText().split(","));
        Set<ObjectNode> picks = new LinkedHashSet<ObjectNode>();
        boolean after = false;
        for (ObjectNode episode : episodes.values()) {
            after |= episode == current;
            if (after && episode.get("key").asText().equals(showKey)) {
                picks.add(episode);
            }
        }
        for (ObjectNode episode : episodes.values()) {
            for (String genre : shows.get(episode.get("key").asText()).get("genre").asText().split(",")) {
                if (genres.contains(genre)) {
                    picks.add(episode);
                }
            }
        }
        picks.addAll(episodes.values());
        ObjectNode reply = JSON.createObjectNode();
        ArrayNode result = reply.putObject("episodes").putArray("result");
        for (ObjectNode episode : picks) {
            if (result.size() < RECOMMENDATIONS && !skip.contains(episode.get("id").asText())
                    && !episode.get("extra").asBoolean() && !expired(episode)) {
                result.add(recommendation(episode));
            }
        }
        return reply;
    }

    private ObjectNode recommendation(ObjectNode episode) {
        ObjectNode show = shows.get(episode.get("key").asText());
        String number = episode.get("episode").asText();
        ObjectNode r = JSON.createObjectNode();
        r.put("id", episode.get("id").asText())
                .put("show_name", episode.get("show").asText())
                .put("show_key", show.get("key").asText())
                .put("hotlist_path", show.get("hotlistpath").asText())
                .put("duration", episode.get("duration").asInt())
                .put("abstract", episode.get("abstract").asText())
                .put("type_name", "video")
                .put("brightcove_account_id", episode.get("bcid").asText())
                .put("show_classification", show.get("classification").asText())
                .put("image", episode.get("image").asText())
                .put("thumbnail", episode.get("image").asText());
        r.putObject("info").put("se_long", number)
                .put("se_short", number.replaceAll("Season (\\d+) Episode (\\d+)", "S$1 E$2"))
                .put("headline", episode.get("headline").asText());
        return r;
    }

    /**
     * Runs the statement in q: watchlist insert and delete, continue-watching insert (no list name,
     * a lastPosition), the list selects, push registrations, the asset select (update, FAQ article)
     * and the older screens' episode select (a key's feed as json.episodes). Null for any other
     * statement.
     */
    private JsonNode yql(StubServer.Request r, String user) {
        String q = r.param("q") == null ? "" : r.param("q").trim();
        String statement = q.toLowerCase(Locale.ROOT);
        ObjectNode results = JSON.createObjectNode();
        long now = System.currentTimeMillis() / 1000;
        if (statement.startsWith("insert into cdp.lists")) {
            Map<String, String> row = row(q);
            ObjectNode entry = JSON.createObjectNode().put("ts", now);
            if (row.containsKey("listName")) {
                lists(user, row.get("listName")).put(row.get("assetId"), entry);
            } else {
                entry.putObject("state").put("lastViewed", Integer.parseInt(row.get("lastViewed")))
                        .put("lastPosition", Long.parseLong(row.get("lastPosition")))
                        .put("finishedWatching", Boolean.parseBoolean(row.get("finishedWatching")))
                        .put("type", row.get("property"));
                lists(user, "continue-watching").put(row.get("assetId"), entry);
            }
        } else if (statement.startsWith("delete from cdp.lists")) {
            Map<String, String> where = where(q, r);
            lists(user, where.get("listName")).remove(where.get("assetId"));
        } else if (statement.startsWith("insert into notifications")) {
            // a push registration: the server's record of requests keeps it
        } else if (statement.startsWith("select") && statement.contains("from cdp.lists")) {
            ObjectNode assets = results.putObject("json").putObject("assets");
            for (Map.Entry<String, ObjectNode> entry : lists(user, where(q, r).get("list")).entrySet()) {
                assets.set(entry.getKey(), entry.getValue().deepCopy().set("episode", episodes.get(entry.getKey())));
            }
        } else if (statement.startsWith("select") && statement.contains("from al-asset")) {
            if (!assets.containsKey(where(q, r).get("assetid"))) {
                return yqlReply(null);
            }
            results.putObject("assets").set("asset", assets.get(where(q, r).get("assetid")));
        } else if (statement.startsWith("select") && statement.contains("from plus7.episodes")) {
            results.putObject("json").set("episodes", feed(where(q, r).get("key"), user).get("plus7").get("result").get(0).get("episodes"));
        } else {
            return null;
        }
        return yqlReply(results);
    }

    private static JsonNode yqlReply(JsonNode results) {
        ObjectNode reply = JSON.createObjectNode();
        reply.putObject("query").set("results", results);
        return reply;
    }

    /** The columns of an insert with their values. */
    private static Map<String, String> row(String statement) {
        Map<String, String> row = new HashMap<String, String>();
        Matcher m = INSERT.matcher(statement);
        if (m.find()) {
            String[] columns = m.group(1).split(",");
            Matcher value = VALUES.matcher(m.group(2));
            for (int i = 0; i < columns.length && value.find(); i++) {
                row.put(columns[i].trim(), value(value, 1));
            }
        }
        return row;
    }

    /** The name = value conditions of a statement; a value @name is the request's parameter name. */
    private static Map<String, String> where(String statement, StubServer.Request r) {
        Map<String, String> where = new HashMap<String, String>();
        Matcher m = CONDITION.matcher(statement);
        while (m.find()) {
            String value = value(m, 2);
            where.put(m.group(1), value.startsWith("@") ? r.param(value.substring(1)) : value);
        }
        return where;
    }

    private static String value(Matcher m, int group) {
        if (m.group(group) != null) {
            return m.group(group).replaceAll("\\\\(.)", "$1");
        }
        return m.group(group + 1) != null ? m.group(group + 1) : m.group(group + 2);
    }

    private Map<String, Map<String, ObjectNode>> lists(String user) {
        Map<String, Map<String, ObjectNode>> of = lists.get(user);
        if (of == null) {
            of = new LinkedHashMap<String, Map<String, ObjectNode>>();
            lists.put(user, of);
        }
        return of;
    }

    private Map<String, ObjectNode> lists(String user, String name) {
        Map<String, ObjectNode> list = lists(user).get(name);
        if (list == null) {
            list = new LinkedHashMap<String, ObjectNode>();
            lists(user).put(name, list);
        }
        return list;
    }

    private static boolean expired(JsonNode episode) {
        long expires = episode.get("expires").asLong();
        return expires != 0 && expires < System.currentTimeMillis() / 1000;
    }

    private static void add(Map<String, List<String>> groups, String group, String key) {
        if (!groups.containsKey(group)) {
            groups.put(group, new ArrayList<String>());
        }
        groups.get(group).add(key);
    }

    private static JsonNode read(String name) throws IOException {
        return JSON.readTree(StubServer.data("backend/" + name));
    }

    private static StubServer.Response notFound(String path) {
        return StubServer.Response.text(404, "text/plain", "no such path: " + path);
    }

    /** The analytics calls (/analytics/event, /analytics/video/ad/s, c and e): answered {}; the server records them. */
    public static final class Analytics implements StubServer.Handler {
        @Override
        public StubServer.Response handle(StubServer.Request r) {
            return r.path.matches("/analytics/(event|video/ad/[sce])") ? StubServer.Response.json("{}") : notFound(r.path);
        }
    }
}
