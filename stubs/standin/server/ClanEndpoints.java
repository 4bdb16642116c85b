package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * The stand-in server's endpoints for clans, clan challenges, search, quests and the activity
 * feed. A player's clan is the "clan" object on the player (as the app reads it), refreshed from
 * the "clans" list whenever a clan or its members change.
 */
final class ClanEndpoints {

    private static final int PAGE_SIZE = 10;

    private final GameServer server;

    ClanEndpoints(GameServer server) {
        this.server = server;
    }

    void register() {
        server.bootstrap.add((call, bootstrap) -> {
            JsonObject me = call.me();
            bootstrap.addProperty("clanInvitationsCount", invitations("inviteeId", me).size());
            boolean admin = "OWNER".equals(role(me)) || "ADMIN".equals(role(me));
            bootstrap.addProperty("clanRequestsCount", admin ? requests("clanId", kept(clanOf(me))).size() : 0);
            JsonObject running = started(clanOf(me));
            if (running != null) {
                bootstrap.add("activeClanChallenge", challenge(running));
            }
            bootstrap.addProperty("archiveFeedItemCount", newEntries(me, call.param("archiveFeedOffsetDate")));
        });
        // before clans/{id}/..., which would take "challenges" for a clan id
        registerChallenges();
        registerMembership();
        registerClans();
        registerSearch();
        registerQuests();
        registerArchive();
    }

    //region Clans
    private void registerMembership() {
        server.on("GET", "clans/invitations", call -> page(invitations("inviteeId", call.me()), call));
        server.on("GET", "clans/requests", call -> page(requests("requesterId", call.me()), call));
        server.on("POST", "clans/leave", call -> {
            JsonObject me = call.me();
            if ("OWNER".equals(role(me)) && members(clanOf(me)).size() > 1) {
                throw reply(409, "the owner hands the clan over or disbands it");
            }
            leave(me);
            return null;
        });
        server.on("GET", "clans/notifications", call -> String.valueOf(!call.me().has("clanNotificationsOff")));
        server.on("POST", "clans/notifications", call -> {
            call.me().remove("clanNotificationsOff");
            return null;
        });
        server.on("DELETE", "clans/notifications", call -> {
            call.me().addProperty("clanNotificationsOff", true);
            return null;
        });
        server.on("GET", "clans/{id}/invitations", call -> {
            admin(call.me(), call.longParam("id"));
            return page(invitations("clanId", kept(call.longParam("id"))), call);
        });
        server.on("POST", "clans/{id}/invitations/send", call -> {
            long clanId = call.longParam("id");
            admin(call.me(), clanId);
            JsonObject invitee = server.find("users", call.longParam("invitee"));
            if (clanOf(invitee) != -1 || find("clanInvitations", clanId, "inviteeId", invitee) != null) {
                throw reply(409, "already invited or in a clan");
            }
            server.list("clanInvitations").add(entry("clanInvitations", clanId, "inviteeId", invitee, "SENT"));
            return null;
        });
        server.on("POST", "clans/{clanId}/invitations/{id}/accept", call -> {
            JsonObject me = call.me();
            JsonObject invitation = mine("clanInvitations", call, "inviteeId", me);
            if (clanOf(me) != -1) {
                throw reply(409, "already in a clan");
            }
            server.list("clanInvitations").remove(invitation);
            join(me, call.longParam("clanId"), "USER");
            return null;
        });
        server.on("POST", "clans/{clanId}/invitations/{id}/deny", call -> {
            server.list("clanInvitations").remove(mine("clanInvitations", call, "inviteeId", call.me()));
            return null;
        });
        server.on("DELETE", "clans/{clanId}/invitations/{id}", call -> {
            admin(call.me(), call.longParam("clanId"));
            server.list("clanInvitations").remove(server.find("clanInvitations", call.longParam("id")));
            return null;
        });
        server.on("GET", "clans/{id}/requests/status", call -> {
            JsonObject request = find("clanRequests", call.longParam("id"), "requesterId", call.me());
            return request == null ? null : request(request);
        });
        server.on("GET", "clans/{id}/requests", call -> {
            admin(call.me(), call.longParam("id"));
            return page(requests("clanId", kept(call.longParam("id"))), call);
        });
        server.on("POST", "clans/{id}/requests", call -> {
            JsonObject me = call.me();
            long clanId = call.longParam("id");
            if (clanOf(me) != -1 || find("clanRequests", clanId, "requesterId", me) != null) {
                throw reply(409, "already requested or in a clan");
            }
            sameTeam(me, kept(clanId));
            server.list("clanRequests").add(entry("clanRequests", clanId, "requesterId", me, "WAITING_FOR_APPROVAL"));
            return null;
        });
        server.on("DELETE", "clans/{clanId}/requests/{id}", call -> {
            server.list("clanRequests").remove(mine("clanRequests", call, "requesterId", call.me()));
            return null;
        });
        server.on("POST", "clans/{clanId}/requests/{id}/approve", call -> {
            admin(call.me(), call.longParam("clanId"));
            JsonObject request = server.find("clanRequests", call.longParam("id"));
            JsonObject requester = server.find("users", request.get("requesterId").getAsLong());
            if (clanOf(requester) != -1) {
                throw reply(409, "already in a clan");
            }
            server.list("clanRequests").remove(request);
            join(requester, call.longParam("clanId"), "USER");
            return null;
        });
        server.on("POST", "clans/{clanId}/requests/{id}/deny", call -> {
            admin(call.me(), call.longParam("clanId"));
            server.list("clanRequests").remove(server.find("clanRequests", call.longParam("id")));
            return null;
        });
        server.on("POST", "clans/{id}/join", call -> {
            JsonObject me = call.me();
            JsonObject clan = kept(call.longParam("id"));
            if (clanOf(me) != -1) {
                throw reply(409, "already in a clan");
            }
            if (clan.get("invitationOnly").getAsBoolean()) {
                throw reply(403, "invitation only");
            }
            sameTeam(me, clan);
            join(me, clan.get("id").getAsLong(), "USER");
            return null;
        });
    }

