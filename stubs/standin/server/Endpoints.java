/*
 * Answers game API calls by registering handlers on a GameServer and reading and changing the JSON
 * tables and lists it holds (registrations, logins, tokens, confirmations, recoveries, mails,
 * users). Signing up takes three calls in order: one opens a registration token, the next stores
 * its credentials, and a details call with a username creates the player and its login key.
 * oauth/token later turns that login key into a bearer token for the user id. Timed skill and
 * stadium upgrades and timeouts finish lazily, when settled reads the player. Refusals are thrown
 * as GameServer.Reply with an HTTP status.
 */
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

/**
 * The stand-in server's endpoints for signing up and in, the player and the start screens (paths
 * as the app's ApiService declares them), answering from and into the server's in-memory state.
 */
final class Endpoints {

    private static final int TEAM_PAGE_SIZE = 5;
    /** The game's site, which the links in its mails open (the app's deep links). */
    private static final String SITE = "https://www.game-site.example/";

    private final GameServer server;

    Endpoints(GameServer server) {
        this.server = server;
    }

    void register() {
        registerAccounts();
        registerStart();
        registerProfile();
    }

    //region Registration, sign-in and the player
    private void registerAccounts() {
        server.on("POST", "registrations?trainingFlow=true", call -> {
            JsonObject registration = new JsonObject();
            registration.addProperty("token", UUID.randomUUID().toString());
            registration.addProperty("giftDiamondsForInvitee", server.state.get("invitationGiftDiamonds").getAsInt());
            registration.addProperty("team", call.longParam("team"));
            registration.addProperty("userLocation", call.param("userLocation"));
            server.table("registrations").add(registration.get("token").getAsString(), registration);
            return registration;
        });
        server.on("POST", "registrations/{token}/credentials", call -> {
            JsonObject registration = registration(call);
            for (String key : new String[]{"email", "password", "facebookId", "accessToken", "googleIdToken"}) {
                if (call.param(key) != null) {
                    registration.addProperty(key, call.param(key));
                }
            }
            String login = login(registration);
            if (login == null || server.table("logins").has(login)) {
                throw new GameServer.Reply(409, GameServer.error("409", "ALREADY_REGISTERED"));
            }
            if (registration.has("email")) {
                sendConfirmation(registration.get("email").getAsString());
            }
            return null;
        });
        server.on("POST", "registrations/{token}/details", call -> {
            JsonObject registration = registration(call);
            if (call.parts.containsKey("avatar")) {
                registration.addProperty("avatar", server.url() + "avatars/upload-" + registration.get("token").getAsString());
            } else if (call.param("avatar") != null) {
                registration.addProperty("avatar", avatarUrl(call.param("avatar")));
            }
            if (call.param("username") != null) {
                for (JsonElement user : server.list("users")) {
                    if (call.param("username").equalsIgnoreCase(user.getAsJsonObject().get("username").getAsString())) {
                        throw new GameServer.Reply(409, GameServer.error("409", "This user name is taken."));
                    }
                }
                JsonObject inviter = inviter(call.param("invitationCode"));
                createUser(registration, call);
                if (inviter != null) {
                    JsonObject invitee = server.list("users").get(server.list("users").size() - 1).getAsJsonObject();
                    invitee.addProperty("diamonds", invitee.get("diamonds").getAsInt() + registration.get("giftDiamondsForInvitee").getAsInt());
                    inviter.addProperty("tokens", inviter.get("tokens").getAsInt() + inviter.get("invitationAward").getAsInt());
                }
            }
            return null;
        });
        server.on("POST", "registrations/{token}/confirmation", call -> {
            JsonElement email = server.table("confirmations").get(call.param("token"));
            if (email == null) {
                throw new GameServer.Reply(400, GameServer.error("400", "This link is no longer valid."));
            }
            server.table("confirmations").entrySet().removeIf(pending -> pending.getValue().equals(email));
            for (JsonElement user : server.list("users")) {
                if (email.equals(user.getAsJsonObject().get("email"))) {
                    user.getAsJsonObject().addProperty("emailVerified", true);
                }
            }
            return null;
        });
        server.on("POST", "users/me/confirmation", call -> {
            sendConfirmation(call.me().get("email").getAsString());
            return null;
        });
        server.on("POST", "account/recovery", call -> {
            if (!server.table("logins").has("email:" + call.param("email"))) {
                throw new GameServer.Reply(400, GameServer.error("400", "No account uses this e-mail."));
            }
            String token = UUID.randomUUID().toString();
            server.table("recoveries").addProperty(token, call.param("email"));
            mail(call.param("email"), "account/recovery?token=" + token);
            return null;
        });
        server.on("POST", "account/recovery/confirmation", call -> {
            JsonElement email = server.table("recoveries").remove(call.param("token"));
            if (email == null) {
                throw new GameServer.Reply(400, GameServer.error("400", "This link is no longer valid."));
            }
            server.table("logins").getAsJsonObject("email:" + email.getAsString()).addProperty("password", call.param("password"));
            return null;
        });
        // not the game's: the mails the server sent, the way a test reads its inbox
        server.on("GET", "standin/mail", call -> {
            String link = null;
            for (JsonElement mail : server.list("mails")) {
                if (mail.getAsJsonObject().get("to").getAsString().equals(call.param("to"))) {
                    link = mail.getAsJsonObject().get("link").getAsString();
                }
            }
            return link;
        });
        server.on("POST", "oauth/token", call -> {
            String grant = call.param("grant_type");
            String login = "password".equals(grant) ? "email:" + call.param("username")
                    : "google".equals(grant) ? "google:" + call.param("idToken")
                    : "facebook:" + call.param("id");
            JsonObject account = server.table("logins").getAsJsonObject(login);
            if (account == null || ("password".equals(grant)
                    && !account.get("password").getAsString().equals(call.param("password")))) {
                throw new GameServer.Reply(401, GameServer.error("401", "Bad credentials"));
            }
            String token = UUID.randomUUID().toString();
            server.table("tokens").add(token, account.get("userId"));
            JsonObject accessToken = new JsonObject();
            accessToken.addProperty("access_token", token);
            accessToken.addProperty("token_type", "bearer");
            accessToken.addProperty("client_token", false);
            return accessToken;
        });
        server.on("GET", "users/me", call -> settled(call.me()));
        server.on("GET", "users/me/earnings", call -> call.me().get("uncollectedEarnings").getAsString());
        server.on("PUT", "users/me", call -> {
            JsonObject me = call.me();
            me.addProperty("appToken", call.param("appToken"));
            return me;
        });
        server.on("POST", "users/me/logout", call -> {
            call.me();
            server.table("tokens").remove(call.headers.get("authorization").split(" ")[1]);
            return null;
        });
    }

