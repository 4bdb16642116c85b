package standin.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the game's server (which cannot be had here): a plain HTTP server on loopback that
 * answers the endpoints the app calls with JSON of the app's model shapes. Its state lives in
 * memory, seeded from seed.json beside this file; what a call sends is kept and returned by later
 * calls. The endpoints themselves are in {@link Endpoints}.
 */
public class GameServer {

    /** The seed files, one per area; lists in several of them are joined. */
    private static final String[] SEEDS = {"seed.json", "seed-map.json", "seed-clan.json", "seed-social.json"};

    final Gson gson = new Gson();
    JsonObject state;
    /** The chat's live socket, which SocialEndpoints runs on its own port. */
    String chatUrl;
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();
    /** How many routes at the end of the list were added with onLast. */
    private int lastRoutes;
    /** What each area adds to a player's bootstrap: the counts of what it keeps. */
    final List<BiConsumer<Call, JsonObject>> bootstrap = new ArrayList<>();

    private GameServer(int port) throws IOException {
        reset();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        new Endpoints(this).register();
        new MapEndpoints(this).register();
        new ClanEndpoints(this).register();
        new SocialEndpoints(this).register();
    }

    /** Starts a server on the port (0: a free one). */
    public static GameServer start(int port) throws IOException {
        GameServer server = new GameServer(port);
        server.http.start();
        return server;
    }

