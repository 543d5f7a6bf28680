// Stand-in for the app's backend server (BuildConfig.URL_BASE, which can't be had): a small in-memory HTTP server
// answering the app's API calls. This file: start/stop, the envelope, routing, audio and image serving,
// and the test-only seeding and inspection calls. Point the app at it with -Dbackend.url=<url()>.
package backend;

import backend.BackendApi.ApiError;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final Pattern AUDIO = Pattern.compile("/audio/(\\d{1,9})\\.wav");
    private static final Pattern IMAGE = Pattern.compile("/images/([^/]+)");

    private final HttpServer server;
    private final ExecutorService executor;
    private final BackendData data;
    private final BackendApi api;
    private final String host;

    private BackendServer(String host, int port) throws IOException {
        this.host = host;
        data = BackendData.load();
        api = new BackendApi(data);
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on host and port (0 = a free port). */
    public static BackendServer start(String host, int port) throws IOException {
        return new BackendServer(host, port);
    }

    /** The base URL, e.g. "http://127.0.0.1:54321/". */
    public String url() {
        return "http://" + host + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Standalone run: port from args[0] (default 8080) on 127.0.0.1; prints the URL and keeps serving. */
    public static void main(String[] args) throws IOException {
        BackendServer s = start("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.url());
    }

    // ---- test-only seeding (nothing else creates these) ----

    /** Adds a gift code that purchase/redeem-gift then accepts once per user, answering message. */
    public void seedGiftCode(String code, String message) {
        api.seedGiftCode(code, message);
    }

    /** Records appName as previously paid for by the (registered) user with this e-mail (app/migration). */
    public void seedPaidApp(String email, String appName) {
        api.seedPaidApp(email, appName);
    }

    // ---- read-only inspection for tests ----

    /** sessions, dayStreak, seconds, numStreakFreeze of the user; null when there is no such user. */
    public Map<String, Integer> userCounters(String email) {
        return api.userCounters(email);
    }

    /** The user's listens in the order received: sessionId, listenDate, percent. */
    public List<Map<String, Object>> listensOf(String email) {
        return api.listensOf(email);
    }

    /** The user's favorite session ids, in the order added. */
    public List<Integer> favoritesOf(String email) {
        return api.favoritesOf(email);
    }

    /** The user's playlists in creation order: name -> session ids. */
    public Map<String, List<Integer>> playlistsOf(String email) {
        return api.playlistsOf(email);
    }

    /** Every support message received: email, message, header, appName, time. */
    public List<Map<String, String>> supportMessages() {
        return api.supportMessages();
    }

    /** The push tokens registered for the user (null e-mail: the guest tokens). */
    public List<String> fcmTokensOf(String email) {
        return api.fcmTokensOf(email);
    }

    /** Whether the user gets achievement messages; null when there is no such user. */
    public Boolean achievementMessagesOf(String email) {
        return api.achievementMessagesOf(email);
    }

    /** How many password resets were requested for the user. */
    public int resetRequestsOf(String email) {
        return api.resetRequestsOf(email);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String path = ex.getRequestURI().getPath();
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) host = this.host + ":" + server.getAddress().getPort();
            Matcher audio = AUDIO.matcher(path);
            Matcher image = IMAGE.matcher(path);
            boolean get = ex.getRequestMethod().equals("GET");
            if (get && audio.matches() && data.sessionsById.containsKey(Integer.valueOf(audio.group(1)))) {
                int id = Integer.parseInt(audio.group(1));
                send(ex, 200, "audio/wav", BackendMedia.wav(data.sessionsById.get(id).duration, 220 + (id % 12) * 40));
            } else if (get && image.matches() && data.images.contains(image.group(1))) {
                send(ex, 200, "image/png", BackendMedia.png(image.group(1)));
            } else if (!ex.getRequestMethod().equals("POST")) {
                sendError(ex, new ApiError(404, "Not found"));
            } else {
                JsonObject payload;
                try {
                    payload = api.call(path.substring(1), new String(in.readAllBytes(), StandardCharsets.UTF_8), host);
                } catch (ApiError e) {
                    sendError(ex, e);
                    return;
                } catch (JsonParseException | IllegalStateException | UnsupportedOperationException
                         | NumberFormatException | ClassCastException e) {
                    sendError(ex, new ApiError(400, "Malformed request"));
                    return;
                }
                sendJson(ex, 200, GSON.toJson(payload));
            }
        } catch (RuntimeException e) {
            sendError(ex, new ApiError(500, "Internal server error"));
        } finally {
            ex.close();
        }
    }

    private static void sendError(HttpExchange ex, ApiError e) throws IOException {
        JsonObject payload = new JsonObject();
        payload.addProperty("responseCode", e.code);
        payload.addProperty("message", e.getMessage());
        sendJson(ex, e.code, GSON.toJson(payload));
    }

    /** The envelope: {"body": "<payload JSON as a string>"}. */
    private static void sendJson(HttpExchange ex, int status, String payload) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.addProperty("body", payload);
        send(ex, status, "application/json; charset=UTF-8", GSON.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