    private JsonObject registration(GameServer.Call call) {
        JsonObject registration = server.table("registrations").getAsJsonObject(call.param("token"));
        if (registration == null) {
            throw new GameServer.Reply(404, GameServer.error("404", "no such registration"));
        }
        return registration;
    }

    /** Mails a link to the address confirming it; the registration or the player it names is confirmed by it. */
    private void sendConfirmation(String email) {
        String token = UUID.randomUUID().toString();
        server.table("confirmations").addProperty(token, email);
        mail(email, "registrations?token=" + token);
    }

    /** Sends a mail with a link to the game's site. */
    private void mail(String to, String path) {
        JsonObject mail = new JsonObject();
        mail.addProperty("to", to);
        mail.addProperty("link", SITE + path);
        server.list("mails").add(mail);
    }

    /** The picture of a preset avatar, by its name. */
    private String avatarUrl(String name) {
        if (!server.list("avatars").contains(new JsonPrimitive(name))) {
            throw new GameServer.Reply(400, GameServer.error("400", "No avatar " + name));
        }
        return server.url() + "avatars/" + name + ".png";
    }

    /** The player whose promo code invited the newcomer (none for no code); an unknown code is refused. */
    private JsonObject inviter(String code) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        for (JsonElement user : server.list("users")) {
            if (user.getAsJsonObject().has("promoCode") && code.equalsIgnoreCase(user.getAsJsonObject().get("promoCode").getAsString())) {
                return user.getAsJsonObject();
            }
        }
        throw new GameServer.Reply(400, GameServer.error("400", "No player has this invitation code."));
    }

    /** The key a registration signs in with later: its e-mail, Google token or Facebook id. */
    private static String login(JsonObject registration) {
        if (registration.has("email")) {
            return "email:" + registration.get("email").getAsString();
        }
        if (registration.has("googleIdToken")) {
            return "google:" + registration.get("googleIdToken").getAsString();
        }
        return registration.has("facebookId") ? "facebook:" + registration.get("facebookId").getAsString() : null;
    }

    private void createUser(JsonObject registration, GameServer.Call call) {
        JsonObject user = server.state.getAsJsonObject("newPlayer").deepCopy();
        long id = server.nextId("users");
        user.addProperty("id", id);
        user.addProperty("username", call.param("username"));
        user.addProperty("appToken", call.param("appToken"));
        user.addProperty("promoCode", "P" + id);
        if (registration.has("email")) {
            user.addProperty("email", registration.get("email").getAsString());
            user.addProperty("emailVerified", !server.table("confirmations").entrySet().stream()
                    .anyMatch(pending -> pending.getValue().equals(registration.get("email"))));
        }
        if (registration.has("avatar")) {
            user.addProperty("avatarUrl", registration.get("avatar").getAsString());
        }
        if (call.param("country") != null) {
            user.add("country", server.find("countries", call.longParam("country")));
        }
        user.add("favouriteTeam", server.find("teams", registration.get("team").getAsLong()));
        user.addProperty("trainingState", "IN_PROGRESS");
        String[] location = registration.get("userLocation").getAsString().split(",");
        user.addProperty("latitude", Double.parseDouble(location[0]));
        user.addProperty("longitude", Double.parseDouble(location[1]));
        server.list("users").add(user);

        JsonObject account = new JsonObject();
        account.addProperty("userId", id);
        if (registration.has("password")) {
            account.addProperty("password", registration.get("password").getAsString());
        }
        server.table("logins").add(login(registration), account);
    }
    //endregion

    //region The player's profile: timeout, skills, stadium, settings, avatar
    private static final String[] SKILLS = {"Defense", "Mobility", "Leadership", "Prosperity"};

    private void registerProfile() {
        server.on("GET", "users/me/timeout", call -> {
            JsonObject me = settled(call.me());
            JsonObject timeout = new JsonObject();
            timeout.add("active", me.get("timeoutActive"));
            timeout.add("expiration", me.get("timeoutExpiration"));
            timeout.add("price", me.get("timeoutPrice"));
            timeout.addProperty("cancellationRefund", timeoutRefund(me));
            return timeout;
        });
        server.on("POST", "users/me/timeout", call -> {
            JsonObject me = allowedToAct(call);
            if (me.get("timeoutActive").getAsBoolean()) {
                throw new GameServer.Reply(406, GameServer.error("406", "The timeout is already on."));
            }
            pay(me, "tokens", me.get("timeoutPrice").getAsInt());
            me.addProperty("timeoutActive", true);
            me.addProperty("timeoutExpiration", Instant.now().plusSeconds(server.state.get("timeoutSeconds").getAsLong()).toString());
            return null;
        });
        server.on("DELETE", "users/me/timeout", call -> {
            JsonObject me = allowedToAct(call);
            if (!me.get("timeoutActive").getAsBoolean()) {
                throw new GameServer.Reply(406, GameServer.error("406", "There is no timeout to end."));
            }
            endTimeout(me);
            return null;
        });
        for (String skill : SKILLS) {
            server.on("PUT", "users/me/skills/" + skill.toLowerCase(), call -> {
                JsonObject me = allowedToAct(call);
                String next = "next" + skill + "SkillLevel";
                if (me.has(next + "ActivationDate") || me.get("current" + skill + "SkillLevel").getAsInt() >= me.get("max" + skill + "SkillLevel").getAsInt()) {
                    throw new GameServer.Reply(406, GameServer.error("406", "This skill can not be upgraded now."));
                }
                if (call.boolParam("faster")) {
                    pay(me, "diamonds", me.get(next + "SpeedPrice").getAsInt());
                    raiseSkill(me, skill);
                } else {
                    pay(me, "tokens", me.get(next + "Price").getAsInt());
                    me.addProperty(next + "ActivationDate", Instant.now().plusSeconds(me.get(next + "Period").getAsLong()).toString());
                }
                return null;
            });
            server.on("DELETE", "users/me/skills/" + skill.toLowerCase(), call -> {
                JsonObject me = allowedToAct(call);
                String next = "next" + skill + "SkillLevel";
                if (me.remove(next + "ActivationDate") == null) {
                    throw new GameServer.Reply(406, GameServer.error("406", "No upgrade of this skill is under way."));
                }
                me.addProperty("tokens", me.get("tokens").getAsInt() + me.get(next + "Price").getAsInt());
                return null;
            });
        }
        server.on("PUT", "users/me/profit", call -> {
            JsonObject me = allowedToAct(call);
            JsonObject next = nextProfit(me);
            if (next == null || next.has("activationDate")) {
                throw new GameServer.Reply(406, GameServer.error("406", "The stadium can not be upgraded now."));
            }
            if (me.get("timeoutActive").getAsBoolean()) {
                endTimeout(me);
            }
            if (call.boolParam("faster")) {
                pay(me, "diamonds", next.get("speedPrice").getAsInt());
                activateProfit(me, next);
            } else {
                pay(me, "tokens", next.get("price").getAsInt());
                next.addProperty("activationDate", Instant.now().plusSeconds(next.get("period").getAsLong()).toString());
            }
            return null;
        });
        server.on("DELETE", "users/me/profit", call -> {
            JsonObject me = allowedToAct(call);
            JsonObject next = nextProfit(me);
            if (next == null || next.remove("activationDate") == null) {
                throw new GameServer.Reply(406, GameServer.error("406", "No stadium upgrade is under way."));
            }
            me.addProperty("tokens", me.get("tokens").getAsInt() + next.get("price").getAsInt());
            return null;
        });
        // a watched video gives back one of the day's attacks (BaseActivity's reward at the attack limit)
        server.on("POST", "rewarded/video/conquers", call -> {
            server.rewarded(call);
            JsonObject me = call.me();
            me.addProperty("conquersDailyCount", Math.max(0, me.get("conquersDailyCount").getAsInt() - 1));
            return "1";
        });
        // a player whose device reported a mocked location
        server.on("POST", "users/me/cheater", call -> {
            JsonObject me = call.me();
            me.addProperty("cheaterReports", me.has("cheaterReports") ? me.get("cheaterReports").getAsInt() + 1 : 1);
            return null;
        });
        server.on("GET", "users/me/settings", call -> settings(call.me()));
        server.on("PUT", "users/me/settings", call -> {
            JsonObject settings = settings(call.me());
            for (String key : settings.keySet()) {
                settings.addProperty(key, call.boolParam(key));
            }
            return settings;
        });
        server.on("POST", "users/me/avatar", call -> {
            JsonObject me = call.me();
            me.addProperty("avatarUrl", call.parts.containsKey("file")
                    ? server.url() + "avatars/upload-" + me.get("id").getAsString() + "-" + UUID.randomUUID()
                    : avatarUrl(call.param("name")));
            return null;
        });
    }

    /** The caller, when allowed to act: a banned player or one whose e-mail is not confirmed gets a 423. */
    private JsonObject allowedToAct(GameServer.Call call) {
        JsonObject me = settled(call.me());
        if (me.has("banActive") && me.get("banActive").getAsBoolean()) {
            throw new GameServer.Reply(423, GameServer.error("423", "USER_BANNED"));
        }
        if (!me.get("emailVerified").getAsBoolean()) {
            throw new GameServer.Reply(423, GameServer.error("423", "EMAIL_NOT_CONFIRMED"));
        }
        return me;
    }

    private static void pay(JsonObject me, String currency, int price) {
        if (me.get(currency).getAsInt() < price) {
            throw new GameServer.Reply(402, GameServer.error("402", "Not enough " + currency + "."));
        }
        me.addProperty(currency, me.get(currency).getAsInt() - price);
    }

    /** The player with the upgrades and the timeout whose time has come finished. */
    private static JsonObject settled(JsonObject me) {
        for (String skill : SKILLS) {
            if (me.has("next" + skill + "SkillLevelActivationDate")
                    && due(me.get("next" + skill + "SkillLevelActivationDate"))) {
                me.remove("next" + skill + "SkillLevelActivationDate");
                raiseSkill(me, skill);
            }
        }
        JsonObject next = nextProfit(me);
        if (next != null && next.has("activationDate") && due(next.get("activationDate"))) {
            activateProfit(me, next);
        }
        if (me.get("timeoutActive").getAsBoolean() && due(me.get("timeoutExpiration"))) {
            me.addProperty("timeoutActive", false);
            me.remove("timeoutExpiration");
        }
        return me;
    }

    private static boolean due(JsonElement date) {
        return !Instant.parse(date.getAsString()).isAfter(Instant.now());
    }

    /** One level up; the next level costs twice as much and takes twice as long. */
    private static void raiseSkill(JsonObject me, String skill) {
        me.addProperty("current" + skill + "SkillLevel", me.get("current" + skill + "SkillLevel").getAsInt() + 1);
        for (String value : new String[]{"Price", "SpeedPrice", "Period"}) {
            String key = "next" + skill + "SkillLevel" + value;
            me.addProperty(key, me.get(key).getAsInt() * 2);
        }
    }

    /** The stadium level after the active one, or null at the top. */
    private static JsonObject nextProfit(JsonObject me) {
        JsonArray levels = me.getAsJsonArray("profitLevels");
        for (int i = 0; i + 1 < levels.size(); i++) {
            JsonObject level = levels.get(i).getAsJsonObject();
            if (level.has("active") && level.get("active").getAsBoolean()) {
                return levels.get(i + 1).getAsJsonObject();
            }
        }
        return null;
    }

    private static void activateProfit(JsonObject me, JsonObject next) {
        for (JsonElement level : me.getAsJsonArray("profitLevels")) {
            level.getAsJsonObject().addProperty("active", level == next);
        }
        next.remove("activationDate");
    }

    /** The part of the timeout's price the player gets back when it ends now: the share of its time left. */
    private long timeoutRefund(JsonObject me) {
        if (!me.get("timeoutActive").getAsBoolean()) {
            return 0;
        }
        long left = Instant.now().until(Instant.parse(me.get("timeoutExpiration").getAsString()), ChronoUnit.SECONDS);
        return Math.min(me.get("timeoutPrice").getAsLong(),
                me.get("timeoutPrice").getAsLong() * left / server.state.get("timeoutSeconds").getAsLong());
    }

    private void endTimeout(JsonObject me) {
        me.addProperty("tokens", me.get("tokens").getAsLong() + timeoutRefund(me));
        me.addProperty("timeoutActive", false);
        me.remove("timeoutExpiration");
    }

    /** The player's push notification switches, all on until changed. */
    private static JsonObject settings(JsonObject me) {
        if (!me.has("settings")) {
            JsonObject settings = new JsonObject();
            for (String push : new String[]{"General", "DirectMessage", "FieldBesieged", "Upgrade", "Alert", "TopTeams", "QuestAssigned"}) {
                settings.addProperty("pushNotification" + push, true);
            }
            me.add("settings", settings);
        }
        return me.getAsJsonObject("settings");
    }
    //endregion

    //region Club choice, countries, start of the game
    private void registerStart() {
        server.on("GET", "teams/popular", call -> popularTeams());
        server.on("GET", "teams", call -> {
            JsonArray page = new JsonArray();
            int skip = (call.intParam("page", 1) - 1) * TEAM_PAGE_SIZE;
            for (JsonElement team : server.list("teams")) {
                if (team.getAsJsonObject().get("countryId").getAsString().equals(call.param("country"))
                        && skip-- <= 0 && page.size() < TEAM_PAGE_SIZE) {
                    page.add(team);
                }
            }
            return page;
        });
        server.on("GET", "countries", call -> {
            List<JsonElement> countries = new ArrayList<>();
            server.list("countries").forEach(countries::add);
            countries.sort(Comparator.comparing(country -> country.getAsJsonObject().get("name").getAsString()));
            JsonArray sorted = new JsonArray();
            countries.forEach(sorted::add);
            return sorted;
        });
        // the country the stand-in locates its callers in (all call from the loopback address)
        server.on("GET", "countries/user", call -> server.find("countries", server.state.get("callerCountry").getAsLong()));
        server.on("GET", "geo/countries", call -> {
            JsonArray countries = new JsonArray();
            for (JsonElement country : server.list("countries")) {
                countries.add(country.getAsJsonObject().get("geoCountry"));
            }
            return countries;
        });
        // the stand-in keeps no pictures: a preset avatar's picture is empty
        server.on("GET", "avatars/{picture}", call -> null);
        server.on("GET", "avatars", call -> {
            JsonObject avatars = new JsonObject();
            for (JsonElement name : server.list("avatars")) {
                avatars.addProperty(name.getAsString(), avatarUrl(name.getAsString()));
            }
            return avatars;
        });
        server.on("GET", "system/date", call -> "\"" + Instant.now().truncatedTo(ChronoUnit.MILLIS) + "\"");
        server.on("GET", "bootstrap", call -> {
            JsonObject bootstrap = server.state.getAsJsonObject("bootstrap").deepCopy();
            bootstrap.addProperty("rewardedVideoDailyCount", GameServer.rewardedToday(call.me()));
            for (java.util.function.BiConsumer<GameServer.Call, JsonObject> counts : server.bootstrap) {
                counts.accept(call, bootstrap);
            }
            bootstrap.addProperty("systemDateTime", Instant.now().toString());
            return bootstrap;
        });
    }


    private JsonArray popularTeams() {
        JsonArray teams = new JsonArray();
        for (JsonElement team : server.list("teams")) {
            if (team.getAsJsonObject().has("popular")) {
                teams.add(team);
            }
        }
        return teams;
    }
    //endregion
}