    private void registerClans() {
        server.on("GET", "clans", call -> {
            String name = lower(call.param("name"));
            JsonArray found = new JsonArray();
            for (JsonElement element : server.list("clans")) {
                JsonObject clan = clan(element.getAsJsonObject().get("id").getAsLong());
                long count = clan.get("membersCount").getAsLong();
                if ((name == null || lower(clan.get("name").getAsString()).contains(name))
                        && (call.param("country") == null || call.param("country").equals(id(clan.get("country"))))
                        && count >= call.intParam("minMembers", 0) && count <= call.intParam("maxMembers", Integer.MAX_VALUE)) {
                    found.add(clan);
                }
            }
            return page(found, call);
        });
        server.on("POST", "clans", call -> {
            JsonObject me = call.me();
            if (clanOf(me) != -1) {
                throw reply(409, "already in a clan");
            }
            JsonObject clan = new JsonObject();
            clan.addProperty("id", server.nextId("clans"));
            clan.addProperty("fieldsCount", 0);
            clan.add("team", me.get("favouriteTeam"));
            edit(clan, call);
            server.list("clans").add(clan);
            join(me, clan.get("id").getAsLong(), "OWNER");
            return clan(clan.get("id").getAsLong());
        });
        server.on("GET", "clans/{id}", call -> clan(call.longParam("id")));
        server.on("POST", "clans/{id}", call -> {
            owner(call.me(), call.longParam("id"));
            edit(kept(call.longParam("id")), call);
            refresh();
            return clan(call.longParam("id"));
        });
        server.on("DELETE", "clans/{id}", call -> {
            long clanId = call.longParam("id");
            owner(call.me(), clanId);
            removeWhere("clanInvitations", "clanId", clanId);
            removeWhere("clanRequests", "clanId", clanId);
            for (JsonObject member : members(clanId)) {
                leave(member);
            }
            // only now: a member's refresh would take the clan back from the copy the member holds
            server.list("clans").remove(kept(clanId));
            return null;
        });
        server.on("PUT", "clans/{id}/admin", call -> role(call, "ADMIN"));
        server.on("DELETE", "clans/{id}/admin", call -> role(call, "USER"));
        server.on("DELETE", "clans/{id}/members", call -> {
            JsonObject me = call.me();
            JsonObject member = member(call);
            admin(me, call.longParam("id"));
            if ("OWNER".equals(role(member)) || ("ADMIN".equals(role(member)) && !"OWNER".equals(role(me)))) {
                throw reply(403, "not allowed to remove this member");
            }
            leave(member);
            return null;
        });
        server.on("PUT", "clans/{id}/ownership", call -> {
            JsonObject me = call.me();
            owner(me, call.longParam("id"));
            JsonObject member = server.find("users", call.longParam("newOwner"));
            if (clanOf(member) != call.longParam("id")) {
                throw reply(409, "not a member");
            }
            member.addProperty("clanRole", "OWNER");
            me.addProperty("clanRole", "ADMIN");
            return null;
        });
        server.on("GET", "clans/{id}/members?includePoints", call -> {
            JsonArray awards = new JsonArray();
            for (JsonElement user : page(members(call), call)) {
                JsonObject award = new JsonObject();
                award.add("user", user);
                award.addProperty("points", user.getAsJsonObject().has("points") ? user.getAsJsonObject().get("points").getAsInt() : 0);
                award.addProperty("award", user.getAsJsonObject().has("award") ? user.getAsJsonObject().get("award").getAsInt() : 0);
                awards.add(award);
            }
            return awards;
        });
        server.on("GET", "clans/{id}/members", call -> page(members(call), call));
    }