    /** Forgets what the calls sent: back to the seed. */
    public synchronized void reset() throws IOException {
        state = new JsonObject();
        for (String seed : SEEDS) {
            try (InputStream in = GameServer.class.getResourceAsStream(seed)) {
                merge(state, new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
            }
        }
        // seeded players have a new player's values where they give none
        for (JsonElement user : list("users")) {
            for (Map.Entry<String, JsonElement> value : state.getAsJsonObject("newPlayer").entrySet()) {
                if (!user.getAsJsonObject().has(value.getKey())) {
                    user.getAsJsonObject().add(value.getKey(), value.getValue().deepCopy());
                }
            }
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** Points the app's addresses at this server. */
    public void pointAppHere() {
        System.setProperty("teritorio.api.url", url());
        System.setProperty("teritorio.time.url", url() + "system/date");
        System.setProperty("teritorio.chat.url", chatUrl);
        System.setProperty("teritorio.pages.url", url());
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in game server at " + server.url());
    }

    //region Routing
    interface Handler {
        Object handle(Call call);
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, Pattern path, Handler handler) {
            this.method = method;
            this.path = path;
            this.handler = handler;
        }
    }

    /**
     * Adds a route. The path may hold {name} parts and a fixed query ("fields?expand=false"),
     * which must be present in the request.
     */
    void on(String method, String path, Handler handler) {
        String regex = Pattern.quote(path).replaceAll("\\{(\\w+)}", "\\\\E(?<$1>[^/?]+)\\\\Q");
        routes.add(routes.size() - lastRoutes, new Route(method, Pattern.compile(regex), handler));
    }

    /**
     * Adds a route tried only after every route added with on(), for a {name} part that other
     * routes give literally ("users/{id}" after "users/search").
     */
    void onLast(String method, String path, Handler handler) {
        on(method, path, handler);
        lastRoutes++;
    }

    /** A request as the handlers see it: path parts, query and form values, and the caller. */
    final class Call {
        final String method;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> parts = new HashMap<>();
        final Map<String, String> headers = new HashMap<>();

        Call(HttpExchange exchange, Matcher matcher, List<String> names) throws IOException {
            method = exchange.getRequestMethod();
            for (String name : names) {
                params.put(name, decode(matcher.group(name)));
            }
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
            parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String type = headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(body, StandardCharsets.UTF_8));
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9));
            }
        }

        String param(String name) {
            return params.get(name);
        }

        long longParam(String name) {
            return Long.parseLong(params.get(name));
        }

        int intParam(String name, int fallback) {
            String value = params.get(name);
            return value == null ? fallback : Integer.parseInt(value);
        }

        boolean boolParam(String name) {
            return Boolean.parseBoolean(params.get(name));
        }

        /** The signed-in player, from the bearer token; a 401 reply without one. */
        JsonObject me() {
            String auth = headers.get("authorization");
            JsonElement userId = auth == null ? null : table("tokens").get(auth.substring(auth.indexOf(' ') + 1));
            if (userId == null) {
                throw new Reply(401, error("401", "unauthorized"));
            }
            return find("users", userId.getAsLong());
        }

        private void parseQuery(String query) {
            if (query == null || query.isEmpty()) {
                return;
            }
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    // a repeated name (a list) keeps all its values, joined by commas
                    params.merge(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)), (a, b) -> a + "," + b);
                }
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (split < 0 || !name.find()) {
                    continue;
                }
                String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                parts.put(name.group(1), bytes);
                params.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    /** Thrown by a handler to answer with another status than 200. */
    static final class Reply extends RuntimeException {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath().substring(1);
        String query = exchange.getRequestURI().getRawQuery();
        int status = 404;
        Object body = error("404", "no such endpoint");
        try {
            for (Route route : routes) {
                Matcher matcher = route.path.matcher(query == null ? path : path + "?" + query);
                if (route.method.equals(exchange.getRequestMethod()) && matcher.lookingAt()
                        && matches(matcher, path, query)) {
                    synchronized (this) {
                        body = route.handler.handle(new Call(exchange, matcher, groupNames(route.path)));
                    }
                    status = 200;
                    break;
                }
            }
        } catch (Reply reply) {
            status = reply.status;
            body = reply.body;
        } catch (RuntimeException e) {
            status = 500;
            body = error("500", String.valueOf(e));
        }
        if (status == 404 || status == 500) {
            System.err.println("stand-in server: " + status + " " + exchange.getRequestMethod() + " " + path);
        }
        byte[] bytes = body == null ? new byte[0]
                : (body instanceof String ? (String) body : gson.toJson(body)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body instanceof String ? "text/plain" : "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The route's pattern must cover the whole path, and its fixed query (if any) the query's start. */
    private static boolean matches(Matcher matcher, String path, String query) {
        int end = matcher.end();
        return end == path.length() || (query != null && end > path.length());
    }

    private static List<String> groupNames(Pattern pattern) {
        List<String> names = new ArrayList<>();
        Matcher matcher = Pattern.compile("\\(\\?<(\\w+)>").matcher(pattern.pattern());
        while (matcher.find()) {
            names.add(matcher.group(1));
        }
        return names;
    }
    //endregion

    //region State
    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> entry : from.entrySet()) {
            JsonElement old = into.get(entry.getKey());
            if (old != null && old.isJsonArray() && entry.getValue().isJsonArray()) {
                old.getAsJsonArray().addAll(entry.getValue().getAsJsonArray());
            } else if (old != null && old.isJsonObject() && entry.getValue().isJsonObject()) {
                merge(old.getAsJsonObject(), entry.getValue().getAsJsonObject());
            } else {
                into.add(entry.getKey(), entry.getValue());
            }
        }
    }

    JsonObject table(String name) {
        if (!state.has(name)) {
            state.add(name, new JsonObject());
        }
        return state.getAsJsonObject(name);
    }

    JsonArray list(String name) {
        if (!state.has(name)) {
            state.add(name, new JsonArray());
        }
        return state.getAsJsonArray(name);
    }

    /** The element of a seeded list with this id, or a 404 reply. */
    JsonObject find(String list, long id) {
        for (JsonElement element : list(list)) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        throw new Reply(404, error("404", list + " " + id + " not found"));
    }

    long nextId(String list) {
        long max = 0;
        for (JsonElement element : list(list)) {
            max = Math.max(max, element.getAsJsonObject().get("id").getAsLong());
        }
        return max + 1;
    }

    /** A rewarded video view must carry its verification and stay within the daily limit; it is counted. */
    void rewarded(Call call) {
        JsonObject me = call.me();
        if (call.headers.get("x-rw-verification") == null) {
            throw new Reply(400, error("400", "NO_VERIFICATION"));
        }
        int count = rewardedToday(me);
        if (count >= state.getAsJsonObject("bootstrap").get("rewardedVideoDailyLimit").getAsInt()) {
            throw new Reply(423, error("423", "REWARD_LIMIT"));
        }
        me.addProperty("rewardedVideoDate", LocalDate.now().toString());
        me.addProperty("rewardedVideoCount", count + 1);
    }

    /** The rewarded videos the player has seen today. */
    static int rewardedToday(JsonObject me) {
        return me.has("rewardedVideoDate") && LocalDate.now().toString().equals(me.get("rewardedVideoDate").getAsString())
                ? me.get("rewardedVideoCount").getAsInt() : 0;
    }

    /** Steps on the player's training quest with this action, which is done at its target. */
    static void quest(JsonObject me, String action, int steps) {
        for (JsonElement element : me.getAsJsonArray("quests")) {
            JsonObject quest = element.getAsJsonObject();
            if (action.equals(quest.get("action").getAsString()) && "ASSIGNED".equals(quest.get("status").getAsString())) {
                quest.addProperty("achieved", Math.min(quest.get("target").getAsInt(), quest.get("achieved").getAsInt() + steps));
                if (quest.get("achieved").getAsInt() >= quest.get("target").getAsInt()) {
                    quest.addProperty("status", "DONE");
                }
            }
        }
    }

    static JsonObject error(String status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("status", status);
        error.addProperty("message", message);
        return error;
    }
    //endregion

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
