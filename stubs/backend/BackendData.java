// Stand-in for the app's backend server (BuildConfig.URL_BASE): the shared content it serves (catalogue, featured
// cards, feeling suggestions, achievement definitions, drawer menu, explanation videos), read from backend-data.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parses the backend JSON into linked in-memory tables: each category's sessions are read with a
 * back-reference to their category, categories are sorted by order_number, and only then are
 * sessions flattened in that order into the list and the id map. Featured entries and feeling
 * lists look up their session ids in that map, so they must be built after it; an id not in the
 * catalogue becomes a null entry. Achievement groups are built the same way, menu and videos stay
 * raw JSON arrays, and every generated image name is collected into images.
 */
final class BackendData {

    static final class Category {
        int id;
        String name;
        int order;
        final List<Session> sessions = new ArrayList<>();
    }

    static final class Session {
        int id;
        String name;
        boolean free;
        float duration;
        String info;
        Category category;
    }

    static final class Featured {
        int featuredId;
        String description;
        Session session;
    }

    static final class Group {
        int id;
        String name;
        String description;
        String counter; // "sessions", "dayStreak" or "seconds"
        final List<Achievement> achievements = new ArrayList<>();
    }

    static final class Achievement {
        int id;
        String name;
        String description;
        int target;
    }

    final List<Category> categories = new ArrayList<>();     // by order_number
    final List<Session> sessions = new ArrayList<>();        // catalogue order
    final Map<Integer, Session> sessionsById = new HashMap<>();
    final List<Featured> featured = new ArrayList<>();
    final Map<String, List<Session>> feelings = new LinkedHashMap<>();
    final List<Group> groups = new ArrayList<>();
    final JsonArray menu;
    final JsonArray videos;
    final Set<String> images = new HashSet<>();               // the image names served under /images/

    private BackendData(JsonObject root) {
        for (JsonElement e : root.getAsJsonArray("categories")) {
            JsonObject o = e.getAsJsonObject();
            Category c = new Category();
            c.id = o.get("id").getAsInt();
            c.name = o.get("name").getAsString();
            c.order = o.get("order_number").getAsInt();
            for (JsonElement se : o.getAsJsonArray("sessions")) {
                JsonObject so = se.getAsJsonObject();
                Session s = new Session();
                s.id = so.get("id").getAsInt();
                s.name = so.get("name").getAsString();
                s.free = so.get("free").getAsBoolean();
                s.duration = so.get("duration").getAsFloat();
                s.info = so.has("info") && !so.get("info").isJsonNull() ? so.get("info").getAsString() : null;
                s.category = c;
                c.sessions.add(s);
                images.add(sessionImage(s));
            }
            categories.add(c);
            images.add(categoryImage(c));
        }
        categories.sort(Comparator.comparingInt(c -> c.order));
        for (Category c : categories) {
            for (Session s : c.sessions) {
                sessions.add(s);
                sessionsById.put(s.id, s);
            }
        }
        for (JsonElement e : root.getAsJsonArray("featured")) {
            JsonObject o = e.getAsJsonObject();
            Featured f = new Featured();
            f.featuredId = o.get("featuredId").getAsInt();
            f.description = o.get("description").getAsString();
            f.session = sessionsById.get(o.get("sessionId").getAsInt());
            featured.add(f);
        }
        for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("feelings").entrySet()) {
            List<Session> list = new ArrayList<>();
            for (JsonElement id : e.getValue().getAsJsonArray()) list.add(sessionsById.get(id.getAsInt()));
            feelings.put(e.getKey(), list);
        }
        for (JsonElement e : root.getAsJsonArray("achievementGroups")) {
            JsonObject o = e.getAsJsonObject();
            Group g = new Group();
            g.id = o.get("id").getAsInt();
            g.name = o.get("name").getAsString();
            g.description = o.get("description").getAsString();
            g.counter = o.get("counter").getAsString();
            for (JsonElement ae : o.getAsJsonArray("achievements")) {
                JsonObject ao = ae.getAsJsonObject();
                Achievement a = new Achievement();
                a.id = ao.get("id").getAsInt();
                a.name = ao.get("name").getAsString();
                a.description = ao.get("description").getAsString();
                a.target = ao.get("target").getAsInt();
                g.achievements.add(a);
                images.add(achievementImage(a));
            }
            groups.add(g);
            images.add(groupImage(g));
        }
        menu = root.getAsJsonArray("menu");
        videos = root.getAsJsonArray("videos");
    }

    static String categoryImage(Category c) { return "category_" + c.id + ".png"; }

    static String sessionImage(Session s) { return "session_" + s.id + ".png"; }

    static String groupImage(Group g) { return "achievement_group_" + g.id + ".png"; }

    static String achievementImage(Achievement a) { return "achievement_" + a.id + ".png"; }

    /** Reads the classpath resource /backend/backend-data.json, else stubs/backend/backend-data.json under the working dir or its parent. */
    static BackendData load() throws IOException {
        InputStream in = BackendServer.class.getResourceAsStream("/backend/backend-data.json");
        if (in == null) {
            Path p = Paths.get("stubs/backend/backend-data.json");
            if (!Files.exists(p)) p = Paths.get("../stubs/backend/backend-data.json");
            in = Files.newInputStream(p);
        }
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new BackendData(JsonParser.parseReader(r).getAsJsonObject());
        }
    }
}