    /** The clan's members whose name holds the "username" query, the owner and admins first. */
    private JsonArray members(GameServer.Call call) {
        kept(call.longParam("id"));
        String name = lower(call.param("username"));
        JsonArray found = new JsonArray();
        for (String role : new String[]{"OWNER", "ADMIN", "USER"}) {
            for (JsonObject member : members(call.longParam("id"))) {
                if (role.equals(role(member)) && (name == null || lower(member.get("username").getAsString()).contains(name))) {
                    found.add(member);
                }
            }
        }
        return found;
    }

    private JsonObject role(GameServer.Call call, String role) {
        owner(call.me(), call.longParam("id"));
        JsonObject member = member(call);
        if ("OWNER".equals(role(member))) {
            throw reply(403, "the owner keeps the role");
        }
        member.addProperty("clanRole", role);
        return member;
    }

    /** The member named by the "user" parameter of the clan in the path. */
    private JsonObject member(GameServer.Call call) {
        JsonObject member = server.find("users", call.longParam("user"));
        if (clanOf(member) != call.longParam("id")) {
            throw reply(404, "not a member");
        }
        return member;
    }

    /** Name, country and type from a create or update form; 400 when another clan has the name. */
    private void edit(JsonObject clan, GameServer.Call call) {
        String name = call.param("name");
        for (JsonElement other : server.list("clans")) {
            if (other != clan && other.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(name)) {
                throw reply(400, "name exists");
            }
        }
        clan.addProperty("name", name);
        clan.add("country", call.param("country") == null ? JsonNull.INSTANCE : server.find("countries", call.longParam("country")));
        clan.addProperty("invitationOnly", call.boolParam("invitationOnly"));
        if (call.parts.containsKey("file")) {
            clan.addProperty("iconUrl", server.url() + "clans/icon-" + clan.get("id").getAsLong());
        }
    }

    /**
     * The kept clan; a clan another area's seed gives only as its players' "clan" is taken into
     * the list as they show it.
     */
    private JsonObject kept(long id) {
        for (JsonElement clan : server.list("clans")) {
            if (clan.getAsJsonObject().get("id").getAsLong() == id) {
                return clan.getAsJsonObject();
            }
        }
        for (JsonElement user : server.list("users")) {
            if (clanOf(user.getAsJsonObject()) == id) {
                JsonObject clan = user.getAsJsonObject().getAsJsonObject("clan").deepCopy();
                server.list("clans").add(clan);
                return clan;
            }
        }
        throw reply(404, "clans " + id + " not found");
    }

    /** The clan with its member count. */
    private JsonObject clan(long id) {
        JsonObject clan = kept(id).deepCopy();
        clan.addProperty("membersCount", members(id).size());
        return clan;
    }

