/*
 * Part of the stand-in for the app's server (which can't be had; see ApiServer): computes every
 * answer of the API from the catalogue file stubs/server/catalogue.json, filtered by the values of
 * the request, in the key names and shapes the app parses (ContentManager, StartActivity,
 * ExoPlayerActivity/PlayerActivity, LiveActivity). The licence and subscription modes active, login
 * and restore always refuse.
 */
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class Catalogue {

    /** Status of a refusal: StartActivity lets only 100 and 101 through. */
    public static final int REFUSED = 0;
    public static final String ACTIVE_REFUSED = "This code is not active";
    public static final String LOGIN_REFUSED = "This account is not active";
    public static final String RESTORE_REFUSED = "No code is registered for this device";

    private final Map<String, Object> data;
    private final String origin;

    /** data: the parsed catalogue; origin: "http://host:port" put in front of its paths. */
    public Catalogue(Map<String, Object> data, String origin) {
        this.data = data;
        this.origin = origin;
    }

    /** The answer to one decoded request: a List, a Map, or null (sent as "null"). */
    public Object answer(Map<String, Object> request) {
        String mode = str(request.get("mode"));
        switch (mode) {
            case "active":
            case "login":
                return loginRefusal("active".equals(mode) ? ACTIVE_REFUSED : LOGIN_REFUSED);
            case "restore":
                Map<String, Object> restore = new LinkedHashMap<>();
                restore.put("status", REFUSED);
                restore.put("code", "");
                restore.put("message", RESTORE_REFUSED);
                return restore;
            case "packages":
                return packages();
            case "channels":
                return channels();
            case "epg":
                return epg(num(request.get("channel_id")));
            case "movies_cat":
                return categories("movie_categories", "", request);
            case "kids":
                return categories("movie_categories", "kids", request);
            case "series_cat":
                return categories("series_categories", "", request);
            case "movies_list":
                return items("movies", str(request.get("for")), str(request.get("catid")), this::movieItem);
            case "movies_latest":
                return latest("movies", this::movieItem);
            case "movies_info":
                return movieInfo(num(request.get("movie_id")));
            case "series_list":
                return items("series", str(request.get("for")).replaceFirst("^series_", ""), str(request.get("catid")), this::seriesItem);
            case "series_latest":
                return latest("series", this::seriesItem);
            case "series_details":
                return seriesDetails(num(request.get("series_id")));
            default:
                return null;
        }
    }

    private Map<String, Object> loginRefusal(String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", REFUSED);
        reply.put("message", message);
        for (String key : new String[]{"username", "password", "expire", "code_id", "update_url",
                "apk_page", "force_update", "host", "user_agent"}) {
            reply.put(key, "");
        }
        return reply;
    }

    private List<Object> packages() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : list("packages")) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", p.get("id"));
            item.put("category_name", p.get("name"));
            item.put("category_icon", url(p.get("icon")));
            item.put("parent", p.get("parent"));
            item.put("view_order", p.get("order"));
            out.add(item);
        }
        return out;
    }

    private List<Object> channels() {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : list("channels")) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", c.get("id"));
            item.put("stream_display_name", c.get("name"));
            item.put("stream_icon", url(c.get("icon")));
            item.put("category_id", c.get("package"));
            item.put("stream_url", url(c.get("stream")));
            item.put("view_order", c.get("order"));
            out.add(item);
        }
        return out;
    }

    private Map<String, Object> epg(long channelId) {
        List<Object> all = new ArrayList<>();
        for (Map<String, Object> c : list("channels")) {
            if (num(c.get("id")) == channelId) {
                for (Map<String, Object> e : maps(c.get("epg"))) {
                    Map<String, Object> item = new LinkedHashMap<>();
                    item.put("title", e.get("title"));
                    item.put("description", e.get("description"));
                    item.put("start", e.get("start"));
                    item.put("end", e.get("end"));
                    all.add(item);
                }
            }
        }
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("all", all);
        return reply;
    }

    private List<Object> categories(String table, String forList, Map<String, Object> request) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> c : list(table)) {
            if (!forList.equals(str(c.get("for")))) continue;
            if (request.containsKey("parent") && num(request.get("parent")) != num(c.get("parent"))) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", c.get("id"));
            item.put("category_name", c.get("name"));
            item.put("category_icon", url(c.get("icon")));
            item.put("parent_id", c.get("parent"));
            out.add(item);
        }
        return out;
    }

    /** catid "all" (or none) for every item of the list, else the items of that category. */
    private static boolean inCategory(Map<String, Object> item, String catid) {
        return catid.isEmpty() || "all".equals(catid) || catid.equals(String.valueOf(num(item.get("category"))));
    }

    /** The items of a table (movies or series) for one list ("" for the plain ones) and category. */
    private List<Object> items(String table, String forList, String catid, Function<Map<String, Object>, Object> toItem) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : list(table)) {
            if (forList.equals(str(m.get("for"))) && inCategory(m, catid)) out.add(toItem.apply(m));
        }
        return out;
    }

    private Map<String, Object> movieItem(Map<String, Object> m) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", m.get("id"));
        item.put("category_id", m.get("category"));
        item.put("stream_display_name", m.get("title"));
        item.put("stream_icon", url(m.get("poster")));
        item.put("stream_url", url(m.get("stream")));
        return item;
    }

    private List<Object> movieInfo(long movieId) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> m : list("movies")) {
            if (num(m.get("id")) != movieId) continue;
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", m.get("id"));
            item.put("catid", m.get("category"));
            item.put("title", m.get("title"));
            item.put("plot", m.get("plot"));
            item.put("cast", m.get("cast"));
            item.put("duration", m.get("duration"));
            item.put("rating", m.get("rating"));
            item.put("genre", m.get("genre"));
            item.put("trailer", m.get("trailer"));
            item.put("icon", url(m.get("poster")));
            item.put("stream", url(m.get("stream")));
            item.put("releaseDate", m.get("released"));
            out.add(item);
        }
        return out;
    }

    /** The plain items (for "") of a table, newest "added" first, latest_count of them. */
    private List<Object> latest(String table, Function<Map<String, Object>, Object> toItem) {
        List<Map<String, Object>> plain = new ArrayList<>();
        for (Map<String, Object> m : list(table)) {
            if (str(m.get("for")).isEmpty()) plain.add(m);
        }
        plain.sort(Comparator.comparing((Map<String, Object> m) -> str(m.get("added"))).reversed());
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < plain.size() && i < num(data.get("latest_count")); i++) {
            out.add(toItem.apply(plain.get(i)));
        }
        return out;
    }

    private Map<String, Object> seriesItem(Map<String, Object> s) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("id", s.get("id"));
        item.put("title", s.get("title"));
        item.put("icon", url(s.get("poster")));
        item.put("category_id", s.get("category"));
        return item;
    }

    private Map<String, Object> seriesDetails(long seriesId) {
        Map<String, Object> reply = new LinkedHashMap<>();
        for (Map<String, Object> s : list("series")) {
            if (num(s.get("id")) != seriesId) continue;
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("id", s.get("id"));
            info.put("title", s.get("title"));
            info.put("icon", url(s.get("poster")));
            info.put("plot", s.get("plot"));
            info.put("cast", s.get("cast"));
            info.put("releaseDate", s.get("released"));
            info.put("rating", s.get("rating"));
            info.put("category_id", s.get("category"));
            List<Object> seasons = new ArrayList<>();
            for (Map<String, Object> season : maps(s.get("seasons"))) {
                List<Object> episodes = new ArrayList<>();
                for (Map<String, Object> e : maps(season.get("episodes"))) {
                    Map<String, Object> episode = new LinkedHashMap<>();
                    episode.put("episode_num", e.get("number"));
                    episode.put("episode_name", e.get("name"));
                    episode.put("stream_url", url(e.get("stream")));
                    episodes.add(episode);
                }
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("season_num", season.get("number"));
                item.put("episodes", episodes);
                seasons.add(item);
            }
            reply.put("info", info);
            reply.put("seasons", seasons);
        }
        return reply;
    }

    private String url(Object path) {
        return origin + str(path);
    }

    private List<Map<String, Object>> list(String table) {
        return maps(data.get(table));
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> maps(Object value) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (value instanceof List) {
            for (Object o : (List<Object>) value) out.add((Map<String, Object>) o);
        }
        return out;
    }

    static String str(Object value) {
        return value == null ? "" : String.valueOf(value).trim();
    }

    /** A number sent as a number or as its decimal text; -1 when it is neither. */
    static long num(Object value) {
        if (value instanceof Number) return ((Number) value).longValue();
        try {
            return Long.parseLong(str(value));
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
