/*
 * Persists session and game state in one private SharedPreferences file. Account objects (access
 * token, user, team, registration request) are stored as Gson JSON and mirrored in lazily loaded
 * fields, which setters update along with the prefs. Settings, counters and read times are stored
 * as primitives and read straight from prefs on each call. reset wipes the file and the mirrored
 * fields but carries over audio settings, the news read time and the server clock offset. setUser
 * also stores the user's favourite team and removes saved login parameters.
 */
package com.lorrodex.teritorio.data.account;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.data.models.AccessToken;
import com.lorrodex.teritorio.data.models.Clan;
import com.lorrodex.teritorio.data.models.LoginParams;
import com.lorrodex.teritorio.data.models.RegistrationRequest;
import com.lorrodex.teritorio.data.models.Team;
import com.lorrodex.teritorio.data.models.User;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class CacheManager {

    private static final String TAG = CacheManager.class.getSimpleName();

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile CacheManager instance;

    //region Values cached in SharedPrefs
    private AccessToken accessToken;
    private User user;
    private Team team;
    private RegistrationRequest registrationRequest;
    private Boolean trainingMode;
    //endregion

    private SharedPreferences prefs;
    private Gson gson;

    public CacheManager() {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        prefs = App.getInstance().getApplicationContext().getSharedPreferences("com.lorrodex.teritorio.CacheManager", 0);
        gson = App.getGson();
    }

    /**
     * The first check skips the lock once the instance exists; the second, under the lock, makes
     * two threads racing on the first call build only one instance.
     */
    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }

        return instance;
    }

    /**
     * Returns null both when the key is absent and when the stored JSON cannot be parsed into
     * clazz, so callers cannot tell a missing entry from an unreadable one.
     */
    private <T> T readJson(String cacheKey, Class<T> clazz) {
        String json = prefs.getString(cacheKey, null);

        if (json == null) {
            return null;
        }

        try {
            return gson.fromJson(json, clazz);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Rejects a null object and an empty key with IllegalArgumentException; to drop an entry, use
     * removeKey. apply updates the in-memory prefs at once and writes to disk in the background.
     */
    private void writeJson(String cacheKey, Object json) {
        if (json == null) {
            throw new IllegalArgumentException("object is null");
        }
        if (TextUtils.isEmpty(cacheKey)) {
            throw new IllegalArgumentException("key is empty or null");
        }

        prefs.edit().putString(cacheKey, gson.toJson(json)).apply();
    }

    private void removeKey(String cacheKey) {
        prefs.edit().remove(cacheKey).apply();
    }

    //region CACHE Generics

    private void clearLoginParams() {
        removeKey("login_params");
    }

    @SuppressLint("ApplySharedPref")
    public void reset() {
        // Mirrored fields are nulled so that later getters reread prefs, which will then hold none
        // of these objects.
        accessToken = null;
        user = null;
        team = null;
        registrationRequest = null;
        trainingMode = null;
        // Read before the clear so they survive it; chat and archive read times, counters, daily
        // reward values, location and login parameters are lost.
        int unityMute = getUnityMute();
        DateTime newsReadDate = getNewsReadDate();
        long serverTimeDiff = getServerTimeDiff();
        boolean fx = isFxEnabled();
        boolean music = isMusicEnabled();

        // Clear all preferences, then restore the values kept above
        prefs.edit().clear().commit();

        // The clear above used commit, so it is written synchronously before these setters store
        // the kept values again.
        setUnityMute(unityMute);
        setNewsReadDate(newsReadDate);
        setServerTimeDiff(serverTimeDiff);
        setFxEnabled(fx);
        setMusicEnabled(music);
    }

    @SuppressLint("ApplySharedPref")
    public void setTrainingMode(boolean isTraining) {
        // The field is updated too, because isTrainingMode reads prefs only while the field is
        // still null.
        trainingMode = isTraining;
        prefs.edit().putBoolean("training_mode", isTraining).commit();
    }

    public boolean isTrainingMode() {
        // A null Boolean means not loaded yet; a missing key loads as false.
        if (trainingMode == null) {
            trainingMode = prefs.getBoolean("training_mode", false);
        }

        return trainingMode;
    }

    @SuppressWarnings("unused")
    public void setAttackReceived(int count) {
        prefs.edit().putInt("attack_received", count).apply();
    }

    /**
     * Adds to the stored count, starting from 0 when absent; stored 2 plus count 3 stores 5, and
     * hasAttackReceived is true while the total is above 0.
     */
    public void addAttackReceived(int count) {
        int c = prefs.getInt("attack_received", 0);
        prefs.edit().putInt("attack_received", c + count).apply();
    }

    public boolean hasAttackReceived() {
        return prefs.getInt("attack_received", 0) > 0;
    }

    /**
     * Same accumulation as addAttackReceived, under a separate key read by hasChallengeReceived.
     */
    public void addChallengeReceived(int count) {
        int c = prefs.getInt("challenge_received", 0);
        prefs.edit().putInt("challenge_received", c + count).apply();
    }

    public boolean hasChallengeReceived() {
        return prefs.getInt("challenge_received", 0) > 0;
    }

    @SuppressWarnings("unused")
    public void setReceivedCounts(int attackCount, int challengeCount) {
        prefs.edit()
                .putInt("attack_received", attackCount)
                .putInt("challenge_received", challengeCount)
                .apply();
    }

    @SuppressLint("ApplySharedPref")
    public void setServerTimeDiff(long serverTimeDiff) {
        // Written with commit, so the offset is on disk before this returns; it defaults to 0 when
        // never set.
        prefs.edit().putLong("server_time_diff", serverTimeDiff).commit();
    }

    public long getServerTimeDiff() {
        return prefs.getLong("server_time_diff", 0);
    }

    /**
     * Puts user object
     * If the favourite team in user object is not null then it is persisted as the user team,
     * and the stored login parameters are cleared
     */
    public void setUser(User user) {
        // The field is assigned before writeJson, so a null user is left in memory when writeJson
        // throws IllegalArgumentException.
        this.user = user;
        writeJson("user", user);
        if (user.getFavouriteTeam() != null) {
            setUserTeam(user.getFavouriteTeam());
        }
        // Saved login parameters are removed every time a user is stored, including from
        // setUserClan and resetTimeout.
        clearLoginParams();
    }

    /**
     * If user object is not cached, returns null
     */
    public User getUser() {
        if (user == null) {
            user = readJson("user", User.class);
        }
        return user;
    }

    /**
     * Does nothing when no user is cached in memory or prefs; unlike setUser, it leaves the team
     * and login parameters untouched.
     */
    public void setUserTokens(int tokens) {
        if (user == null) {
            user = readJson("user", User.class);
        }
        if (user != null) {
            user.setTokens(tokens);
            writeJson("user", user);
        }
    }

    public void setUserClan(Clan clan) {
        // Requires a stored user; with none, getUser returns null and this throws
        // NullPointerException. Going through setUser also rewrites the team and clears login
        // parameters.
        User user = getUser();
        user.setClan(clan);
        setUser(user);
    }

    public void deductTokens(int amount) {
        // No lower bound is applied: 50 tokens minus 20 stores 30, while 10 minus 20 stores -10.
        int currentTokens = getUser().getTokens();

        setUserTokens(currentTokens - amount);
    }

    /**
     * If access token is not cached, returns null
     */
    public AccessToken getAccessToken() {
        if (accessToken == null) {
            // Loaded from prefs on first use; stays null, and is retried on the next call, while
            // nothing readable is stored.
            accessToken = readJson("access_token", AccessToken.class);
        }
        return accessToken;
    }

    public void setAccessToken(AccessToken accessToken) {
        this.accessToken = accessToken;
        writeJson("access_token", accessToken);
    }

    public RegistrationRequest getRegistrationRequest() {
        if (registrationRequest == null) {
            registrationRequest = readJson("registration_request", RegistrationRequest.class);
        }
        return registrationRequest;
    }

    public void setRegistrationRequest(RegistrationRequest registrationRequest) {
        this.registrationRequest = registrationRequest;
        writeJson("registration_request", registrationRequest);

    }

    public Team getUserTeam() {
        if (this.team == null) {
            this.team = readJson("user_team", Team.class);
        }
        return this.team;
    }

    public void setUserTeam(Team team) {
        this.team = team;
        writeJson("user_team", team);
    }

    /**
     * Get login parameters
     *
     * @return Login parameters object or null if not available
     */
    public LoginParams getLoginParams() {
        // Not mirrored in a field, so each call parses the JSON from prefs again.
        return readJson("login_params", LoginParams.class);
    }

    /**
     * Set login parameters
     */
    public void setLoginParams(LoginParams loginParams) {
        writeJson("login_params", loginParams);
    }

    public void clearRegistrationRequest() {
        registrationRequest = null;
        // Clears both the field and the key, so the next getRegistrationRequest returns null.
        removeKey("registration_request");
    }
    //endregion

    //region Fields
    public float getMapFieldZoom(float default_zoom) {
        // The caller supplies the fallback zoom, used until setMapFieldZoom has stored a value.
        return prefs.getFloat("map_field_zoom", default_zoom);
    }

    public void setMapFieldZoom(float zoom) {
        prefs.edit().putFloat("map_field_zoom", zoom).apply();
    }

    public String getFieldSortValue(String defaultSort) {
        return prefs.getString("field_sort_value", defaultSort);
    }

    public String getFieldSortDirection(String defaultDirection) {
        return prefs.getString("field_sort_direction", defaultDirection);
    }

    public void setFieldSort(String sort, String direction) {
        prefs.edit()
                .putString("field_sort_value", sort)
                .putString("field_sort_direction", direction)
                .apply();
    }

    public int getFavoriteCount() {
        return prefs.getInt("favorite_count", 0);
    }

    public void setFavoriteCount(int count) {
        prefs.edit().putInt("favorite_count", count).apply();
    }

    public void addFavoriteCount(int favorite) {
        // Adds to the stored total, which may be negative: 4 favourites plus -1 stores 3.
        int number = getFavoriteCount();
        setFavoriteCount(number + favorite);
    }
    //endregion Fields

    //region Music

    public boolean isMusicEnabled() {
        return prefs.getBoolean("user_preference_music", true);
    }

    public void setMusicEnabled(boolean musicEnabled) {
        prefs.edit().putBoolean("user_preference_music", musicEnabled).apply();
    }

    public boolean isFxEnabled() {
        return prefs.getBoolean("user_preference_fx", true);
    }

    public void setFxEnabled(boolean fxEnabled) {
        prefs.edit().putBoolean("user_preference_fx", fxEnabled).apply();
    }

    public void setUnityMute(int mute) {
        prefs.edit().putInt("unity_mute", mute).apply();
    }

    public int getUnityMute() {
        // Defaults to 1 when never set; reset carries the value over.
        return prefs.getInt("unity_mute", 1);
    }

    //endregion Music

    //region News

    public void markNewsRead() {
        // Stored as UTC milliseconds since the Unix epoch.
        prefs.edit().putLong("news_read_date", DateTime.now(DateTimeZone.UTC).getMillis()).apply();
    }

    public DateTime getNewsReadDate() {
        // Returns the Unix epoch in UTC when the news was never marked read.
        return new DateTime(prefs.getLong("news_read_date", 0), DateTimeZone.UTC);
    }

    public void setNewsReadDate(DateTime dateTime) {
        prefs.edit().putLong("news_read_date", dateTime.getMillis()).apply();
    }

    //endregion News

    //region Chat
    public void markChatRead() {
        prefs.edit().putLong("chat_read_date", DateTime.now(DateTimeZone.UTC).getMillis()).apply();
    }

    public DateTime getChatReadDate() {
        return new DateTime(prefs.getLong("chat_read_date", 0), DateTimeZone.UTC);
    }
    //endregion

    //region Archive
    public void markArchiveRead() {
        prefs.edit().putLong("archive_read_date", DateTime.now(DateTimeZone.UTC).getMillis()).apply();
    }

    @SuppressWarnings("unused")
    public DateTime getArchiveReadDate() {
        return new DateTime(prefs.getLong("archive_read_date", 0), DateTimeZone.UTC);
    }
    //endregion

    //region Push token
    public void setPushTokenSent(boolean isSent) {
        prefs.edit().putBoolean("push_token_sent", isSent).apply();
    }

    public boolean isPushTokenSent() {
        return prefs.getBoolean("push_token_sent", false);
    }
    //endregion

    public void saveLastLocation(Location l) {
        // Latitude and longitude are stored as strings because SharedPreferences has no double
        // type, and a float would lose precision.
        prefs.edit()
                .putString("last_location_lat", String.valueOf(l.getLatitude()))
                .putString("last_location_lng", String.valueOf(l.getLongitude()))
                .putFloat("last_location_acc", l.getAccuracy())
                .putFloat("last_location_bear", l.getBearing())
                .apply();
    }

    public Location getLastLocation() {
        String lat = prefs.getString("last_location_lat", null);
        String lng = prefs.getString("last_location_lng", null);
        // Only latitude and longitude decide whether a location exists; accuracy and bearing fall
        // back to 0 if absent.
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
            return null;
        } else {
            // The provider name tags the Location as restored from prefs rather than from a live
            // fix.
            Location l = new Location("last_saved");
            l.setLatitude(Double.parseDouble(lat));
            l.setLongitude(Double.parseDouble(lng));
            l.setAccuracy(prefs.getFloat("last_location_acc", 0));
            l.setBearing(prefs.getFloat("last_location_bear", 0));
            return l;
        }
    }

    //region Daily Reward
    public int getRwDailyCount() {
        return prefs.getInt("rw_daily_count", 0);
    }

    public void setRwDailyCount(int count) {
        prefs.edit().putInt("rw_daily_count", count).apply();
    }

    public void incrementRwDailyCount() {
        setRwDailyCount(getRwDailyCount() + 1);
    }

    public int getRwDailyLimit() {
        return prefs.getInt("rw_daily_limit", 0);
    }

    public void setRwDailyLimit(int limit) {
        prefs.edit().putInt("rw_daily_limit", limit).apply();
    }

    public boolean hasDailyRewardLeft() {
        // Count 2 with limit 3 gives true; with both unset they are 0, which gives false.
        return getRwDailyCount() < getRwDailyLimit();
    }
    //endregion Daily Reward

    public void setLogXpEvent(boolean logXpEvents) {
        prefs.edit().putBoolean("log_xp_event", logXpEvents).apply();
    }

    public boolean isLogXpEvent() {
        return prefs.getBoolean("log_xp_event", false);
    }


    public void setMapWideZoomCount(int timesLeft) {
        prefs.edit().putInt("map_wide_zoom_count", timesLeft).apply();
    }

    /**
     * Decrements even when no uses are left: stored 1 stores 0 and returns true, while stored 0
     * stores -1 and returns false, so the result reflects the count before the decrement.
     */
    public boolean consumeMapWideZoom() {
        int wideZoomCount = prefs.getInt("map_wide_zoom_count", 0);
        setMapWideZoomCount(wideZoomCount - 1);

        return wideZoomCount > 0;
    }

    public void resetTimeout() {
        // Requires a stored user, as in setUserClan; the user is rewritten only when a timeout is
        // active.
        User user = getUser();
        if (user.isTimeoutActive()) {
            user.setTimeoutActive(false);
            setUser(user);
        }
    }

    public boolean hasUserToken() {
        AccessToken token = getAccessToken();
        // A client token does not count, so this is true only for a stored token whose
        // isClient_token is false.
        return token != null && !token.isClient_token();
    }

    public String getRegistrationToken() {
        RegistrationRequest regRequest = getRegistrationRequest();
        // Null when no registration request is stored, otherwise its token, which may itself be
        // null.
        return (regRequest == null) ? null : regRequest.getToken();
    }
}
