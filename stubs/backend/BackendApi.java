// Stand-in for the app's backend server (BuildConfig.URL_BASE): the app's API calls
// (accounts, catalogue and Home, listens and counters, achievements, favorites, activity, playlists, app calls),
// with every user's data kept in memory.
package backend;

import backend.BackendData.Achievement;
import backend.BackendData.Category;
import backend.BackendData.Featured;
import backend.BackendData.Group;
import backend.BackendData.Session;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class BackendApi {

    /** A refused call: the HTTP status and the error payload's responseCode. */
    static final class ApiError extends RuntimeException {
        final int code;

        ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern LISTENED = Pattern.compile("sessions/(-?\\d{1,9})/listened");
    private static final int COUNTED_PERCENT = 90;
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static final class User {
        int id;
        String email;
        String password;
        final Set<String> secrets = new HashSet<>();
        final List<LocalDateTime> resetRequests = new ArrayList<>();
        boolean achievementMessages = true;
        int sessions;
        int dayStreak;
        int seconds;
        int numStreakFreeze;
        LocalDate lastCountedDay;
        final List<Listen> listens = new ArrayList<>();
        final List<Activity> activity = new ArrayList<>();
        final List<Session> favorites = new ArrayList<>();
        final Map<Long, Playlist> playlists = new LinkedHashMap<>();
        String feeling = "None";
        final Map<Integer, String> featuredInteractions = new HashMap<>();
        final List<String> paidApps = new ArrayList<>();
    }

    private static final class Listen {
        Session session;
        LocalDateTime date;
        long time;
        int percent;
    }

    private static final class Activity {
        long id;
        Session session;
        long timePlayed;
        Integer percent;
        boolean saveStreak;
    }

    private static final class Playlist {
        long id;
        String name;
        List<Session> sessions = new ArrayList<>();
    }

    private static final class SocialLink {
        int userId;
        String secret;
        String token;
    }

    private final BackendData data;
    private final ZoneId zone = ZoneId.systemDefault();
    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, SocialLink> socialLinks = new HashMap<>();   // "<provider>|<socialId>"
    private final Map<String, Integer> fcmTokens = new LinkedHashMap<>();  // token -> user id, 0 = guest
    private final Map<String, String> giftCodes = new HashMap<>();         // code -> message (seeded by tests only)
    private final Map<String, Set<String>> giftCodeUses = new HashMap<>(); // code -> e-mail keys that used it
    private final List<Map<String, String>> supportMessages = new ArrayList<>();
    private int nextUserId = 1;
    private long nextId = 1;

    BackendApi(BackendData data) {
        this.data = data;
    }

    /** Runs the call at path (no leading slash) with the request body; host is the request's Host header. */
    synchronized JsonObject call(String path, String body, String host) {
        Function<JsonObject, JsonObject> route = route(path, host);
        JsonElement b = JsonParser.parseString(body);
        if (!b.isJsonObject()) throw new ApiError(400, "The request body must be a JSON object");
        return route.apply(b.getAsJsonObject());
    }

    /** The call at path; 404 for an unknown path. */
    private Function<JsonObject, JsonObject> route(String path, String host) {
        Matcher listened = LISTENED.matcher(path);
        if (listened.matches()) return b -> listened(b, host, Integer.parseInt(listened.group(1)));
        switch (path) {
            case "user/register": return this::register;
            case "user/login": return this::login;
            case "user/login/google": return b -> socialLogin(b, "google");
            case "user/login/facebook": return b -> socialLogin(b, "facebook");
            case "user/login/apple": return b -> socialLogin(b, "apple");
            case "user/forgot-password": return this::forgotPassword;
            case "user/profile": return b -> profile(b, host);
            case "user/delete": return this::delete;
            case "user/fcm-token": return this::fcmToken;
            case "user/achievement-status": return this::achievementStatus;
            case "videos": return b -> videos();
            case "sessions/catalogue": return b -> categories(data.categories, host);
            case "sessions/popular": return b -> popular(b, host);
            case "sessions/free": return b -> free(host);
            case "sessions/popular-categories": return b -> popularCategories(host);
            case "sessions/featured": return b -> featured(b, host);
            case "sessions/featured/interaction": return this::featuredInteraction;
            case "feeling/get": return b -> getFeeling(b, host);
            case "feeling/set": return b -> setFeeling(b, host);
            case "sessions/seconds": return this::seconds;
            case "sessions/listened/offline": return this::offline;
            case "favorites/get": return b -> favorites(auth(b), host);
            case "favorites/add": return b -> addFavorite(b, host);
            case "favorites/remove": return b -> removeFavorite(b, host);
            case "activity/list": return b -> activityList(b, host);
            case "playlists/get": return b -> playlists(b, host);
            case "playlists/create": return b -> createPlaylist(b, host);
            case "playlists/add-session": return b -> addToPlaylist(b, host);
            case "playlists/update-sessions": return b -> updatePlaylist(b, host);
            case "playlists/rename": return b -> renamePlaylist(b, host);
            case "playlists/delete": return this::deletePlaylist;
            case "app/nav-drawer": return b -> navDrawer();
            case "app/migration": return this::migration;
            case "support/send": return this::support;
            case "purchase/redeem-gift": return this::redeemGift;
            default: throw new ApiError(404, "Not found");
        }
    }

    // ---- account ----

    private JsonObject register(JsonObject b) {
        String email = str(b, "email");
        String password = str(b, "password");
        if (email.isBlank() || password.isBlank()) throw new ApiError(400, "E-mail and password are required");
        if (userByEmail(email) != null) throw new ApiError(409, "This e-mail is already registered");
        return loginResponse(newUser(email, password), null);
    }

    private JsonObject login(JsonObject b) {
        String email = str(b, "email");
        String password = str(b, "password");
        if (email.isBlank() || password.isBlank()) throw new ApiError(400, "E-mail and password are required");
        User u = userByEmail(email);
        if (u == null || !passes(u, password)) throw new ApiError(401, "Wrong e-mail or password");
        return loginResponse(u, null);
    }

    private JsonObject socialLogin(JsonObject b, String provider) {
        String socialId = str(b, "socialId");
        String token = str(b, "token");
        String email = optStr(b, "email");
        if (socialId.isBlank()) throw new ApiError(400, "The account id is required");
        String key = provider + "|" + socialId;
        SocialLink link = socialLinks.get(key);
        if (link == null) {
            User u = email == null ? null : userByEmail(email);
            if (u == null) {
                u = newUser(email != null ? email : provider + "-" + socialId + "@social.local", randomSecret());
            }
            link = new SocialLink();
            link.userId = u.id;
            link.secret = randomSecret();
            u.secrets.add(link.secret);
            socialLinks.put(key, link);
        }
        link.token = token;
        return loginResponse(users.get(link.userId), link.secret);
    }

    private JsonObject forgotPassword(JsonObject b) {
        String email = str(b, "email");
        if (email.isBlank()) throw new ApiError(400, "The e-mail is required");
        User u = userByEmail(email);
        if (u == null) throw new ApiError(404, "No account with this e-mail");
        u.resetRequests.add(LocalDateTime.now(zone));
        return message("A password reset e-mail has been sent");
    }

    private JsonObject profile(JsonObject b, String host) {
        User u = auth(b);
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("email", u.email);
        o.add("userActivity", counters(u));
        JsonArray groups = new JsonArray();
        for (Group g : data.groups) {
            JsonObject go = new JsonObject();
            go.addProperty("id", g.id);
            go.addProperty("name", g.name);
            go.addProperty("description", g.description);
            go.addProperty("imageSmallUrl", imageUrl(host, BackendData.groupImage(g)));
            JsonArray items = new JsonArray();
            for (Achievement a : g.achievements) items.add(achievement(a, counter(u, g.counter), host));
            go.add("achievements", items);
            groups.add(go);
        }
        o.add("achievementGroups", groups);
        return o;
    }

    private JsonObject delete(JsonObject b) {
        User u = auth(b);
        users.remove(u.id);
        socialLinks.values().removeIf(l -> l.userId == u.id);
        fcmTokens.values().removeIf(id -> id == u.id);
        return message("Account deleted");
    }

    private JsonObject fcmToken(JsonObject b) {
        String token = str(b, "token");
        if (token.isBlank()) throw new ApiError(400, "The token is required");
        fcmTokens.put(token, optStr(b, "email") != null ? auth(b).id : 0);
        return message("Token saved");
    }

    private JsonObject achievementStatus(JsonObject b) {
        User u = auth(b);
        u.achievementMessages = field(b, "enabled").getAsBoolean();
        return message("Saved");
    }

    // ---- catalogue and Home ----

    private JsonObject videos() {
        JsonObject o = new JsonObject();
        o.add("videos", data.videos.deepCopy());
        return o;
    }

    private JsonObject categories(List<Category> list, String host) {
        JsonArray a = new JsonArray();
        for (Category c : list) {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("name", c.name);
            o.addProperty("order_number", c.order);
            o.addProperty("image_url", imageUrl(host, BackendData.categoryImage(c)));
            JsonArray sessions = new JsonArray();
            for (Session s : c.sessions) sessions.add(sessionV2(s, host));
            o.add("sessions", sessions);
            a.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("categories", a);
        return o;
    }

    private JsonObject popular(JsonObject b, String host) {
        long since;
        switch (str(b, "timeFrame")) {
            case "Week": since = System.currentTimeMillis() - 7 * DAY_MS; break;
            case "Month": since = System.currentTimeMillis() - 30 * DAY_MS; break;
            case "AllTime": since = Long.MIN_VALUE; break;
            default: throw new ApiError(400, "Unknown time frame");
        }
        Map<Session, Integer> counts = listenCounts(since);
        List<Session> list = new ArrayList<>(data.sessions);
        list.sort(Comparator.comparingInt(s -> -counts.getOrDefault(s, 0)));
        return sessions(list.subList(0, Math.min(10, list.size())), host);
    }

    private JsonObject free(String host) {
        List<Session> list = new ArrayList<>();
        for (Session s : data.sessions) if (s.free) list.add(s);
        return sessions(list, host);
    }

    private JsonObject popularCategories(String host) {
        Map<Session, Integer> counts = listenCounts(Long.MIN_VALUE);
        Map<Category, Integer> totals = new HashMap<>();
        for (Map.Entry<Session, Integer> e : counts.entrySet()) totals.merge(e.getKey().category, e.getValue(), Integer::sum);
        List<Category> list = new ArrayList<>(data.categories);
        list.sort(Comparator.comparingInt(c -> -totals.getOrDefault(c, 0)));
        return categories(list, host);
    }

    private JsonObject featured(JsonObject b, String host) {
        String email = optStr(b, "email");
        User u = email == null ? null : userByEmail(email);
        JsonArray a = new JsonArray();
        for (Featured f : data.featured) {
            if (u != null && u.featuredInteractions.containsKey(f.featuredId)) continue;
            JsonObject o = new JsonObject();
            o.addProperty("featuredId", f.featuredId);
            o.addProperty("description", f.description);
            o.addProperty("sessionImageUrl", imageUrl(host, BackendData.sessionImage(f.session)));
            o.addProperty("audioFileName", f.session.name);
            o.add("session", sessionItem(f.session, host));
            a.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("sessions", a);
        return o;
    }

    private JsonObject featuredInteraction(JsonObject b) {
        User u = auth(b);
        int featuredId = field(b, "featuredId").getAsInt();
        String type = str(b, "interactionType");
        if (!type.equals("Interacted") && !type.equals("Dismissed")) throw new ApiError(400, "Unknown interaction type");
        if (data.featured.stream().noneMatch(f -> f.featuredId == featuredId)) {
            throw new ApiError(404, "No featured session with this id");
        }
        u.featuredInteractions.put(featuredId, type);
        return message("Saved");
    }

    private JsonObject getFeeling(JsonObject b, String host) {
        User u = auth(b);
        JsonObject o = new JsonObject();
        o.addProperty("feeling", u.feeling);
        o.add("sessions", sessions(data.feelings.get(u.feeling), host).get("sessions"));
        return o;
    }

    private JsonObject setFeeling(JsonObject b, String host) {
        User u = auth(b);
        String feeling = str(b, "feeling");
        if (!data.feelings.containsKey(feeling)) throw new ApiError(400, "Unknown feeling");
        u.feeling = feeling;
        return sessions(data.feelings.get(feeling), host);
    }

    // ---- listens and counters ----

    private JsonObject listened(JsonObject b, String host, int sessionId) {
        User u = auth(b);
        Session s = session(sessionId);
        return applyListen(u, s, date(str(b, "listenDate")), percent(field(b, "percent").getAsInt()), host);
    }

    private JsonObject offline(JsonObject b) {
        List<Object[]> items = new ArrayList<>();
        for (JsonElement e : field(b, "sessions").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            User u = auth(o);
            Session s = session(field(o, "sessionId").getAsInt());
            items.add(new Object[]{u, s, date(str(o, "regDate")), percent(Integer.parseInt(str(o, "percent").trim()))});
        }
        for (Object[] i : items) applyListen((User) i[0], (Session) i[1], (LocalDateTime) i[2], (Integer) i[3], "");
        return message(items.size() + " sessions added");
    }

    /** Records the listen, applies the listening rules (contract section 3) and returns AddUserSessionResponse. */
    private JsonObject applyListen(User u, Session s, LocalDateTime date, int percent, String host) {
        long time = date.atZone(zone).toInstant().toEpochMilli();
        Listen l = new Listen();
        l.session = s;
        l.date = date;
        l.time = time;
        l.percent = percent;
        u.listens.add(l);
        addActivity(u, s, time, Math.min(percent, 100), false);
        boolean freezeUsed = false;
        int freezeIncreased = 0;
        JsonArray newAchievements = new JsonArray();
        if (percent >= COUNTED_PERCENT) {
            int[] before = {u.sessions, u.dayStreak, u.seconds};
            u.sessions++;
            LocalDate day = date.toLocalDate();
            LocalDate last = u.lastCountedDay;
            boolean increased = false;
            if (last != null && !day.isAfter(last)) {
                // same day, or a day before the last counted one (an offline listen uploaded late): unchanged
                day = last;
            } else if (last != null && day.equals(last.plusDays(1))) {
                u.dayStreak++;
                increased = true;
            } else if (last != null && day.equals(last.plusDays(2)) && u.numStreakFreeze > 0) {
                u.numStreakFreeze--;
                u.dayStreak++;
                increased = true;
                freezeUsed = true;
                addActivity(u, s, last.plusDays(1).atStartOfDay(zone).toInstant().toEpochMilli(), null, true);
            } else {
                u.dayStreak = 1;
            }
            u.lastCountedDay = day;
            if (increased && u.dayStreak % 7 == 0) {
                u.numStreakFreeze++;
                freezeIncreased = u.numStreakFreeze;
            }
            for (Group g : data.groups) {
                int was = before[g.counter.equals("sessions") ? 0 : g.counter.equals("dayStreak") ? 1 : 2];
                int now = counter(u, g.counter);
                for (Achievement a : g.achievements) {
                    if (was < a.target && now >= a.target) newAchievements.add(achievement(a, now, host));
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("userActivity", counters(u));
        o.addProperty("streakFreezeUsed", freezeUsed);
        o.addProperty("streakFreezeIncreased", freezeIncreased);
        o.add("newAchievements", newAchievements);
        return o;
    }

    private void addActivity(User u, Session s, long time, Integer percent, boolean saveStreak) {
        Activity a = new Activity();
        a.id = nextId++;
        a.session = s;
        a.timePlayed = time;
        a.percent = percent;
        a.saveStreak = saveStreak;
        u.activity.add(a);
    }

    private JsonObject seconds(JsonObject b) {
        User u = auth(b);
        int time = field(b, "time").getAsInt();
        if (time < 0) throw new ApiError(400, "Time must not be negative");
        u.seconds += time;
        JsonObject o = new JsonObject();
        o.addProperty("seconds", u.seconds);
        return o;
    }

    // ---- favorites and activity ----

    private JsonObject favorites(User u, String host) {
        return sessions(u.favorites, host);
    }

    private JsonObject addFavorite(JsonObject b, String host) {
        User u = auth(b);
        Session s = session(field(b, "sessionId").getAsInt());
        if (!u.favorites.contains(s)) u.favorites.add(s);
        return favorites(u, host);
    }

    private JsonObject removeFavorite(JsonObject b, String host) {
        User u = auth(b);
        int id = field(b, "sessionId").getAsInt();
        u.favorites.removeIf(s -> s.id == id);
        return favorites(u, host);
    }

    private JsonObject activityList(JsonObject b, String host) {
        User u = auth(b);
        int page = field(b, "page").getAsInt();
        int pageSize = field(b, "pageSize").getAsInt();
        if (page < 0 || pageSize < 1) throw new ApiError(400, "Bad page");
        List<Activity> list = new ArrayList<>(u.activity);
        Collections.reverse(list);
        list.sort(Comparator.comparingLong(a -> -a.timePlayed));
        JsonArray rows = new JsonArray();
        for (long i = (long) page * pageSize; i < Math.min((long) (page + 1) * pageSize, list.size()); i++) {
            Activity a = list.get((int) i);
            JsonObject o = new JsonObject();
            o.addProperty("id", a.id);
            o.add("sessionItem", sessionItem(a.session, host));
            o.addProperty("timePlayed", a.timePlayed);
            o.addProperty("percentListened", a.percent);
            o.addProperty("isSaveStreak", a.saveStreak);
            o.addProperty("synced", true);
            rows.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("activities", rows);
        return o;
    }

    // ---- playlists ----

    private JsonObject playlists(JsonObject b, String host) {
        User u = auth(b);
        JsonArray a = new JsonArray();
        for (Playlist p : u.playlists.values()) a.add(playlist(p, host));
        JsonObject o = new JsonObject();
        o.add("playlists", a);
        return o;
    }

    private JsonObject createPlaylist(JsonObject b, String host) {
        User u = auth(b);
        String name = str(b, "name");
        if (name.isBlank()) throw new ApiError(400, "The playlist name is required");
        Playlist p = new Playlist();
        p.id = nextId++;
        p.name = name;
        u.playlists.put(p.id, p);
        return playlist(p, host);
    }

    private JsonObject addToPlaylist(JsonObject b, String host) {
        User u = auth(b);
        Playlist p = playlist(u, b);
        p.sessions.add(session(field(b, "sessionId").getAsInt()));
        return playlist(p, host);
    }

    private JsonObject updatePlaylist(JsonObject b, String host) {
        User u = auth(b);
        Playlist p = playlist(u, b);
        List<Session> list = new ArrayList<>();
        for (JsonElement id : field(b, "sessionIds").getAsJsonArray()) list.add(session(id.getAsInt()));
        p.sessions = list;
        return playlist(p, host);
    }

    private JsonObject renamePlaylist(JsonObject b, String host) {
        User u = auth(b);
        Playlist p = playlist(u, b);
        String name = str(b, "name");
        if (name.isBlank()) throw new ApiError(400, "The playlist name is required");
        p.name = name;
        return playlist(p, host);
    }

    private JsonObject deletePlaylist(JsonObject b) {
        User u = auth(b);
        u.playlists.remove(playlist(u, b).id);
        return message("Playlist deleted");
    }

    private Playlist playlist(User u, JsonObject b) {
        Playlist p = u.playlists.get(field(b, "playlistId").getAsLong());
        if (p == null) throw new ApiError(404, "No playlist with this id");
        return p;
    }

    private JsonObject playlist(Playlist p, String host) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("name", p.name);
        o.add("sessions", sessions(p.sessions, host).get("sessions"));
        return o;
    }

    // ---- app ----

    private JsonObject navDrawer() {
        JsonArray a = new JsonArray();
        for (JsonElement e : data.menu) {
            JsonObject m = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("title", m.get("title").getAsString());
            o.addProperty("action", m.get("action").getAsString());
            o.addProperty("link", m.has("link") ? m.get("link").getAsString() : null);
            a.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("items", a);
        return o;
    }

    private JsonObject migration(JsonObject b) {
        String email = optStr(b, "email");
        User u = email == null ? null : userByEmail(email);
        JsonArray a = new JsonArray();
        if (u != null) u.paidApps.forEach(a::add);
        JsonObject o = new JsonObject();
        o.add("paidApps", a);
        return o;
    }

    private JsonObject support(JsonObject b) {
        String email = str(b, "email");
        String text = str(b, "message");
        if (email.isBlank() || text.isBlank()) throw new ApiError(400, "E-mail and message are required");
        Map<String, String> m = new LinkedHashMap<>();
        m.put("email", email);
        m.put("message", text);
        m.put("header", str(b, "header"));
        m.put("appName", optStr(b, "appName"));
        m.put("time", LocalDateTime.now(zone).format(DATE));
        supportMessages.add(Collections.unmodifiableMap(m));
        return message("Message sent");
    }

    private JsonObject redeemGift(JsonObject b) {
        String code = str(b, "code");
        String email = optStr(b, "email");
        String key = email == null ? "" : email.toLowerCase(Locale.ROOT);
        String text = giftCodes.get(code);
        if (text == null) throw new ApiError(404, "Invalid gift code");
        if (!giftCodeUses.computeIfAbsent(code, c -> new HashSet<>()).add(key)) {
            throw new ApiError(404, "This gift code has already been used");
        }
        return message(text);
    }

    // ---- test seeding and inspection (BackendServer's public calls) ----

    synchronized void seedGiftCode(String code, String message) {
        giftCodes.put(code, message);
    }

    synchronized void seedPaidApp(String email, String appName) {
        User u = userByEmail(email);
        if (u == null) throw new IllegalArgumentException("No user " + email);
        u.paidApps.add(appName);
    }

    synchronized Map<String, Integer> userCounters(String email) {
        User u = userByEmail(email);
        if (u == null) return null;
        Map<String, Integer> m = new LinkedHashMap<>();
        m.put("sessions", u.sessions);
        m.put("dayStreak", u.dayStreak);
        m.put("seconds", u.seconds);
        m.put("numStreakFreeze", u.numStreakFreeze);
        return m;
    }

    synchronized List<Map<String, Object>> listensOf(String email) {
        List<Map<String, Object>> list = new ArrayList<>();
        User u = userByEmail(email);
        if (u != null) {
            for (Listen l : u.listens) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("sessionId", l.session.id);
                m.put("listenDate", l.date.format(DATE));
                m.put("percent", l.percent);
                list.add(m);
            }
        }
        return list;
    }

    synchronized List<Integer> favoritesOf(String email) {
        List<Integer> list = new ArrayList<>();
        User u = userByEmail(email);
        if (u != null) u.favorites.forEach(s -> list.add(s.id));
        return list;
    }

    synchronized Map<String, List<Integer>> playlistsOf(String email) {
        Map<String, List<Integer>> m = new LinkedHashMap<>();
        User u = userByEmail(email);
        if (u != null) {
            for (Playlist p : u.playlists.values()) {
                List<Integer> ids = new ArrayList<>();
                p.sessions.forEach(s -> ids.add(s.id));
                m.put(p.name, ids);
            }
        }
        return m;
    }

    synchronized List<Map<String, String>> supportMessages() {
        return new ArrayList<>(supportMessages);
    }

    synchronized List<String> fcmTokensOf(String email) {
        User u = email == null ? null : userByEmail(email);
        if (email != null && u == null) return new ArrayList<>();
        int owner = u == null ? 0 : u.id;
        List<String> list = new ArrayList<>();
        fcmTokens.forEach((token, id) -> {
            if (id == owner) list.add(token);
        });
        return list;
    }

    synchronized Boolean achievementMessagesOf(String email) {
        User u = userByEmail(email);
        return u == null ? null : u.achievementMessages;
    }

    synchronized int resetRequestsOf(String email) {
        User u = userByEmail(email);
        return u == null ? 0 : u.resetRequests.size();
    }

    // ---- helpers ----

    private User newUser(String email, String password) {
        User u = new User();
        u.id = nextUserId++;
        u.email = email;
        u.password = password;
        users.put(u.id, u);
        return u;
    }

    private User userByEmail(String email) {
        String key = email.toLowerCase(Locale.ROOT);
        for (User u : users.values()) if (u.email.toLowerCase(Locale.ROOT).equals(key)) return u;
        return null;
    }

    private static boolean passes(User u, String password) {
        return password.equals(u.password) || u.secrets.contains(password);
    }

    /** The user named by the body's email + password; 401 when unknown or wrong. */
    private User auth(JsonObject b) {
        String email = str(b, "email");
        String password = str(b, "password");
        User u = userByEmail(email);
        if (u == null || !passes(u, password)) throw new ApiError(401, "Invalid credentials");
        return u;
    }

    private Session session(int id) {
        Session s = data.sessionsById.get(id);
        if (s == null) throw new ApiError(404, "No session with this id");
        return s;
    }

    private static LocalDateTime date(String text) {
        try {
            return LocalDateTime.parse(text, DATE);
        } catch (DateTimeParseException e) {
            throw new ApiError(400, "The date must be yyyy-MM-dd HH:mm:ss");
        }
    }

    private static int percent(int percent) {
        if (percent < 0) throw new ApiError(400, "The percent must not be negative");
        return percent;
    }

    private Map<Session, Integer> listenCounts(long since) {
        Map<Session, Integer> counts = new HashMap<>();
        for (User u : users.values()) {
            for (Listen l : u.listens) if (l.time >= since) counts.merge(l.session, 1, Integer::sum);
        }
        return counts;
    }

    private static int counter(User u, String name) {
        switch (name) {
            case "sessions": return u.sessions;
            case "dayStreak": return u.dayStreak;
            default: return u.seconds;
        }
    }

    private JsonObject achievement(Achievement a, int value, String host) {
        int progress = (int) Math.min(100, (long) value * 100 / a.target);
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        o.addProperty("name", a.name);
        o.addProperty("description", a.description);
        o.addProperty("status", progress >= 100 ? "Completed" : progress > 0 ? "In progress" : "Locked");
        o.addProperty("imageSmallUrl", imageUrl(host, BackendData.achievementImage(a)));
        o.addProperty("progress", progress);
        o.addProperty("progressTitle", Math.min(value, a.target) + "/" + a.target);
        return o;
    }

    private static JsonObject counters(User u) {
        JsonObject o = new JsonObject();
        o.addProperty("sessions", u.sessions);
        o.addProperty("dayStreak", u.dayStreak);
        o.addProperty("seconds", u.seconds);
        o.addProperty("numStreakFreeze", u.numStreakFreeze);
        return o;
    }

    private static JsonObject loginResponse(User u, String secret) {
        JsonObject o = new JsonObject();
        o.addProperty("userId", u.id);
        o.addProperty("email", u.email);
        o.addProperty("password", secret);
        return o;
    }

    private static JsonObject message(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("message", text);
        return o;
    }

    private JsonObject sessions(List<Session> list, String host) {
        JsonArray a = new JsonArray();
        for (Session s : list) a.add(sessionItem(s, host));
        JsonObject o = new JsonObject();
        o.add("sessions", a);
        return o;
    }

    private static JsonObject sessionItem(Session s, String host) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("free", s.free);
        o.addProperty("audioFileUrl", audioUrl(host, s));
        o.addProperty("audioFileName", s.name);
        o.addProperty("category", s.category.name);
        o.addProperty("sessionImageUrl", imageUrl(host, BackendData.sessionImage(s)));
        o.addProperty("duration", s.duration);
        o.addProperty("sessionInfo", s.info);
        return o;
    }

    private static JsonObject sessionV2(Session s, String host) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.id);
        o.addProperty("name", s.name);
        o.addProperty("audio_file_url", audioUrl(host, s));
        o.addProperty("image_url", imageUrl(host, BackendData.sessionImage(s)));
        o.addProperty("duration", s.duration);
        o.addProperty("free", s.free);
        o.addProperty("info", s.info);
        o.addProperty("category", s.category.name);
        return o;
    }

    private static String audioUrl(String host, Session s) {
        return "http://" + host + "/audio/" + s.id + ".wav";
    }

    private static String imageUrl(String host, String name) {
        return "http://" + host + "/images/" + name;
    }

    private String randomSecret() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte x : bytes) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    /** A required field; missing or null -> 400. */
    private static JsonElement field(JsonObject b, String name) {
        JsonElement e = b.get(name);
        if (e == null || e.isJsonNull()) throw new ApiError(400, "Missing field " + name);
        return e;
    }

    private static String str(JsonObject b, String name) {
        return field(b, name).getAsString();
    }

    private static String optStr(JsonObject b, String name) {
        JsonElement e = b.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