    private List<JsonObject> members(long clanId) {
        List<JsonObject> members = new ArrayList<>();
        for (JsonElement user : server.list("users")) {
            if (clanOf(user.getAsJsonObject()) == clanId) {
                members.add(user.getAsJsonObject());
            }
        }
        return members;
    }

    private static long clanOf(JsonObject user) {
        JsonElement clan = user.get("clan");
        return clan == null || clan.isJsonNull() ? -1 : clan.getAsJsonObject().get("id").getAsLong();
    }

    private static String role(JsonObject user) {
        JsonElement role = user.get("clanRole");
        return role == null || role.isJsonNull() ? null : role.getAsString();
    }

    private void join(JsonObject user, long clanId, String role) {
        user.add("clan", kept(clanId));
        user.addProperty("clanRole", role);
        // a player in a clan has no more open requests
        removeWhere("clanRequests", "requesterId", user.get("id").getAsLong());
        refresh();
    }

    private void leave(JsonObject user) {
        user.add("clan", JsonNull.INSTANCE);
        user.add("clanRole", JsonNull.INSTANCE);
        refresh();
    }

    /** Every member's "clan" becomes the clan as it is now. */
    private void refresh() {
        for (JsonElement user : server.list("users")) {
            long clanId = clanOf(user.getAsJsonObject());
            if (clanId != -1) {
                user.getAsJsonObject().add("clan", clan(clanId));
            }
        }
    }

    private void admin(JsonObject me, long clanId) {
        if (clanOf(me) != clanId || !("OWNER".equals(role(me)) || "ADMIN".equals(role(me)))) {
            throw reply(403, "not an admin of this clan");
        }
    }

    private void owner(JsonObject me, long clanId) {
        if (clanOf(me) != clanId || !"OWNER".equals(role(me))) {
            throw reply(403, "not the owner of this clan");
        }
    }

    private static void sameTeam(JsonObject user, JsonObject clan) {
        if (!id(user.get("favouriteTeam")).equals(id(clan.get("team")))) {
            throw reply(403, "the clan plays for another team");
        }
    }

    //region Invitations and requests: {id, clanId, <user>Id, status} kept, answered with clan and user
    private JsonObject entry(String list, long clanId, String userKey, JsonObject user, String status) {
        JsonObject entry = new JsonObject();
        entry.addProperty("id", server.nextId(list));
        entry.addProperty("clanId", clanId);
        entry.addProperty(userKey, user.get("id").getAsLong());
        entry.addProperty("status", status);
        return entry;
    }

    private JsonObject find(String list, long clanId, String userKey, JsonObject user) {
        for (JsonElement entry : server.list(list)) {
            if (entry.getAsJsonObject().get("clanId").getAsLong() == clanId
                    && entry.getAsJsonObject().get(userKey).getAsLong() == user.get("id").getAsLong()) {
                return entry.getAsJsonObject();
            }
        }
        return null;
    }

    /** The entry with the path's clan and id, which must be the player's own. */
    private JsonObject mine(String list, GameServer.Call call, String userKey, JsonObject me) {
        JsonObject entry = server.find(list, call.longParam("id"));
        if (entry.get("clanId").getAsLong() != call.longParam("clanId") || entry.get(userKey).getAsLong() != me.get("id").getAsLong()) {
            throw reply(403, "not yours");
        }
        return entry;
    }

    private JsonArray invitations(String key, JsonObject owner) {
        JsonArray invitations = new JsonArray();
        for (JsonElement entry : server.list("clanInvitations")) {
            if (entry.getAsJsonObject().get(key).getAsLong() == owner.get("id").getAsLong()) {
                JsonObject invitation = entry.getAsJsonObject().deepCopy();
                invitation.add("clan", clan(invitation.get("clanId").getAsLong()));
                invitation.add("invitee", server.find("users", invitation.get("inviteeId").getAsLong()));
                invitations.add(invitation);
            }
        }
        return invitations;
    }

