package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in server's endpoints for the map, fields, players, attacks and training. Field
 * centres lie on a square grid ({@link #GRID} cells a degree); the "fields" list holds the
 * occupied ones (ownerId, level, upgrades running as activation dates), every other cell is a
 * free field. Timed upgrades, boosts and timeouts are settled when a field is read.
 */
final class MapEndpoints {

    /** Half the side of a training area, in degrees. */
    private static final double TRAINING_AREA = 0.01;
    private static final int GRID = 2000;
    private static final int PAGE_SIZE = 10;
    private static final int FREE_PRICE = 100;
    private static final int BOOST_PRICE = 30;
    private static final int PROTECTION_PERIOD = 3600;
    private static final int REWARD_TOKENS = 50;
    /** The fan store levels: earnings a day, gold price, diamond price to build it at once, seconds. */
    private static final String[] STORE_NAMES = {"Kiosk", "Fan shop", "Megastore"};
    private static final int[][] STORE = {{10, 0, 0, 0}, {25, 200, 10, 3600}, {60, 500, 25, 7200}};
    /** Timeouts: price and seconds. */
    private static final Map<String, int[]> TIMEOUTS = new HashMap<>();

    static {
        TIMEOUTS.put("SHORT", new int[]{20, 7200});
        TIMEOUTS.put("LONG", new int[]{50, 28800});
    }

    private final GameServer server;

    MapEndpoints(GameServer server) {
        this.server = server;
    }

    void register() {
        server.bootstrap.add((call, bootstrap) -> {
            JsonElement me = call.me().get("id");
            int besieged = 0;
            int favourites = 0;
            for (JsonObject field : settled()) {
                if (field.get("ownerId").equals(me)) {
                    besieged += field.has("attackerId") ? 1 : 0;
                    favourites += field.get("favourite").getAsBoolean() ? 1 : 0;
                }
            }
            bootstrap.addProperty("besiegedFieldCount", besieged);
            bootstrap.addProperty("favouriteFieldCount", favourites);
        });
        registerTraining();
        registerPlayer();
        registerFields();
        registerField();
    }

    //region Training
    private void registerTraining() {
        server.on("GET", "training", call -> {
            JsonObject me = call.me();
            double latitude = me.get("latitude").getAsDouble();
            double longitude = me.get("longitude").getAsDouble();
            JsonObject area = new JsonObject();
            area.add("lowerPoint", point(latitude - TRAINING_AREA, longitude - TRAINING_AREA));
            area.add("upperPoint", point(latitude + TRAINING_AREA, longitude + TRAINING_AREA));
            JsonObject training = new JsonObject();
            training.add("area", area);
            training.add("initialLocation", point(latitude, longitude));
            training.addProperty("diamondAward", server.state.get("trainingDiamondAward").getAsInt());
            training.add("state", me.get("trainingState"));
            // the player's map is ready by the next poll
            if ("TRANSITION".equals(me.get("trainingState").getAsString())) {
                me.addProperty("trainingState", "FINISHED");
            }
            return training;
        });
        server.on("GET", "users/quests/training", call -> call.me().get("quests"));
        // The owner of the nearest field of another team attacks the caller's first field.
        server.on("POST", "training/simulation/attack", call -> {
            JsonObject me = call.me();
            JsonObject target = null;
            for (JsonObject field : settled()) {
                if (target == null && field.get("ownerId").equals(me.get("id"))) {
                    target = field;
                }
            }
            if (target == null) {
                throw new GameServer.Reply(409, GameServer.error("409", "NOTHING_TO_ATTACK"));
            }
            siege(target, server.find("users", opponent(me).get("ownerId").getAsLong()));
            return null;
        });
        // The owner of the nearest field of another team challenges the caller (kept in the
        // shape the challenge endpoints use).
        server.on("POST", "training/simulation/challenge", call -> {
            JsonObject me = call.me();
            JsonObject nearest = opponent(me);
            JsonObject challenge = new JsonObject();
            challenge.addProperty("id", server.nextId("challenges"));
            challenge.add("challengerId", nearest.get("ownerId"));
            challenge.add("challengeeId", me.get("id"));
            challenge.addProperty("status", "CHALLENGEE_TURN");
            challenge.addProperty("stake", 0);
            challenge.addProperty("attempts", 5);
            challenge.addProperty("challengerHits", 3);
            challenge.addProperty("challengerMisses", 2);
            challenge.addProperty("date", Instant.now().toString());
            server.list("challenges").add(challenge);
            return null;
        });
    }

    /** The nearest field to the player that another team holds. */
    private JsonObject opponent(JsonObject me) {
        double[] from = {me.get("latitude").getAsDouble(), me.get("longitude").getAsDouble()};
        JsonObject nearest = null;
        for (JsonObject field : settled()) {
            if (team(server.find("users", field.get("ownerId").getAsLong())) != team(me)
                    && (nearest == null || distance(from, field) < distance(from, nearest))) {
                nearest = field;
            }
        }
        if (nearest == null) {
            throw new GameServer.Reply(409, GameServer.error("409", "NO_OPPONENT"));
        }
        return nearest;
    }

    private static JsonObject point(double latitude, double longitude) {
        JsonObject point = new JsonObject();
        point.addProperty("latitude", latitude);
        point.addProperty("longitude", longitude);
        return point;
    }
    //endregion

    //region The player: earnings, rewards, attacks received
    private void registerPlayer() {
        server.on("POST", "users/me/earnings", call -> {
            JsonObject me = call.me();
            int collected = Math.min(me.get("uncollectedEarnings").getAsInt(),
                    Math.max(0, me.get("tokensLimit").getAsInt() - me.get("tokens").getAsInt()));
            me.addProperty("uncollectedEarnings", me.get("uncollectedEarnings").getAsInt() - collected);
            add(me, "tokens", collected);
            return String.valueOf(collected);
        });
        server.on("POST", "rewarded/video/tokens", call -> {
            server.rewarded(call);
            add(call.me(), "tokens", REWARD_TOKENS);
            return String.valueOf(REWARD_TOKENS);
        });
        server.on("POST", "rewarded/video/field/protection", call -> {
            server.rewarded(call);
            JsonObject field = owned(call.me(), call.param("fieldCenter"));
            startProtection(field);
            protect(call.me(), field, 1);
            return null;
        });
        server.onLast("GET", "users/{id}", call -> {
            call.me();
            return server.find("users", call.longParam("id"));
        });
        server.on("POST", "users/me/report", call -> {
            JsonObject report = new JsonObject();
            report.add("reporterId", call.me().get("id"));
            report.add("userId", server.find("users", call.longParam("toReport")).get("id"));
            report.addProperty("message", call.param("message"));
            server.list("reports").add(report);
            return null;
        });
        server.on("GET", "users/me/fields/attacked", call -> {
            long me = call.me().get("id").getAsLong();
            JsonArray attacks = new JsonArray();
            for (JsonElement element : server.list("attacks")) {
                JsonObject attack = element.getAsJsonObject();
                if (attack.get("assaultedId").getAsLong() == me) {
                    JsonObject shown = attack.deepCopy();
                    shown.add("attacker", server.find("users", attack.get("attackerId").getAsLong()));
                    shown.add("assaulted", server.find("users", me));
                    shown.add("field", render(find(attack.get("fieldId").getAsLong())));
                    attacks.add(shown);
                }
            }
            return attacks;
        });
    }

    //endregion

    //region Lists of fields, nearest fields and the map
    private void registerFields() {
        server.on("GET", "users/me/fields", call -> {
            JsonObject me = call.me();
            return page(fieldsOf(me.get("id").getAsLong(), call.param("userLocation"), call.param("sort"),
                    call.param("sortDirection")), call);
        });
        server.on("GET", "users/{userId}/fields", call -> {
            call.me();
            String sort = call.param("sort");
            return page(fieldsOf(server.find("users", call.longParam("userId")).get("id").getAsLong(),
                    call.param("userLocation"), sort, "DISTANCE".equals(sort) ? "ASC" : "DESC"), call);
        });
        server.on("GET", "fields/nearest/empty", call -> {
            call.me();
            double[] from = point(call.param("location"));
            // the free cell nearest to the point, searched ring by ring
            for (int ring = 0; ; ring++) {
                JsonObject best = null;
                for (int i = -ring; i <= ring; i++) {
                    for (int j = -ring; j <= ring; j++) {
                        double latitude = grid(from[0]) + i / (double) GRID;
                        double longitude = grid(from[1]) + j / (double) GRID;
                        if (Math.max(Math.abs(i), Math.abs(j)) == ring && stored(latitude, longitude) == null
                                && (best == null || distance(from, latitude, longitude) < distance(from,
                                best.get("centerLatitude").getAsDouble(), best.get("centerLongitude").getAsDouble()))) {
                            best = free(latitude, longitude);
                        }
                    }
                }
                if (best != null) {
                    return best;
                }
            }
        });
        server.on("GET", "fields/nearest/occupied", call -> {
            long me = call.me().get("id").getAsLong();
            double[] from = point(call.param("location"));
            JsonObject best = null;
            for (JsonObject field : settled()) {
                if (field.get("ownerId").getAsLong() != me && (best == null || distance(from, field) < distance(from, best))) {
                    best = field;
                }
            }
            if (best == null) {
                throw new GameServer.Reply(404, GameServer.error("404", "no occupied field"));
            }
            return render(best);
        });
        server.on("GET", "fields?expand=false", call -> {
            call.me();
            double[] lower = point(call.param("lowerPoint"));
            double[] upper = point(call.param("upperPoint"));
            List<JsonObject> inView = new ArrayList<>();
            for (JsonObject field : settled()) {
                if (inside(field.get("centerLatitude").getAsDouble(), field.get("centerLongitude").getAsDouble(), lower, upper)) {
                    inView.add(render(field));
                }
            }
            JsonArray features = new JsonArray();
            if (Double.parseDouble(call.param("zoom")) < server.state.getAsJsonObject("bootstrap")
                    .get("gridZoomLevelFields").getAsDouble()) {
                if (!inView.isEmpty()) {
                    features.add(teams(inView, lower, upper));
                }
            } else {
                // free cells are shown around the player
                if (call.param("userLocation") != null) {
                    double[] at = point(call.param("userLocation"));
                    for (int i = -1; i <= 1; i++) {
                        for (int j = -1; j <= 1; j++) {
                            double latitude = grid(at[0]) + i / (double) GRID;
                            double longitude = grid(at[1]) + j / (double) GRID;
                            if (stored(latitude, longitude) == null && inside(latitude, longitude, lower, upper)) {
                                inView.add(free(latitude, longitude));
                            }
                        }
                    }
                }
                for (JsonObject field : inView) {
                    features.add(hexagon(field));
                }
            }
            JsonObject collection = new JsonObject();
            collection.addProperty("type", "FeatureCollection");
            collection.add("features", features);
            return collection.toString();
        });
    }

    /** The player's fields in the order asked for (ASC or DESC). */
    private List<JsonObject> fieldsOf(long userId, String location, String sort, String direction) {
        List<JsonObject> fields = new ArrayList<>();
        for (JsonObject field : settled()) {
            if (field.get("ownerId").getAsLong() == userId) {
                fields.add(field);
            }
        }
        final double[] from = location == null ? null : point(location);
        Comparator<JsonObject> order;
        if ("INCOME".equals(sort)) {
            order = Comparator.comparingInt(field -> STORE[field.get("profitLevel").getAsInt() - 1][0]);
        } else if ("DEFENSE".equals(sort)) {
            order = Comparator.comparingInt(field -> field.get("currentProtectionLevel").getAsInt());
        } else if ("FAVOURITES".equals(sort)) {
            order = Comparator.comparing(field -> field.get("favourite").getAsBoolean());
        } else {
            order = Comparator.comparingDouble(field -> from == null ? 0 : distance(from, field));
        }
        fields.sort("DESC".equals(direction) ? order.reversed() : order);
        List<JsonObject> shown = new ArrayList<>();
        for (JsonObject field : fields) {
            shown.add(render(field));
        }
        return shown;
    }

    private static JsonArray page(List<JsonObject> all, GameServer.Call call) {
        JsonArray page = new JsonArray();
        int from = (call.intParam("page", 1) - 1) * PAGE_SIZE;
        for (int i = Math.max(0, from); i < all.size() && page.size() < PAGE_SIZE; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private static boolean inside(double latitude, double longitude, double[] lower, double[] upper) {
        return latitude >= lower[0] && latitude <= upper[0] && longitude >= lower[1] && longitude <= upper[1];
    }

    /** A field as a hexagon feature around its centre. */
    private static JsonObject hexagon(JsonObject field) {
        double latitude = field.get("centerLatitude").getAsDouble();
        double longitude = field.get("centerLongitude").getAsDouble();
        JsonArray ring = new JsonArray();
        for (int corner = 0; corner <= 6; corner++) {
            double angle = Math.PI / 3 * (corner % 6);
            JsonArray position = new JsonArray();
            position.add(longitude + Math.cos(angle) / (2 * GRID));
            position.add(latitude + Math.sin(angle) / (2 * GRID));
            ring.add(position);
        }
        JsonArray rings = new JsonArray();
        rings.add(ring);
        JsonObject geometry = new JsonObject();
        geometry.addProperty("type", "Polygon");
        geometry.add("coordinates", rings);
        JsonObject properties = new JsonObject();
        properties.add("field", field);
        return feature(geometry, properties);
    }

    /** The region's three strongest teams by share of its occupied fields, at the view's centre. */
    private JsonObject teams(List<JsonObject> fields, double[] lower, double[] upper) {
        Map<Long, Integer> counts = new HashMap<>();
        Map<Long, JsonObject> teams = new HashMap<>();
        for (JsonObject field : fields) {
            JsonObject team = field.getAsJsonObject("owner").getAsJsonObject("favouriteTeam");
            counts.merge(team.get("id").getAsLong(), 1, Integer::sum);
            teams.put(team.get("id").getAsLong(), team);
        }
        List<Long> ranked = new ArrayList<>(counts.keySet());
        ranked.sort(Comparator.comparing(counts::get).reversed());
        JsonArray shares = new JsonArray();
        for (Long team : ranked.subList(0, Math.min(3, ranked.size()))) {
            JsonObject share = new JsonObject();
            share.addProperty("percentage", 100 * counts.get(team) / fields.size());
            share.add("team", teams.get(team));
            shares.add(share);
        }
        JsonObject properties = new JsonObject();
        JsonElement country = fields.get(0).getAsJsonObject("owner").get("country");
        properties.addProperty("name", country != null && country.isJsonObject()
                ? country.getAsJsonObject().get("name").getAsString() : "Region");
        properties.add("teams", shares);
        JsonArray centre = new JsonArray();
        centre.add((lower[1] + upper[1]) / 2);
        centre.add((lower[0] + upper[0]) / 2);
        JsonObject geometry = new JsonObject();
        geometry.addProperty("type", "Point");
        geometry.add("coordinates", centre);
        return feature(geometry, properties);
    }

    private static JsonObject feature(JsonObject geometry, JsonObject properties) {
        JsonObject feature = new JsonObject();
        feature.addProperty("type", "Feature");
        feature.add("geometry", geometry);
        feature.add("properties", properties);
        return feature;
    }
    //endregion

    //region One field: occupy, attack, name, upgrades, boost, timeout
    private void registerField() {
        server.on("GET", "fields/{center}", call -> {
            call.me();
            double[] center = point(call.param("center"));
            JsonObject field = stored(center[0], center[1]);
            return field == null ? free(grid(center[0]), grid(center[1])) : render(field);
        });
        server.on("PUT", "fields/{center}", call -> {
            JsonObject field = owned(call.me(), call.param("center"));
            if (call.param("name") != null) {
                field.addProperty("name", call.param("name"));
            }
            field.addProperty("favourite", call.boolParam("favourite"));
            return render(field);
        });
        server.on("POST", "fields/{center}/attacks", call -> attack(call.me(), point(call.param("center"))));
        server.on("PUT", "fields/{center}/protection", call -> {
            JsonObject me = call.me();
            JsonObject field = owned(me, call.param("center"));
            int level = field.get("currentProtectionLevel").getAsInt();
            int max = field.get("maxProtectionLevel").getAsInt();
            if (level >= max || field.has("protectionActivation")) {
                throw new GameServer.Reply(406, GameServer.error("406", "UPGRADE_NOT_POSSIBLE"));
            }
            if (call.boolParam("instantMax")) {
                pay(me, "diamonds", 5 * (max - level));
                field.addProperty("currentProtectionLevel", max);
            } else {
                pay(me, "tokens", protectionPrice(level + 1));
                startProtection(field);
            }
            protect(me, field, call.boolParam("instantMax") ? max - level : 1);
            return render(field);
        });
        server.on("DELETE", "fields/{center}/protection", call -> {
            JsonObject me = call.me();
            JsonObject field = owned(me, call.param("center"));
            if (field.remove("protectionActivation") == null) {
                throw new GameServer.Reply(406, GameServer.error("406", "NO_UPGRADE"));
            }
            add(me, "tokens", protectionPrice(field.get("currentProtectionLevel").getAsInt() + 1));
            return render(field);
        });
        server.on("PUT", "fields/{center}/profit", call -> {
            JsonObject me = call.me();
            JsonObject field = owned(me, call.param("center"));
            int next = field.get("profitLevel").getAsInt();
            if (next >= STORE.length || field.has("profitActivation")) {
                throw new GameServer.Reply(406, GameServer.error("406", "UPGRADE_NOT_POSSIBLE"));
            }
            if (call.boolParam("faster")) {
                pay(me, "diamonds", STORE[next][2]);
                field.addProperty("profitLevel", next + 1);
            } else {
                pay(me, "tokens", STORE[next][1]);
                field.addProperty("profitActivation", Instant.now().plusSeconds(STORE[next][3]).toString());
            }
            GameServer.quest(me, "BUILD_PROFIT", 1);
            return render(field);
        });
        server.on("DELETE", "fields/{center}/profit", call -> {
            JsonObject me = call.me();
            JsonObject field = owned(me, call.param("center"));
            if (field.remove("profitActivation") == null) {
                throw new GameServer.Reply(406, GameServer.error("406", "NO_UPGRADE"));
            }
            add(me, "tokens", STORE[field.get("profitLevel").getAsInt()][1]);
            return render(field);
        });
        server.on("POST", "fields/{center}/boost", call -> {
            JsonObject me = call.me();
            JsonObject field = owned(me, call.param("center"));
            pay(me, "tokens", BOOST_PRICE);
            field.addProperty("boostExpiration", Instant.now().plusSeconds(3600).toString());
            return render(field);
        });
        server.on("DELETE", "fields/{center}/boost", call -> {
            JsonObject field = owned(call.me(), call.param("center"));
            field.remove("boostExpiration");
            return render(field);
        });
        server.on("POST", "fields/{center}/timeout", call -> {
            JsonObject me = call.me();
            JsonObject field = owned(me, call.param("center"));
            int[] timeout = TIMEOUTS.get(call.param("duration"));
            if (timeout == null) {
                throw new GameServer.Reply(400, GameServer.error("400", "duration"));
            }
            pay(me, "tokens", timeout[0]);
            field.addProperty("timeoutExpiration", Instant.now().plusSeconds(timeout[1]).toString());
            return render(field);
        });
        server.on("DELETE", "fields/{center}/timeout", call -> {
            JsonObject field = owned(call.me(), call.param("center"));
            field.remove("timeoutExpiration");
            return render(field);
        });
    }

    /**
     * A free field becomes the caller's (200 with the field); another team's field is besieged
     * (202 with the attack as text, which the conquer result plays out).
     */
    private Object attack(JsonObject me, double[] center) {
        JsonObject field = stored(center[0], center[1]);
        if (field == null) {
            pay(me, "tokens", FREE_PRICE);
            field = new JsonObject();
            field.addProperty("id", server.nextId("fields"));
            field.addProperty("centerLatitude", grid(center[0]));
            field.addProperty("centerLongitude", grid(center[1]));
            field.addProperty("ownerId", me.get("id").getAsLong());
            server.list("fields").add(field);
            add(me, "fieldCount", 1);
            GameServer.quest(me, "TAKE_FIELD", 1);
            return render(settle(field));
        }
        JsonObject owner = server.find("users", field.get("ownerId").getAsLong());
        if (owner.get("id").equals(me.get("id")) || team(owner) == team(me) || field.has("attackerId")) {
            throw new GameServer.Reply(409, GameServer.error("409", "CANNOT_ATTACK"));
        }
        if (me.get("conquersDailyCount").getAsInt() >= me.get("conquersDailyLimit").getAsInt()) {
            throw new GameServer.Reply(423, GameServer.error("423", "ATTACK_LIMIT"));
        }
        pay(me, "tokens", render(field).get("price").getAsInt());
        add(me, "conquersDailyCount", 1);
        GameServer.quest(me, "CONQUER_FIELD", 1);
        throw new GameServer.Reply(202, siege(field, me).toString());
    }

    private JsonObject siege(JsonObject field, JsonObject attacker) {
        field.addProperty("attackerId", attacker.get("id").getAsLong());
        JsonObject attack = new JsonObject();
        attack.addProperty("id", server.nextId("attacks"));
        attack.addProperty("fieldId", field.get("id").getAsLong());
        attack.addProperty("attackerId", attacker.get("id").getAsLong());
        attack.addProperty("assaultedId", field.get("ownerId").getAsLong());
        attack.addProperty("date", Instant.now().toString());
        attack.addProperty("protectionLevelReduction", 1);
        server.list("attacks").add(attack);
        return attack;
    }

    private void startProtection(JsonObject field) {
        if (field.get("currentProtectionLevel").getAsInt() >= field.get("maxProtectionLevel").getAsInt()
                || field.has("protectionActivation")) {
            throw new GameServer.Reply(406, GameServer.error("406", "UPGRADE_NOT_POSSIBLE"));
        }
        field.addProperty("protectionActivation", Instant.now().plusSeconds(PROTECTION_PERIOD).toString());
    }

    /** Each level of protection raised counts; on a field under siege it is a defence, which ends the siege. */
    private static void protect(JsonObject me, JsonObject field, int levels) {
        GameServer.quest(me, "BUILD_PROTECTION", levels);
        if (field.remove("attackerId") != null) {
            GameServer.quest(me, "DEFEND", levels);
        }
    }

    private static int protectionPrice(int level) {
        return 100 * level;
    }

    //endregion

    //region Field state
    private static double grid(double value) {
        return Math.round(value * GRID) / (double) GRID;
    }

    private static double[] point(String text) {
        if (text == null) {
            throw new GameServer.Reply(400, GameServer.error("400", "no location"));
        }
        String[] parts = text.split(",");
        return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    /** Kilometres between a point and a field centre (flat-earth, fine at these distances). */
    private static double distance(double[] from, double latitude, double longitude) {
        double x = (longitude - from[1]) * Math.cos(Math.toRadians(from[0]));
        return 111.2 * Math.hypot(latitude - from[0], x);
    }

    private static double distance(double[] from, JsonObject field) {
        return distance(from, field.get("centerLatitude").getAsDouble(), field.get("centerLongitude").getAsDouble());
    }

    private JsonObject find(long id) {
        return settle(server.find("fields", id));
    }

    /** The occupied field on this grid cell, or null. */
    private JsonObject stored(double latitude, double longitude) {
        for (JsonObject field : settled()) {
            if (grid(field.get("centerLatitude").getAsDouble()) == grid(latitude)
                    && grid(field.get("centerLongitude").getAsDouble()) == grid(longitude)) {
                return field;
            }
        }
        return null;
    }

    private List<JsonObject> settled() {
        List<JsonObject> fields = new ArrayList<>();
        for (JsonElement field : server.list("fields")) {
            fields.add(settle(field.getAsJsonObject()));
        }
        return fields;
    }

    /** Fills in a new field's values and applies the timers that have run out. */
    private static JsonObject settle(JsonObject field) {
        if (!field.has("currentProtectionLevel")) {
            field.addProperty("currentProtectionLevel", 1);
            field.addProperty("maxProtectionLevel", 5);
            field.addProperty("profitLevel", 1);
            field.addProperty("favourite", false);
        }
        if (due(field, "protectionActivation")) {
            field.remove("protectionActivation");
            field.addProperty("currentProtectionLevel", field.get("currentProtectionLevel").getAsInt() + 1);
        }
        if (due(field, "profitActivation")) {
            field.remove("profitActivation");
            field.addProperty("profitLevel", field.get("profitLevel").getAsInt() + 1);
        }
        if (due(field, "boostExpiration")) {
            field.remove("boostExpiration");
        }
        if (due(field, "timeoutExpiration")) {
            field.remove("timeoutExpiration");
        }
        return field;
    }

    private static boolean due(JsonObject field, String date) {
        return field.has(date) && !Instant.parse(field.get(date).getAsString()).isAfter(Instant.now());
    }

    /** The caller's field at the centre given as "lat,lng", or a 403/404 reply. */
    private JsonObject owned(JsonObject me, String center) {
        double[] point = point(center);
        JsonObject field = stored(point[0], point[1]);
        if (field == null) {
            throw new GameServer.Reply(404, GameServer.error("404", "no such field"));
        }
        if (field.get("ownerId").getAsLong() != me.get("id").getAsLong()) {
            throw new GameServer.Reply(403, GameServer.error("403", "NOT_OWNER"));
        }
        return field;
    }

    /** A field as the app reads it (Field's shape). */
    private JsonObject render(JsonObject stored) {
        JsonObject field = new JsonObject();
        int level = stored.get("currentProtectionLevel").getAsInt();
        int max = stored.get("maxProtectionLevel").getAsInt();
        field.add("centerLatitude", stored.get("centerLatitude"));
        field.add("centerLongitude", stored.get("centerLongitude"));
        field.addProperty("status", "OCCUPIED");
        field.add("name", stored.get("name"));
        field.add("owner", server.find("users", stored.get("ownerId").getAsLong()));
        field.addProperty("currentProtectionLevel", level);
        field.addProperty("maxProtectionLevel", max);
        field.addProperty("price", 50 * level);
        field.addProperty("attackComplexity", level);
        if (level < max) {
            JsonObject next = new JsonObject();
            next.addProperty("level", level + 1);
            next.addProperty("price", protectionPrice(level + 1));
            next.addProperty("period", PROTECTION_PERIOD);
            next.add("activationDate", stored.get("protectionActivation"));
            field.add("nextProtectionLevel", next);
            field.addProperty("instantMaxProtectionLevelPrice", 5 * (max - level));
        }
        JsonArray store = new JsonArray();
        int profitLevel = stored.get("profitLevel").getAsInt();
        for (int i = 0; i < STORE.length; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("level", i + 1);
            item.addProperty("name", STORE_NAMES[i]);
            item.addProperty("earnings", STORE[i][0]);
            item.addProperty("price", STORE[i][1]);
            item.addProperty("speedPrice", STORE[i][2]);
            item.addProperty("period", STORE[i][3]);
            item.addProperty("active", i + 1 == profitLevel);
            if (i == profitLevel) {
                item.add("activationDate", stored.get("profitActivation"));
            }
            store.add(item);
        }
        field.add("profitLevels", store);
        field.add("favourite", stored.get("favourite"));
        field.addProperty("boostActive", stored.has("boostExpiration"));
        field.add("boostExpiration", stored.get("boostExpiration"));
        field.addProperty("boostPrice", BOOST_PRICE);
        field.addProperty("timeoutActive", stored.has("timeoutExpiration"));
        field.add("timeoutExpiration", stored.get("timeoutExpiration"));
        field.addProperty("shortTimeoutPrice", TIMEOUTS.get("SHORT")[0]);
        field.addProperty("shortTimeoutPeriod", TIMEOUTS.get("SHORT")[1]);
        field.addProperty("longTimeoutPrice", TIMEOUTS.get("LONG")[0]);
        field.addProperty("longTimeoutPeriod", TIMEOUTS.get("LONG")[1]);
        field.addProperty("besieged", stored.has("attackerId"));
        if (stored.has("attackerId")) {
            field.add("attacker", server.find("users", stored.get("attackerId").getAsLong()));
        }
        return field;
    }

    private static JsonObject free(double latitude, double longitude) {
        JsonObject field = new JsonObject();
        field.addProperty("centerLatitude", latitude);
        field.addProperty("centerLongitude", longitude);
        field.addProperty("status", "AVAILABLE");
        field.addProperty("price", FREE_PRICE);
        return field;
    }

    private static long team(JsonObject user) {
        return user.getAsJsonObject("favouriteTeam").get("id").getAsLong();
    }

    private static void pay(JsonObject user, String currency, int amount) {
        if (user.get(currency).getAsInt() < amount) {
            throw new GameServer.Reply(402, GameServer.error("402", "NOT_ENOUGH_" + currency.toUpperCase()));
        }
        add(user, currency, -amount);
    }

    private static void add(JsonObject user, String key, int amount) {
        user.addProperty(key, user.get(key).getAsInt() + amount);
    }
    //endregion
}
