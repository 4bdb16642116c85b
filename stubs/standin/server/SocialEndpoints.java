package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stand-in server's endpoints for chat, challenges, stats and purchases, and the chat's live
 * socket (a small socket.io endpoint on its own loopback port, see {@link ChatSocket}).
 */
final class SocialEndpoints {

    private static final int PAGE_SIZE = 10;

    private final GameServer server;
    private final ChatSocket socket;

    SocialEndpoints(GameServer server) {
        this.server = server;
        this.socket = new ChatSocket();
    }

    void register() {
        server.bootstrap.add((call, bootstrap) -> bootstrap.addProperty("activeChallengesAsChallengeeCount",
                challenges(call.me(), "challengeeId", false, Integer.MAX_VALUE).size()));
        server.chatUrl = socket.url();
        registerChat();
        registerChallenges();
        registerStats();
        registerPurchases();
    }

    //region Chat
    private void registerChat() {
        server.on("GET", "chats/messages", call -> {
            JsonObject conversation = conversation(call.me(), call.param("conversation"));
            List<JsonObject> messages = messages(conversation.get("token").getAsString());
            int from = 0;
            while (call.param("after") != null && from < messages.size()
                    && !messages.get(from++).get("id").getAsString().equals(call.param("after"))) {
                // skips to the message the page follows
            }
            JsonArray page = new JsonArray();
            for (int i = from; i < messages.size() && page.size() < PAGE_SIZE; i++) {
                page.add(message(messages.get(i)));
            }
            return page;
        });
        server.on("POST", "chats/messages/call", call -> {
            JsonObject me = call.me();
            server.find("users", call.longParam("target"));
            if (id(me.get("clan")) == -1) {
                throw new GameServer.Reply(403, GameServer.error("403", "NOT_IN_CLAN"));
            }
            JsonObject message = post(me, groupConversation("clanId", id(me.get("clan"))), null);
            message.addProperty("type", call.param("type"));
            message.addProperty("targetId", call.longParam("target"));
            socket.send(message.get("channel").getAsString(), "MESSAGE", message(message));
            return null;
        });
        server.on("POST", "chats/messages", call -> {
            JsonObject me = call.me();
            JsonObject conversation = call.param("conversation") != null
                    ? conversation(me, call.param("conversation"))
                    : conversationWith(me.get("id").getAsLong(), server.find("users", call.longParam("participant")), true);
            if (conversation.has("participantIds")) {
                for (JsonElement participant : conversation.getAsJsonArray("participantIds")) {
                    if (server.table("blocks").has(participant.getAsLong() + ":" + me.get("id").getAsLong())) {
                        throw new GameServer.Reply(403, GameServer.error("403", "You are blocked by this player"));
                    }
                }
            }
            JsonObject message = message(post(me, conversation, call.param("text")));
            socket.send(conversation.get("channelName").getAsString(), "MESSAGE", message);
            return message;
        });
        server.on("GET", "chats", call -> {
            JsonObject me = call.me();
            if (call.param("participant") != null) {
                JsonObject conversation = conversationWith(me.get("id").getAsLong(),
                        server.find("users", call.longParam("participant")), false);
                if (conversation == null) {
                    throw new GameServer.Reply(404, GameServer.error("404", "no conversation yet"));
                }
                return conversation(conversation, me);
            }
            groupConversation("clanId", id(me.get("clan")));
            groupConversation("teamId", id(me.get("favouriteTeam")));
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement conversation : server.list("conversations")) {
                if (member(me, conversation.getAsJsonObject())) {
                    mine.add(conversation.getAsJsonObject());
                }
            }
            mine.sort(Comparator.comparing((JsonObject conversation) -> lastDate(conversation)).reversed());
            JsonArray page = new JsonArray();
            int skip = (call.intParam("page", 1) - 1) * PAGE_SIZE;
            for (int i = skip; i < mine.size() && page.size() < PAGE_SIZE; i++) {
                page.add(conversation(mine.get(i), me));
            }
            return page;
        });
        server.on("GET", "chats/{token}", call -> conversation(conversation(call.me(), call.param("token")), call.me()));
        server.on("DELETE", "chats/{token}", call -> {
            JsonObject conversation = conversation(call.me(), call.param("token"));
            if (!conversation.has("participantIds")) {
                throw new GameServer.Reply(403, GameServer.error("403", "group chats cannot be deleted"));
            }
            server.list("conversations").remove(conversation);
            return null;
        });
        server.on("GET", "users/blocking", call -> String.valueOf(server.table("blocks").has(block(call))));
        server.on("POST", "users/blocking", call -> {
            server.table("blocks").addProperty(block(call), true);
            return null;
        });
        server.on("DELETE", "users/blocking", call -> {
            server.table("blocks").remove(block(call));
            return null;
        });
    }

    private String block(GameServer.Call call) {
        return call.me().get("id").getAsLong() + ":" + server.find("users", call.longParam("user")).get("id").getAsLong();
    }

    /** A conversation the player takes part in, by token; 404 for others. */
    private JsonObject conversation(JsonObject me, String token) {
        for (JsonElement conversation : server.list("conversations")) {
            if (conversation.getAsJsonObject().get("token").getAsString().equals(token)
                    && member(me, conversation.getAsJsonObject())) {
                return conversation.getAsJsonObject();
            }
        }
        throw new GameServer.Reply(404, GameServer.error("404", "no such conversation"));
    }

    /** The two players' own conversation; made when asked to create it, else null. */
    private JsonObject conversationWith(long me, JsonObject other, boolean create) {
        long otherId = other.get("id").getAsLong();
        for (JsonElement element : server.list("conversations")) {
            JsonObject conversation = element.getAsJsonObject();
            if (conversation.has("participantIds") && conversation.get("participantIds").toString()
                    .matches("\\[(" + me + "," + otherId + "|" + otherId + "," + me + ")]")) {
                return conversation;
            }
        }
        if (!create) {
            return null;
        }
        JsonObject conversation = newConversation();
        JsonArray participants = new JsonArray();
        participants.add(me);
        participants.add(otherId);
        conversation.add("participantIds", participants);
        return conversation;
    }

    /** The clan's or team's conversation (made on first use), or null for no clan or team. */
    private JsonObject groupConversation(String key, long id) {
        if (id == -1) {
            return null;
        }
        for (JsonElement conversation : server.list("conversations")) {
            if (conversation.getAsJsonObject().has(key) && conversation.getAsJsonObject().get(key).getAsLong() == id) {
                return conversation.getAsJsonObject();
            }
        }
        JsonObject conversation = newConversation();
        conversation.addProperty(key, id);
        return conversation;
    }

    private JsonObject newConversation() {
        JsonObject conversation = new JsonObject();
        long id = server.nextId("conversations");
        conversation.addProperty("id", id);
        conversation.addProperty("token", UUID.randomUUID().toString());
        conversation.addProperty("channelName", "chat-" + id);
        server.list("conversations").add(conversation);
        return conversation;
    }

    private boolean member(JsonObject me, JsonObject conversation) {
        if (conversation.has("clanId")) {
            return conversation.get("clanId").getAsLong() == id(me.get("clan"));
        }
        if (conversation.has("teamId")) {
            return conversation.get("teamId").getAsLong() == id(me.get("favouriteTeam"));
        }
        return conversation.getAsJsonArray("participantIds").contains(me.get("id"));
    }

    /** The conversation as the app reads it: participants, clan or team, and the last message. */
    private JsonObject conversation(JsonObject stored, JsonObject me) {
        JsonObject conversation = new JsonObject();
        for (String key : new String[]{"id", "token", "channelName", "name"}) {
            if (stored.has(key)) {
                conversation.add(key, stored.get(key));
            }
        }
        JsonArray participants = new JsonArray();
        for (JsonElement element : server.list("users")) {
            JsonObject user = element.getAsJsonObject();
            if (stored.has("participantIds") ? stored.getAsJsonArray("participantIds").contains(user.get("id"))
                    : stored.has("clanId") && member(user, stored)) {
                participants.add(summary(user.get("id").getAsLong()));
            }
        }
        if (participants.size() > 0) {
            conversation.add("participants", participants);
        }
        if (stored.has("clanId")) {
            conversation.add("clan", me.get("clan"));
        }
        if (stored.has("teamId")) {
            conversation.add("team", me.get("favouriteTeam"));
        }
        List<JsonObject> messages = messages(stored.get("token").getAsString());
        if (!messages.isEmpty()) {
            conversation.add("lastMessage", message(messages.get(0)));
        }
        return conversation;
    }

    private String lastDate(JsonObject conversation) {
        List<JsonObject> messages = messages(conversation.get("token").getAsString());
        return messages.isEmpty() ? "" : messages.get(0).get("date").getAsString();
    }

    /** The conversation's stored messages, newest first. */
    private List<JsonObject> messages(String token) {
        List<JsonObject> messages = new ArrayList<>();
        for (JsonElement message : server.list("messages")) {
            if (message.getAsJsonObject().get("conversationToken").getAsString().equals(token)) {
                messages.add(message.getAsJsonObject());
            }
        }
        messages.sort(Comparator.comparing((JsonObject message) -> message.get("date").getAsString())
                .thenComparing(message -> message.get("id").getAsLong()).reversed());
        return messages;
    }

    private JsonObject post(JsonObject me, JsonObject conversation, String text) {
        JsonObject message = new JsonObject();
        message.addProperty("id", server.nextId("messages"));
        message.addProperty("conversationToken", conversation.get("token").getAsString());
        message.addProperty("channel", conversation.get("channelName").getAsString());
        message.add("authorId", me.get("id"));
        message.addProperty("text", text);
        message.addProperty("date", Instant.now().toString());
        server.list("messages").add(message);
        return message;
    }

    /** A stored message as the app reads it, with its author and target. */
    private JsonObject message(JsonObject stored) {
        JsonObject message = new JsonObject();
        message.addProperty("id", stored.get("id").getAsString());
        for (String key : new String[]{"conversationToken", "text", "date", "type"}) {
            if (stored.has(key)) {
                message.add(key, stored.get(key));
            }
        }
        message.add("author", summary(stored.get("authorId").getAsLong()));
        if (stored.has("targetId")) {
            message.add("target", summary(stored.get("targetId").getAsLong()));
        }
        return message;
    }

    private JsonObject summary(long userId) {
        JsonObject user = server.find("users", userId);
        JsonObject summary = new JsonObject();
        for (String key : new String[]{"id", "username", "avatarUrl", "favouriteTeam", "clan", "userTitle", "points"}) {
            if (user.has(key)) {
                summary.add(key, user.get(key));
            }
        }
        return summary;
    }

    private static long id(JsonElement object) {
        return object == null || !object.isJsonObject() ? -1 : object.getAsJsonObject().get("id").getAsLong();
    }
    //endregion

    //region Challenges
    private void registerChallenges() {
        server.on("GET", "challenges?as=challenger", call -> challenges(call.me(), "challengerId", false, 100));
        server.on("GET", "challenges?as=challengee", call -> challenges(call.me(), "challengeeId", false, 100));
        server.on("GET", "challenges/finished", call -> challenges(call.me(), null, true, call.intParam("count", PAGE_SIZE)));
        server.on("GET", "challenges/stake", call -> server.state.get("challengeStake").getAsString());
        server.on("GET", "challenges/suggestions", call -> {
            JsonObject me = call.me();
            JsonArray suggestions = new JsonArray();
            for (JsonElement element : server.list("users")) {
                JsonObject user = element.getAsJsonObject();
                if (suggestions.size() < call.intParam("count", PAGE_SIZE) && !user.equals(me)
                        && "FINISHED".equals(user.get("trainingState").getAsString()) && !playing(me, user)) {
                    suggestions.add(summary(user.get("id").getAsLong()));
                }
            }
            return suggestions;
        });
        server.on("GET", "challenges/{id}", call -> challenge(mine(call)));
        server.on("POST", "challenges", call -> {
            JsonObject me = call.me();
            JsonObject challengee = server.find("users", call.longParam("user"));
            int stake = server.state.get("challengeStake").getAsInt();
            if (me.get("challengesDailyCount").getAsInt() >= me.get("challengesDailyLimit").getAsInt()) {
                throw new GameServer.Reply(403, GameServer.error("403", "No challenges left today"));
            }
            if (me.get("tokens").getAsInt() < stake) {
                throw new GameServer.Reply(402, GameServer.error("402", "Not enough gold"));
            }
            if (challengee.equals(me) || playing(me, challengee)) {
                throw new GameServer.Reply(409, GameServer.error("409", "You already challenge this player"));
            }
            JsonObject challenge = new JsonObject();
            challenge.addProperty("id", server.nextId("challenges"));
            challenge.add("challengerId", me.get("id"));
            challenge.add("challengeeId", challengee.get("id"));
            challenge.addProperty("status", "CHALLENGER_TURN");
            challenge.addProperty("stake", stake);
            challenge.addProperty("attempts", 5);
            challenge.addProperty("date", Instant.now().toString());
            server.list("challenges").add(challenge);
            me.addProperty("challengesDailyCount", me.get("challengesDailyCount").getAsInt() + 1);
            return challenge(challenge);
        });
        // what the stand-in penalty game reports of a challenge game: the player's hits; the
        // challenger's game hands the turn on, the challengee's ends the challenge
        server.on("POST", "standin/games", call -> {
            if (!"challenge".equals(call.param("type")) || call.param("challenge_id") == null) {
                return null;
            }
            JsonObject me = call.me();
            JsonObject challenge = server.find("challenges", call.longParam("challenge_id"));
            String side = challenge.get("challengerId").equals(me.get("id")) ? "challenger"
                    : challenge.get("challengeeId").equals(me.get("id")) ? "challengee" : null;
            if (side == null || !(side.toUpperCase() + "_TURN").equals(challenge.get("status").getAsString())) {
                throw new GameServer.Reply(409, GameServer.error("409", "not the player's turn"));
            }
            int hits = call.intParam("hits", 0);
            challenge.addProperty(side + "Hits", hits);
            challenge.addProperty(side + "Misses", challenge.get("attempts").getAsInt() - hits);
            challenge.addProperty("status", "challenger".equals(side) ? "CHALLENGEE_TURN" : "FINISHED");
            int theirs = challenge.get("challengerHits").getAsInt();
            if ("challengee".equals(side) && hits != theirs) {
                GameServer.quest(server.find("users", challenge.get(hits > theirs ? "challengeeId" : "challengerId").getAsLong()),
                        "WIN_CHALLENGES", 1);
            }
            return null;
        });
        server.on("POST", "rewarded/video/challenge/attempt", call -> {
            if (call.headers.get("x-rw-verification") == null) {
                throw new GameServer.Reply(400, GameServer.error("400", "unverified video"));
            }
            JsonObject challenge = mine(call);
            challenge.addProperty("rewardedAttempts", challenge.has("rewardedAttempts") ? challenge.get("rewardedAttempts").getAsInt() + 1 : 1);
            return null;
        });
    }

    /** The challenge (path "id" or form "challengeId") if the player takes part in it; else 404. */
    private JsonObject mine(GameServer.Call call) {
        JsonObject me = call.me();
        JsonObject challenge = server.find("challenges", call.param("id") != null ? call.longParam("id") : call.longParam("challengeId"));
        if (!challenge.get("challengerId").equals(me.get("id")) && !challenge.get("challengeeId").equals(me.get("id"))) {
            throw new GameServer.Reply(404, GameServer.error("404", "no such challenge"));
        }
        return challenge;
    }

    /** The player's finished challenges (newest first), or unfinished ones where the player is on that side. */
    private JsonArray challenges(JsonObject me, String side, boolean finished, int count) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : server.list("challenges")) {
            JsonObject challenge = element.getAsJsonObject();
            boolean mine = side != null ? challenge.get(side).equals(me.get("id"))
                    : challenge.get("challengerId").equals(me.get("id")) || challenge.get("challengeeId").equals(me.get("id"));
            if (mine && finished == "FINISHED".equals(challenge.get("status").getAsString())) {
                found.add(challenge);
            }
        }
        found.sort(Comparator.comparing((JsonObject challenge) -> challenge.get("date").getAsString()).reversed());
        JsonArray challenges = new JsonArray();
        for (int i = 0; i < found.size() && i < count; i++) {
            challenges.add(challenge(found.get(i)));
        }
        return challenges;
    }

    private boolean playing(JsonObject me, JsonObject user) {
        for (JsonElement element : server.list("challenges")) {
            JsonObject challenge = element.getAsJsonObject();
            if (!"FINISHED".equals(challenge.get("status").getAsString())
                    && (challenge.get("challengerId").equals(me.get("id")) && challenge.get("challengeeId").equals(user.get("id"))
                    || challenge.get("challengerId").equals(user.get("id")) && challenge.get("challengeeId").equals(me.get("id")))) {
                return true;
            }
        }
        return false;
    }

    private JsonObject challenge(JsonObject stored) {
        JsonObject challenge = stored.deepCopy();
        challenge.add("challenger", summary(stored.get("challengerId").getAsLong()));
        challenge.add("challengee", summary(stored.get("challengeeId").getAsLong()));
        return challenge;
    }
    //endregion

    //region Stats
    private void registerStats() {
        server.on("GET", "seasons?page=1", call -> server.list("seasons"));
        server.on("GET", "stats/general", call -> {
            JsonObject me = call.me();
            JsonObject stats = new JsonObject();
            stats.add("topUsers", ranking(rows(call, "user", null), "mvp", 1, 3));
            stats.add("favouriteTeams", ranking(rows(call, "team", null), "users", 1, 3));
            stats.add("topTeams", ranking(rows(call, "team", null), "fields", 1, 3));
            stats.add("topClans", ranking(rows(call, "clan", null), "memberPoints", 1, 3));
            String league = league(call, me);
            if (league != null) {
                JsonObject leagueUsers = new JsonObject();
                leagueUsers.addProperty("leagueName", league);
                leagueUsers.add("topUsers", ranking(rows(call, "user", league), "mvp", 1, 3));
                stats.add("topLeagueUsers", leagueUsers);
                stats.add("topLeagueUsersAwards", awards("league", null));
            }
            stats.add("topUsersAwards", awards("users", null));
            stats.add("topClansAwards", awards("clans", null));
            return stats;
        });
        server.on("GET", "stats/top/teams", call -> ranking(rows(call, "team", null), call.param("by"), call.intParam("page", 1), PAGE_SIZE));
        server.on("GET", "stats/top/clans", call -> ranking(rows(call, "clan", null), call.param("by"), call.intParam("page", 1), PAGE_SIZE));
        server.on("GET", "stats/top/users/me/rank", call -> {
            JsonArray ranking = ranking(rows(call, "user", call.boolParam("league") ? league(call, call.me()) : null), call.param("by"), 1, Integer.MAX_VALUE);
            for (int i = 0; i < ranking.size(); i++) {
                if (ranking.get(i).getAsJsonObject().getAsJsonObject("user").get("id").equals(call.me().get("id"))) {
                    JsonObject rank = new JsonObject();
                    rank.addProperty("rank", String.valueOf(i + 1));
                    return rank;
                }
            }
            throw new GameServer.Reply(404, GameServer.error("404", "not ranked"));
        });
        server.on("GET", "stats/top/users", call -> ranking(rows(call, "user", call.boolParam("league") ? league(call, call.me()) : null),
                call.param("by"), call.boolParam("league") ? 1 : call.intParam("page", 1), PAGE_SIZE));
        server.on("GET", "awards/season/users", call -> awardsOr404("users", call.param("country")));
        server.on("GET", "awards/season/clans", call -> awardsOr404("clans", call.param("country")));
        server.on("GET", "geo", call -> {
            JsonObject results = new JsonObject();
            String query = call.param("query") == null ? "" : call.param("query").toLowerCase();
            for (JsonElement element : server.list("geoPlaces")) {
                JsonObject place = element.getAsJsonObject();
                if (place.get("name").getAsString().toLowerCase().contains(query)
                        && place.getAsJsonObject("country").get("id").getAsString().equals(call.param("country"))) {
                    if (!results.has(place.get("kind").getAsString())) {
                        results.add(place.get("kind").getAsString(), new JsonArray());
                    }
                    JsonObject item = place.deepCopy();
                    item.remove("kind");
                    results.getAsJsonArray(place.get("kind").getAsString()).add(item);
                }
            }
            return results;
        });
    }

    /**
     * The ranking rows of one kind the query asks for: the season asked (the active one when none
     * is), or all seasons summed for the hall of fame; one country, one place filter or one league.
     */
    private List<JsonObject> rows(GameServer.Call call, String kind, String league) {
        String season = call.param("season");
        if (season == null) {
            for (JsonElement element : server.list("seasons")) {
                if (element.getAsJsonObject().get("active").getAsBoolean()) {
                    season = element.getAsJsonObject().get("id").getAsString();
                }
            }
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : server.list("statRows")) {
            JsonObject row = element.getAsJsonObject();
            boolean places = true;
            for (String key : new String[]{"country", "state", "stateDistrict", "county", "city", "cityDistrict", "town", "suburb", "neighbourhood"}) {
                places &= call.param(key) == null || call.param(key).equals(row.has(key) ? row.get(key).getAsString() : null);
            }
            if (row.get("kind").getAsString().equals(kind) && places
                    && (call.boolParam("hallOfFame") || row.get("season").getAsString().equals(season))
                    && (league == null || league.equals(row.has("league") ? row.get("league").getAsString() : null))) {
                JsonObject same = null;
                for (JsonObject summed : rows) {
                    if (summed.get("ref").equals(row.get("ref"))) {
                        same = summed;
                    }
                }
                if (same == null) {
                    rows.add(row.deepCopy());
                } else {
                    for (Map.Entry<String, JsonElement> value : row.getAsJsonObject("values").entrySet()) {
                        same.getAsJsonObject("values").addProperty(value.getKey(),
                                same.getAsJsonObject("values").get(value.getKey()).getAsLong() + value.getValue().getAsLong());
                    }
                }
            }
        }
        return rows;
    }

    /** One page of the rows, highest value of "by" first, as stats items of their kind. */
    private JsonArray ranking(List<JsonObject> rows, String by, int page, int size) {
        rows.sort(Comparator.comparing((JsonObject row) -> row.getAsJsonObject("values").has(by)
                ? row.getAsJsonObject("values").get(by).getAsLong() : 0L).reversed());
        JsonArray ranking = new JsonArray();
        for (int i = (page - 1) * size; i >= 0 && i < rows.size() && ranking.size() < size; i++) {
            JsonObject row = rows.get(i);
            JsonObject item = new JsonObject();
            long ref = row.get("ref").getAsLong();
            String kind = row.get("kind").getAsString();
            item.add(kind, row.has(kind) ? row.get(kind) : kind.equals("user") ? summary(ref) : server.find("teams", ref));
            item.addProperty("count", row.getAsJsonObject("values").has(by) ? row.getAsJsonObject("values").get(by).getAsLong() : 0);
            ranking.add(item);
        }
        return ranking;
    }

    /** The player's league in the season asked, or null when the player plays in none. */
    private String league(GameServer.Call call, JsonObject me) {
        for (JsonObject row : rows(call, "user", null)) {
            if (row.get("ref").equals(me.get("id")) && row.has("league")) {
                return row.get("league").getAsString();
            }
        }
        return null;
    }

    private JsonArray awards(String kind, String country) {
        JsonArray awards = new JsonArray();
        for (JsonElement element : server.list("seasonAwards")) {
            JsonObject award = element.getAsJsonObject();
            if (award.get("kind").getAsString().equals(kind)
                    && String.valueOf(country).equals(award.has("country") ? award.get("country").getAsString() : "null")) {
                awards.add(award);
            }
        }
        return awards;
    }

    private JsonArray awardsOr404(String kind, String country) {
        JsonArray awards = awards(kind, country);
        if (awards.size() == 0) {
            throw new GameServer.Reply(404, GameServer.error("404", "no awards"));
        }
        return awards;
    }
    //endregion

    //region Purchases
    private void registerPurchases() {
        server.on("GET", "diamonds/plans", call -> server.list("diamondPlans"));
        server.on("GET", "diamonds/rates", call -> server.list("diamondRates"));
        server.on("POST", "diamonds/rates/{id}", call -> {
            JsonObject me = call.me();
            JsonObject rate = server.find("diamondRates", call.longParam("id"));
            int diamonds = rate.get("diamonds").getAsInt();
            if (me.get("diamonds").getAsInt() < diamonds) {
                throw new GameServer.Reply(402, GameServer.error("402", "Not enough diamonds"));
            }
            me.addProperty("diamonds", me.get("diamonds").getAsInt() - diamonds);
            me.addProperty("tokens", me.get("tokens").getAsInt() + rate.get("tokens").getAsInt());
            return null;
        });
    }
    //endregion

    /**
     * The chat's live socket: a small socket.io endpoint (Engine.IO 3 over a WebSocket, as the
     * app's socket.io client 1.0 speaks it) on its own loopback port. A client joins a room with
     * a "join" event ({"room": channel}); the server sends each new message of a conversation as
     * a "MESSAGE" event to the clients in the conversation's channel.
     */
    static final class ChatSocket {
        private final ServerSocket listener;
        private final Map<OutputStream, Set<String>> clients = new ConcurrentHashMap<>();

        ChatSocket() {
            try {
                listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            daemon(() -> {
                while (true) {
                    Socket client = listener.accept();
                    daemon(() -> serve(client));
                }
            });
        }

        String url() {
            return "http://127.0.0.1:" + listener.getLocalPort() + "/";
        }

        /** Sends an event to every client that joined the room. */
        void send(String room, String event, JsonElement data) {
            JsonArray packet = new JsonArray();
            packet.add(event);
            packet.add(data);
            for (Map.Entry<OutputStream, Set<String>> client : clients.entrySet()) {
                if (client.getValue().contains(room)) {
                    write(client.getKey(), "42" + packet);
                }
            }
        }

        private void serve(Socket client) throws IOException {
            try (Socket connection = client) {
                DataInputStream in = new DataInputStream(connection.getInputStream());
                OutputStream out = connection.getOutputStream();
                String key = null;
                for (String line = line(in); !line.isEmpty(); line = line(in)) {
                    if (line.toLowerCase().startsWith("sec-websocket-key:")) {
                        key = line.substring(18).trim();
                    }
                }
                // The upgrade is answered without checking the request line, path, query or
                // Sec-WebSocket-Version, and no HTTP long-polling is served. An Engine.IO server
                // opens sessions over polling unless the client asks for the WebSocket transport.
                out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: " + accept(key) + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                clients.put(out, ConcurrentHashMap.newKeySet());
                // The open packet announces pingTimeout, but this stub never enforces it. An
                // Engine.IO 3 server closes a session whose client stops pinging; here a client
                // stays registered until its socket ends.
                write(out, "0{\"sid\":\"" + UUID.randomUUID() + "\",\"upgrades\":[],\"pingInterval\":25000,\"pingTimeout\":60000}");
                write(out, "40");
                try {
                    for (String packet = read(in); packet != null; packet = read(in)) {
                        if (packet.equals("2")) {
                            write(out, "3");
                        } else if (packet.startsWith("42")) {
                            JsonArray event = new JsonParser().parse(packet.substring(2)).getAsJsonArray();
                            if (event.get(0).getAsString().equals("join")) {
                                clients.get(out).add(event.get(1).getAsJsonObject().get("room").getAsString());
                            }
                        }
                    }
                } finally {
                    clients.remove(out);
                }
            }
        }

        private static String line(DataInputStream in) throws IOException {
            StringBuilder line = new StringBuilder();
            for (int c = in.read(); c != '\n'; c = in.read()) {
                if (c < 0) {
                    throw new IOException("closed");
                }
                line.append((char) c);
            }
            return line.toString().trim();
        }

        /** The next text frame's payload, or null once the client closes. */
        private static String read(DataInputStream in) throws IOException {
            while (true) {
                int first = in.read();
                // A close frame just ends reading. RFC 6455 has the receiving side send a close
                // frame back before the connection closes.
                if (first < 0 || (first & 0x0f) == 8) {
                    return null;
                }
                int length = in.read() & 0x7f;
                if (length == 126) {
                    length = in.readUnsignedShort();
                } else if (length == 127) {
                    // A 64-bit length is cut down to an int. Frames longer than an int can hold,
                    // which RFC 6455 allows, are not read correctly.
                    length = (int) in.readLong();
                }
                byte[] mask = new byte[4];
                in.readFully(mask);
                byte[] payload = new byte[length];
                in.readFully(payload);
                for (int i = 0; i < length; i++) {
                    payload[i] ^= mask[i % 4];
                }
                // Frames other than text, including ping and continuation frames, are read and
                // dropped. RFC 6455 requires a pong for each ping and lets one message be split
                // over continuation frames; this stub answers no ping and loses the later parts of
                // a split message.
                if ((first & 0x0f) == 1) {
                    return new String(payload, StandardCharsets.UTF_8);
                }
            }
        }

        private static synchronized void write(OutputStream out, String text) {
            byte[] payload = text.getBytes(StandardCharsets.UTF_8);
            try {
                out.write(0x81);
                if (payload.length < 126) {
                    out.write(payload.length);
                } else {
                    out.write(126);
                    out.write(payload.length >> 8);
                    out.write(payload.length & 0xff);
                }
                out.write(payload);
                out.flush();
            } catch (IOException e) {
                // the client is gone; its reader thread ends
            }
        }

        private static String accept(String key) {
            try {
                return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                        .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }

        private interface Task {
            void run() throws IOException;
        }

        private static void daemon(Task task) {
            Thread thread = new Thread(() -> {
                try {
                    task.run();
                } catch (IOException e) {
                    // the connection ended
                }
            });
            thread.setDaemon(true);
            thread.start();
        }
    }
}