    private JsonArray requests(String key, JsonObject owner) {
        JsonArray requests = new JsonArray();
        for (JsonElement entry : server.list("clanRequests")) {
            if (entry.getAsJsonObject().get(key).getAsLong() == owner.get("id").getAsLong()) {
                requests.add(request(entry.getAsJsonObject()));
            }
        }
        return requests;
    }

    private JsonObject request(JsonObject entry) {
        JsonObject request = entry.deepCopy();
        request.add("clan", clan(request.get("clanId").getAsLong()));
        request.add("requester", server.find("users", request.get("requesterId").getAsLong()));
        return request;
    }

    private void removeWhere(String list, String key, long value) {
        for (Iterator<JsonElement> it = server.list(list).iterator(); it.hasNext(); ) {
            if (it.next().getAsJsonObject().get(key).getAsLong() == value) {
                it.remove();
            }
        }
    }
    //endregion
    //endregion

    //region Clan challenges: {leftClanId, rightClanId, pairs [{leftUserId, rightUserId}]} kept
    private void registerChallenges() {
        server.on("GET", "clans/challenges/finished", call -> {
            JsonArray finished = new JsonArray();
            for (JsonObject challenge : challenges(clanOf(call.me()))) {
                if ("FINISHED".equals(challenge.get("status").getAsString())) {
                    finished.add(challenge(challenge));
                }
            }
            return finished;
        });
        server.on("GET", "clans/challenges/pairs/{id}/finished?count=5", call -> {
            long userId = call.longParam("id");
            JsonArray pairs = new JsonArray();
            for (JsonObject challenge : challenges(clanOf(server.find("users", userId)))) {
                for (JsonElement pair : challenge(challenge).getAsJsonArray("pairs")) {
                    JsonObject value = pair.getAsJsonObject();
                    if ("FINISHED".equals(value.get("status").getAsString()) && pairs.size() < 5
                            && (value.getAsJsonObject("leftUser").get("id").getAsLong() == userId
                            || value.getAsJsonObject("rightUser").get("id").getAsLong() == userId)) {
                        pairs.add(value);
                    }
                }
            }
            return pairs;
        });
        server.on("GET", "clans/challenges/count/options", call -> server.state.get("clanChallengeCounts"));
        server.on("GET", "clans/challenges/reward", call -> server.state.get("clanChallengeReward").getAsString());
        server.on("GET", "clans/challenges/active/check", call -> {
            if (started(clanOf(call.me())) == null) {
                throw reply(404, "no clan challenge running");
            }
            return null;
        });
        server.on("GET", "clans/challenges/info", call -> {
            long clanId = clanOf(call.me());
            JsonObject info = new JsonObject();
            info.addProperty("requestActive", server.table("clanChallengeRequests").has(String.valueOf(clanId)));
            List<JsonObject> challenges = challenges(clanId);
            if (!challenges.isEmpty()) {
                info.add("latestChallenge", challenge(challenges.get(challenges.size() - 1)));
            }
            return info;
        });
        server.on("POST", "clans/challenges/requests", call -> {
            JsonObject me = call.me();
            long clanId = clanOf(me);
            admin(me, clanId);
            if (started(clanId) != null || server.table("clanChallengeRequests").has(String.valueOf(clanId))) {
                throw reply(409, "a clan challenge is running or requested");
            }
            JsonArray participants = new JsonArray();
            for (String id : call.param("participants").split(",")) {
                if (clanOf(server.find("users", Long.parseLong(id))) != clanId) {
                    throw reply(400, "not a member: " + id);
                }
                participants.add(Long.parseLong(id));
            }
            if (!server.state.getAsJsonArray("clanChallengeCounts").contains(new com.google.gson.JsonPrimitive(participants.size()))) {
                throw reply(400, "no such team size");
            }
            server.table("clanChallengeRequests").add(String.valueOf(clanId), participants);
            return null;
        });
    }

    private List<JsonObject> challenges(long clanId) {
        List<JsonObject> challenges = new ArrayList<>();
        for (JsonElement challenge : server.list("clanChallenges")) {
            JsonObject value = challenge.getAsJsonObject();
            if (value.get("leftClanId").getAsLong() == clanId || value.get("rightClanId").getAsLong() == clanId) {
                challenges.add(value);
            }
        }
        return challenges;
    }

    private JsonObject started(long clanId) {
        for (JsonObject challenge : challenges(clanId)) {
            if ("STARTED".equals(challenge.get("status").getAsString())) {
                return challenge;
            }
        }
        return null;
    }

    private JsonObject challenge(JsonObject kept) {
        JsonObject challenge = kept.deepCopy();
        challenge.add("leftClan", clan(kept.get("leftClanId").getAsLong()));
        challenge.add("rightClan", clan(kept.get("rightClanId").getAsLong()));
        for (JsonElement pair : challenge.getAsJsonArray("pairs")) {
            JsonObject value = pair.getAsJsonObject();
            value.add("leftUser", server.find("users", value.get("leftUserId").getAsLong()));
            value.add("rightUser", server.find("users", value.get("rightUserId").getAsLong()));
        }
        return challenge;
    }
    //endregion

    //region Search
    private void registerSearch() {
        server.on("GET", "users/search", call -> {
            String name = lower(call.param("username"));
            JsonArray found = new JsonArray();
            for (JsonElement element : server.list("users")) {
                JsonObject user = element.getAsJsonObject();
                if ((name == null || lower(user.get("username").getAsString()).contains(name))
                        && (call.param("team") == null || call.param("team").equals(id(user.get("favouriteTeam"))))
                        && (call.param("country") == null || call.param("country").equals(id(user.get("country"))))
                        && !(call.boolParam("excludeClanMembers") && clanOf(user) != -1)) {
                    found.add(user);
                }
            }
            return page(found, call);
        });
        server.on("GET", "search", call -> search(call.param("q"), "LOCATION", "FIELD", "USER"));
        server.on("GET", "search/users", call -> search(call.param("q"), "USER"));
        server.on("GET", "search/fields", call -> search(call.param("q"), "FIELD"));
        server.on("GET", "search/locations", call -> search(call.param("q"), "LOCATION"));
    }

    /** Places by address, fields by name and players by name that hold the query. */
    private JsonArray search(String query, String... types) {
        String text = lower(query);
        JsonArray found = new JsonArray();
        for (String type : text == null ? new String[0] : types) {
            String list = "LOCATION".equals(type) ? "places" : "FIELD".equals(type) ? "fields" : "users";
            String key = "LOCATION".equals(type) ? "address" : "FIELD".equals(type) ? "name" : "username";
            for (JsonElement element : server.list(list)) {
                JsonElement value = element.getAsJsonObject().get(key);
                if (value != null && !value.isJsonNull() && lower(value.getAsString()).contains(text)) {
                    JsonObject result = "LOCATION".equals(type) ? element.getAsJsonObject().deepCopy() : new JsonObject();
                    result.addProperty("type", type);
                    if (!"LOCATION".equals(type)) {
                        result.add(type.toLowerCase(Locale.ROOT), element);
                    }
                    found.add(result);
                }
            }
        }
        return found;
    }
    //endregion

    //region Quests
    private void registerQuests() {
        server.on("GET", "users/quests", call -> {
            JsonObject me = call.me();
            JsonObject info = new JsonObject();
            info.add("diamonds", me.get("diamonds"));
            info.add("tokens", me.get("tokens"));
            info.addProperty("nextQuestDate", Instant.now().plus(3, ChronoUnit.HOURS).toString());
            JsonArray quests = new JsonArray();
            for (JsonElement quest : me.getAsJsonArray("quests")) {
                if (!"CLAIMED".equals(quest.getAsJsonObject().get("status").getAsString())) {
                    quests.add(quest);
                }
            }
            info.add("userQuests", quests);
            return info;
        });
        server.on("POST", "users/quests/{id}/claim", call -> {
            JsonObject me = call.me();
            for (JsonElement element : me.getAsJsonArray("quests")) {
                JsonObject quest = element.getAsJsonObject();
                if (quest.get("id").getAsLong() == call.longParam("id")) {
                    if (!"DONE".equals(quest.get("status").getAsString())) {
                        throw reply(409, "quest not done");
                    }
                    quest.addProperty("status", "CLAIMED");
                    me.addProperty("diamonds", me.get("diamonds").getAsInt() + quest.get("diamondsReward").getAsInt());
                    me.addProperty("experiencePoints", me.get("experiencePoints").getAsInt() + quest.get("xpReward").getAsInt());
                    // the last training quest claimed ends the training: the player's map is made ready
                    boolean left = false;
                    for (JsonElement other : me.getAsJsonArray("quests")) {
                        left |= !"CLAIMED".equals(other.getAsJsonObject().get("status").getAsString());
                    }
                    if (!left && "IN_PROGRESS".equals(me.get("trainingState").getAsString())) {
                        me.addProperty("trainingState", "TRANSITION");
                    }
                    return null;
                }
            }
            throw reply(404, "no such quest");
        });
    }
    //endregion

    //region Activity feed: entries {ownerId, <kind>: {...}}
    private void registerArchive() {
        server.on("GET", "archive/feed/count", call -> String.valueOf(newEntries(call.me(), call.param("startDate"))));
        server.on("GET", "archive/feed", call -> {
            JsonArray feed = new JsonArray();
            for (JsonObject entry : archive(call.me(), null)) {
                JsonObject item = entry.deepCopy();
                item.remove("ownerId");
                feed.add(item);
            }
            return feed;
        });
        String[][] kinds = {{"archive/users/earnings", "userEarnings"}, {"archive/fields/boosts", "fieldBoost"},
                {"archive/users/timeouts", "userTimeout"}, {"archive/fields/improvements", "fieldImprovement"},
                {"archive/users/improvements", "userImprovement"}, {"archive/fields/timeouts", "fieldTimeout"},
                {"archive/fields/attacks?as=assaulted", "fieldAttack"}, {"archive/fields/attacks?as=attacker", "fieldAttack"}};
        for (String[] kind : kinds) {
            server.on("GET", kind[0], call -> {
                JsonObject me = call.me();
                String side = call.param("as");
                JsonArray entries = new JsonArray();
                for (JsonObject entry : archive(me, kind[1])) {
                    JsonObject value = entry.getAsJsonObject(kind[1]);
                    if (side == null || value.getAsJsonObject(side).get("id").equals(me.get("id"))) {
                        entries.add(value);
                    }
                }
                return page(entries, call);
            });
        }
    }

    /** How many of the player's entries are dated after the date (all of them without one). */
    private int newEntries(JsonObject me, String since) {
        int count = 0;
        for (JsonObject entry : archive(me, null)) {
            count += since == null || date(entry).isAfter(Instant.parse(since)) ? 1 : 0;
        }
        return count;
    }

    /** The player's entries (of one kind, or all), newest first. */
    private List<JsonObject> archive(JsonObject me, String kind) {
        List<JsonObject> entries = new ArrayList<>();
        for (JsonElement element : server.list("archive")) {
            JsonObject entry = element.getAsJsonObject();
            if (entry.get("ownerId").equals(me.get("id")) && (kind == null || entry.has(kind))) {
                entries.add(entry);
            }
        }
        entries.sort((a, b) -> date(b).compareTo(date(a)));
        return entries;
    }

    private static Instant date(JsonObject entry) {
        for (java.util.Map.Entry<String, JsonElement> kind : entry.entrySet()) {
            if (kind.getValue().isJsonObject()) {
                return Instant.parse(kind.getValue().getAsJsonObject().get("date").getAsString());
            }
        }
        return Instant.EPOCH;
    }
    //endregion

    /** The "page" (1 up) of ten. */
    private static JsonArray page(JsonArray all, GameServer.Call call) {
        JsonArray page = new JsonArray();
        int first = (call.intParam("page", 1) - 1) * PAGE_SIZE;
        for (int i = first; i < all.size() && i < first + PAGE_SIZE; i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private static String id(JsonElement entity) {
        return entity == null || entity.isJsonNull() ? "" : entity.getAsJsonObject().get("id").getAsString();
    }

    private static String lower(String text) {
        return text == null || text.isEmpty() ? null : text.toLowerCase(Locale.ROOT);
    }

    private static GameServer.Reply reply(int status, String message) {
        return new GameServer.Reply(status, GameServer.error(String.valueOf(status), message));
    }
}
