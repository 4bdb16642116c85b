/*
 * Builds one shared OkHttp and Retrofit stack and declares the app's REST calls to its game server
 * as methods of the nested ApiService interface. The constructor sets OkHttp timeouts, a
 * connection pool and AuthInterceptor, then creates a Retrofit instance whose converters and Rx
 * call adapter make each ApiService method return a Single for one HTTP request. Callers normally
 * reach the service through the static getService, which creates the singleton on first use.
 * getRetrofit and getClient expose the same underlying objects. The oauth/token methods take a
 * Basic Authorization value of the kind getAppToken builds.
 */
package com.lorrodex.teritorio.data.api;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.data.network.AuthInterceptor;
import com.lorrodex.teritorio.data.models.AccessToken;
import com.lorrodex.teritorio.data.models.AttackResponse;
import com.lorrodex.teritorio.data.models.BootstrapData;
import com.lorrodex.teritorio.data.models.Challenge;
import com.lorrodex.teritorio.data.models.ChatMessage;
import com.lorrodex.teritorio.data.models.Clan;
import com.lorrodex.teritorio.data.models.ClanChallenge;
import com.lorrodex.teritorio.data.models.ClanChallengeInfo;
import com.lorrodex.teritorio.data.models.ClanChallengeUserPair;
import com.lorrodex.teritorio.data.models.ClanInvitation;
import com.lorrodex.teritorio.data.models.ClanMemberAward;
import com.lorrodex.teritorio.data.models.ClanRequest;
import com.lorrodex.teritorio.data.models.Conversation;
import com.lorrodex.teritorio.data.models.Country;
import com.lorrodex.teritorio.data.models.Field;
import com.lorrodex.teritorio.data.models.GeoLocation;
import com.lorrodex.teritorio.data.models.GeoResults;
import com.lorrodex.teritorio.data.models.Plan;
import com.lorrodex.teritorio.data.models.Quest;
import com.lorrodex.teritorio.data.models.QuestInfo;
import com.lorrodex.teritorio.data.models.RegistrationRequest;
import com.lorrodex.teritorio.data.models.SearchResponse;
import com.lorrodex.teritorio.data.models.Season;
import com.lorrodex.teritorio.data.models.StatsAward;
import com.lorrodex.teritorio.data.models.StatsClan;
import com.lorrodex.teritorio.data.models.StatsGlobal;
import com.lorrodex.teritorio.data.models.StatsTeam;
import com.lorrodex.teritorio.data.models.StatsUser;
import com.lorrodex.teritorio.data.models.Team;
import com.lorrodex.teritorio.data.models.TimeoutData;
import com.lorrodex.teritorio.data.models.TrainingInfo;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.data.models.UserSettings;
import com.lorrodex.teritorio.data.models.archive.ArchiveFeedEntry;
import com.lorrodex.teritorio.data.models.archive.FieldAttackArchiveEntry;
import com.lorrodex.teritorio.data.models.archive.FieldBoostArchiveEntry;
import com.lorrodex.teritorio.data.models.archive.FieldImprovementArchiveEntry;
import com.lorrodex.teritorio.data.models.archive.FieldTimeoutArchiveEntry;
import com.lorrodex.teritorio.data.models.archive.UserEarningsArchiveEntry;
import com.lorrodex.teritorio.data.models.archive.UserImprovementArchiveEntry;
import com.lorrodex.teritorio.data.models.archive.UserTimeoutArchiveEntry;

import io.reactivex.Single;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import org.joda.time.DateTime;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public class ApiClient {

    /**
     * Set by the first getInstance call and reused afterwards; constructing an ApiClient directly
     * with new does not store it here.
     */
    private static ApiClient instance;
    /**
     * Static, but assigned in the instance constructor, so each new ApiClient replaces it. It
     * stays null until the first construction.
     */
    private static Retrofit retrofit;
    /**
     * Built once per ApiClient. Every request made through this client's service shares its
     * connection pool and interceptor.
     */
    private OkHttpClient client;
    /**
     * Retrofit-generated proxy for ApiService, created from the Retrofit instance built just
     * before it.
     */
    private ApiService service;

    public ApiClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // A connection that takes longer than 10 seconds to open fails the call. The 15-second
        // read and write limits apply to each socket operation, not to the whole call.
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(15, TimeUnit.SECONDS);
        builder.writeTimeout(15, TimeUnit.SECONDS);
        // Keeps at most 5 idle connections open, each for up to 30 seconds, so requests in quick
        // succession can reuse a socket instead of reconnecting.
        builder.connectionPool(new ConnectionPool(5, 30L, TimeUnit.SECONDS));
        // Because it is added with addInterceptor, AuthInterceptor is an application interceptor.
        // It sees each call once, before OkHttp's own retry and redirect handling, and that
        // includes the oauth/token requests.
        builder.addInterceptor(new AuthInterceptor());

        client = builder.build();

        // The teritorio.api.url system property overrides the built-in base URL. Retrofit requires
        // a base URL ending in a slash, and every ApiService path is relative to it.
        // ScalarsConverterFactory is registered before Gson, and Retrofit uses the first factory
        // that accepts a type. So String, Boolean and Integer bodies and parts are read or written
        // as plain text, and only the remaining types go through the app's Gson instance.
        retrofit = new Retrofit.Builder()
                .baseUrl(System.getProperty("teritorio.api.url", "https://api.example/"))
                .client(client)
                .addConverterFactory(retrofit2.converter.scalars.ScalarsConverterFactory.create())
                .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create(App.getGson()))
                .addCallAdapterFactory(new RxCallAdapterFactory(
                        io.reactivex.schedulers.Schedulers.io(),
                        io.reactivex.android.schedulers.AndroidSchedulers.mainThread()
                ))
                .build();

        // create returns a dynamic proxy. Retrofit parses each method's annotations when that
        // method is first invoked, so a malformed annotation only shows up when that call is made.
        service = retrofit.create(ApiService.class);
    }

    /**
     * The first call constructs the client and every later call returns that same object.
     * getService and getClient both go through here, while getRetrofit does not.
     */
    public static ApiClient getInstance() {
        if(instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Returns whatever the most recent constructor stored, which is null if none has run yet.
     * Callers must have triggered getInstance, getService or getClient first.
     */
    public static Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * Creates the singleton on first use, then returns its proxy; ApiService methods are called on
     * this object.
     */
    public static ApiService getService() {
        return getInstance().service;
    }

    /**
     * The same OkHttpClient that backs the service. Requests sent on it directly also pass through
     * AuthInterceptor and share the same pool.
     */
    public static OkHttpClient getClient() {
        return getInstance().client;
    }

    // Basic authorization value for the OAuth client credentials
    public static String getAppToken() {
        // Credentials.basic joins the two values with a colon, Base64-encodes the result and
        // prefixes it with Basic and a space. A fresh string is built on every call.
        return Credentials.basic("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
    }

    public interface ApiService {

        /**
         * country and season are boxed, so null leaves them out, but the primitive hallOfFame is
         * always sent. For example, null, 4, false gives stats/general?season=4&hallOfFame=false.
         */
        @GET("stats/general")
        Single<StatsGlobal> getGlobalStats(
                @Query("country") Long country,
                @Query("season") Long season,
                @Query("hallOfFame") boolean hallOfFame
                );

        /**
         * With encoded = true, keys and values are appended verbatim, so callers must URL-encode
         * them first, and Retrofit rejects a null key or value. For example, a map of country=3
         * and page=1 yields stats/top/teams?country=3&page=1, in the map's iteration order.
         */
        @GET("stats/top/teams")
        Single<List<StatsTeam>> getTopTeamStats(
                @QueryMap(encoded = true) Map<String, String> options
        );

        /**
         * Follows the same query-map rules as getTopTeamStats: pre-encoded entries, and no null
         * keys or values.
         */
        @GET("stats/top/clans")
        Single<List<StatsClan>> getTopClanStats(
                @QueryMap(encoded = true) Map<String, String> options
        );

        /**
         * Same pre-encoded query-map rules as the team and clan variants, returning user rows.
         */
        @GET("stats/top/users")
        Single<List<StatsUser>> getTopUserStats(
                @QueryMap(encoded = true) Map<String, String> options
        );

        /**
         * The rank comes back as a plain string-to-string map parsed by Gson, not as a model
         * class, and takes the same pre-encoded options.
         */
        @GET("stats/top/users/me/rank")
        Single<Map<String, String>> getMyUserRank(
                @QueryMap(encoded = true) Map<String, String> options
        );

        /**
         * A null country leaves the parameter out. The Response wrapper exposes the status code to
         * the caller.
         */
        @GET("awards/season/users")
        Single<Response<List<StatsAward>>> getSeasonUserAwards(
                @Query("country") Long country
        );

        @GET("awards/season/clans")
        Single<Response<List<StatsAward>>> getSeasonClanAwards(
                @Query("country") Long country
        );

        /**
         * page is primitive and always sent, while country is dropped when null. For example,
         * null, 0 gives teams?page=0.
         */
        @GET("teams")
        Single<Response<List<Team>>> getTeams(
                @Query("country") Long country,
                @Query("page") int page
        );

        /**
         * The page number is fixed in the path, so this method can only fetch the first page of
         * seasons.
         */
        @GET("seasons?page=1")
        Single<List<Season>> getSeasons();

        @GET("teams/popular")
        Single<Response<List<Team>>> getPopularTeams();

        @GET("archive/feed")
        Single<List<ArchiveFeedEntry>> getArchiveFeed();

        /**
         * Integer is a scalar type and its converter is registered first, so the body is parsed as
         * plain text, and a non-numeric body fails with a NumberFormatException. The DateTime is
         * sent through toString, since neither factory supplies a string converter for it, and
         * null leaves startDate out.
         */
        @GET("archive/feed/count")
        Single<Integer> getArchiveFeedCount(
                @Query("startDate") DateTime fromDate
        );

        /**
         * Archive lists are paged by the primitive page argument, which is always sent; the other
         * archive methods below follow the same pattern.
         */
        @GET("archive/users/earnings")
        Single<List<UserEarningsArchiveEntry>> getUserEarnings(
                @Query("page") int page
        );

        /**
         * The fixed as=assaulted is kept and page is appended, so page 2 gives
         * archive/fields/attacks?as=assaulted&page=2.
         */
        @GET("archive/fields/attacks?as=assaulted")
        Single<List<FieldAttackArchiveEntry>> getAssaultedFieldAttacks(
                @Query("page") int page
        );

        /**
         * Same endpoint and entry type as the assaulted variant, with the role fixed to
         * as=attacker instead.
         */
        @GET("archive/fields/attacks?as=attacker")
        Single<List<FieldAttackArchiveEntry>> getAttackerFieldAttacks(
                @Query("page") int page
        );

        @GET("archive/fields/boosts")
        Single<List<FieldBoostArchiveEntry>> getFieldBoosts(
                @Query("page") int page
        );

        @GET("archive/users/timeouts")
        Single<List<UserTimeoutArchiveEntry>> getUserTimeouts(
                @Query("page") int page
        );

        @GET("archive/fields/improvements")
        Single<List<FieldImprovementArchiveEntry>> getFieldImprovements(
                @Query("page") int page
        );

        @GET("archive/users/improvements")
        Single<List<UserImprovementArchiveEntry>> getUserImprovements(
                @Query("page") int page
        );

        @GET("archive/fields/timeouts")
        Single<List<FieldTimeoutArchiveEntry>> getFieldTimeouts(
                @Query("page") int page
        );

        /**
         * The verification token travels only in the X-RW-Verification header, and the POST body
         * is empty; a null token drops the header. The raw ResponseBody has to be closed by the
         * caller.
         */
        @POST("rewarded/video/tokens")
        Single<Response<ResponseBody>> submitTokenReward(
                @Header("X-RW-Verification") String token
        );

        /**
         * Same header-only contract as submitTokenReward, against the conquers path.
         */
        @POST("rewarded/video/conquers")
        Single<Response<ResponseBody>> submitConquerReward(
                @Header("X-RW-Verification") String token
        );

        /**
         * planId fills the path, and packageName and purchaseToken go in the form body. The Void
         * result carries only the status and headers.
         */
        @FormUrlEncoded
        @POST("diamonds/plans/{planId}/android")
        Single<Response<Void>> verifyAndroidPurchase(
                @Path("planId") String planId,
                @retrofit2.http.Field("packageName") String packageName,
                @retrofit2.http.Field("purchaseToken") String purchaseToken
        );

        @GET("diamonds/plans")
        Single<List<Plan>> getDiamondPlans();

        /**
         * Rates are deserialized into the same Plan model as the diamond plans.
         */
        @GET("diamonds/rates")
        Single<List<Plan>> getDiamondRates();

        @GET("users/me")
        Single<Response<User>> getMe();

        /**
         * GET, POST and DELETE on users/me/timeout read, start and clear the timeout respectively;
         * none of them sends a body.
         */
        @GET("users/me/timeout")
        Single<Response<TimeoutData>> getTimeout();

        @POST("users/me/timeout")
        Single<Response<Void>> startUserTimeout();

        @retrofit2.http.DELETE("users/me/timeout")
        Single<Response<Void>> removeUserTimeout();

        @GET("users/me/fields/attacked")
        Single<List<AttackResponse>> getAttackedFields();

        /**
         * The role is fixed in the path query: as=challenger here and as=challengee in the next
         * method.
         */
        @GET("challenges?as=challenger")
        Single<List<Challenge>> getChallengesAsChallenger();

        @GET("challenges?as=challengee")
        Single<List<Challenge>> getChallengesAsChallengee();

        /**
         * Takes the id as a String and returns the bare model, without the Response wrapper that
         * the long overload below adds.
         */
        @GET("challenges/{id}")
        Single<Challenge> getChallenge(
                @Path("id") String id
        );

        // Same endpoint for callers that hold the numeric id and check the response themselves.
        @GET("challenges/{id}")
        Single<Response<Challenge>> getChallenge(@Path("id") long id);

        /**
         * count is primitive and always sent. For example, 10 gives challenges/finished?count=10.
         */
        @GET("challenges/finished")
        Single<List<Challenge>> getFinishedChallenges(
                @Query("count") int count
        );

        // Same endpoint without a count, leaving the number of results to the server.
        @GET("challenges/finished")
        Single<List<Challenge>> getFinishedChallenges();

        @GET("clans/challenges/finished")
        Single<List<ClanChallenge>> getFinishedClanChallenges();

        /**
         * The result count is fixed at 5 in the path. A null clanChallengeId makes Retrofit throw,
         * because path values may not be null.
         */
        @GET("clans/challenges/pairs/{id}/finished?count=5")
        Single<List<ClanChallengeUserPair>> getClanChallengePairResults(
                @Path("id") Long clanChallengeId
        );

        @POST("challenges/{id}/rematches")
        Single<Response<Challenge>> requestRematch(
                @Path("id") long id
        );

        /**
         * Read as plain text by the scalar converter, as are the other Integer results in this
         * interface.
         */
        @GET("challenges/stake")
        Single<Integer> getChallengeStake();

        /**
         * count is a primitive query parameter that is always sent, and the suggestions come back
         * as full User models.
         */
        @GET("challenges/suggestions")
        Single<List<User>> getChallengeSuggestions(
                @Query("count") int count
        );

        @POST("users/me/ban")
        Single<Response<Void>> banUser();

        @GET("geo/countries")
        Single<List<GeoLocation>> getGeoCountries();

        /**
         * Either argument is dropped when null. For example, a query of ab with country 5 gives
         * geo?query=ab&country=5.
         */
        @GET("geo")
        Single<GeoResults> searchGeo(
                @Query("query") String query,
                @Query("country") Long countryId
        );

        @GET("countries/teams")
        Single<Response<List<Country>>> getTeamCountries();

        @GET("countries")
        Single<Response<List<Country>>> getCountries();

        @GET("countries/user")
        Single<Response<Country>> getUserCountry();

        /**
         * Asking for a LinkedHashMap makes Gson keep the keys in the order the JSON lists them.
         */
        @GET("avatars")
        Single<Response<LinkedHashMap<String, String>>> getAvatars();

        /**
         * The nullable strings are left out when null, while page is always sent. For example,
         * loc, null, null, 0 gives users/me/fields?userLocation=loc&page=0.
         */
        @GET("users/me/fields")
        Single<Response<List<Field>>> getMyFields(
                @Query("userLocation") String location,
                @Query("sort") String order,
                @Query("sortDirection") String direction,
                @Query("page") int page
        );

        /**
         * Same as getMyFields but for another user id, which goes into the path, and with no
         * sortDirection parameter.
         */
        @GET("users/{userId}/fields")
        Single<Response<List<Field>>> getUserFields(
                @Path("userId") long userId,
                @Query("userLocation") String location,
                @Query("sort") String order,
                @Query("page") int page
        );

        /**
         * location is omitted when null. getNearestEmptyField below takes the same parameter.
         */
        @GET("fields/nearest/occupied")
        Single<Field> getNearestOccupiedField(
                @Query("location") String location
        );

        @GET("fields/nearest/empty")
        Single<Field> getNearestEmptyField(
                @Query("location") String location
        );

        /**
         * Response<String> is handled by the scalar converter, so the body arrives as raw text for
         * the caller to parse rather than as models. The fixed expand=false always stays in the
         * query.
         */
        @GET("fields?expand=false")
        Single<Response<String>> getFieldsInBounds(
                @Query("lowerPoint") String lowerPoint,
                @Query("upperPoint") String upperPoint,
                @Query("zoom") String zoom,
                @Query("userLocation") String location
        );

        /**
         * getFieldById below hits the same path but never sends userLocation.
         */
        @GET("fields/{centerPoint}")
        Single<Response<Field>> getField(
                @Path("centerPoint") String centerPoint,
                @Query("userLocation") String location
        );

        @GET("fields/{centerPoint}")
        Single<Response<Field>> getFieldById(
                @Path("centerPoint") String centerPoint
        );

        /**
         * General search. The users, fields and locations variants below call narrower paths with
         * the same q parameter and result type.
         */
        @GET("search")
        Single<List<SearchResponse>> search(
                @Query("q") String query
        );

        @GET("search/users")
        Single<List<SearchResponse>> searchUserResults(
                @Query("q") String query
        );

        @GET("search/fields")
        Single<List<SearchResponse>> searchFields(
                @Query("q") String query
        );

        @GET("search/locations")
        Single<List<SearchResponse>> searchLocations(
                @Query("q") String query
        );

        /**
         * platform and appToken go in the form body, and a null value leaves that field out of the
         * body.
         */
        @FormUrlEncoded
        @PUT("users/me")
        Single<User> updateUser(
                @retrofit2.http.Field("platform") String pushPlatform,
                @retrofit2.http.Field("appToken") String pushAppToken
        );

        /**
         * faster goes in the form body here, whereas the skill endpoints below send the same flag
         * in the query string.
         */
        @FormUrlEncoded
        @PUT("users/me/profit")
        Single<Response<Void>> setProfit(@retrofit2.http.Field("faster") boolean isFaster);

        @retrofit2.http.DELETE("users/me/profit")
        Single<Response<Void>> removeProfit();

        /**
         * A PUT with faster in the query string and no body, paired with the DELETE below.
         * Mobility, leadership and prosperity follow the same pattern.
         */
        @PUT("users/me/skills/defense")
        Single<Response<Void>> setDefenseSkill(@Query("faster") boolean isFaster);

        @retrofit2.http.DELETE("users/me/skills/defense")
        Single<Response<Void>> removeDefenseSkill();

        @PUT("users/me/skills/mobility")
        Single<Response<Void>> setMobilitySkill(@Query("faster") boolean isFaster);

        @retrofit2.http.DELETE("users/me/skills/mobility")
        Single<Response<Void>> removeMobilitySkill();

        @PUT("users/me/skills/leadership")
        Single<Response<Void>> setLeadershipSkill(@Query("faster") boolean isFaster);

        @retrofit2.http.DELETE("users/me/skills/leadership")
        Single<Response<Void>> removeLeadershipSkill();

        @PUT("users/me/skills/prosperity")
        Single<Response<Void>> setProsperitySkill(@Query("faster") boolean isFaster);

        @retrofit2.http.DELETE("users/me/skills/prosperity")
        Single<Response<Void>> removeProsperitySkill();

        @retrofit2.http.DELETE("fields/{centerPoint}/profit")
        Single<Response<Field>> removeFieldProfit(@Path("centerPoint") String centerPoint);

        /**
         * favourite is primitive and always sent, while a null name is left out of the form.
         */
        @FormUrlEncoded
        @PUT("fields/{centerPoint}")
        Single<Response<Field>> updateField(
                @Path("centerPoint") String centerPoint,
                @retrofit2.http.Field("name") String name,
                @retrofit2.http.Field("favourite") boolean favorite
        );

        @POST("users/me/confirmation")
        Single<Response<Void>> resendConfirmationEmail();

        /**
         * The scalar converter reads the body with Boolean.valueOf. A body of true in any letter
         * case gives true, and any other text gives false.
         */
        @GET("users/blocking")
        Single<Response<Boolean>> isUserBlocked(@Query("user") long userId);

        /**
         * Blocking and unblocking differ only in the HTTP method, POST or DELETE, on
         * users/blocking, with user in the query.
         */
        @POST("users/blocking")
        Single<Response<Void>> blockUser(@Query("user") long userId);

        @retrofit2.http.DELETE("users/blocking")
        Single<Response<Void>> unblockUser(@Query("user") long userId);

        /**
         * chats is used three ways: by token in the path, by participant id returning one
         * conversation, or paged returning a list.
         */
        @GET("chats/{token}")
        Single<Conversation> getConversation(
                @Path("token") String conversationToken
        );

        @GET("chats")
        Single<Conversation> getConversationWith(
                @Query("participant") long userId
        );

        @GET("chats")
        Single<List<Conversation>> getConversations(
                @Query("page") int page
        );

        /**
         * after is dropped when null, so the request then filters only by conversation.
         */
        @GET("chats/messages")
        Single<List<ChatMessage>> getChatMessages(
                @Query("conversation") String conversationToken,
                @Query("after") String messageTimestamp
        );

        /**
         * Shares its endpoint with sendConversationMessage. This one names the receiver by user id
         * in participant, the other names the conversation by token.
         */
        @FormUrlEncoded
        @POST("chats/messages")
        Single<Response<ChatMessage>> sendChatMessage(
                @retrofit2.http.Field("text") String message,
                @retrofit2.http.Field("participant") long receiverId
        );

        @FormUrlEncoded
        @POST("chats/messages")
        Single<Response<ChatMessage>> sendConversationMessage(
                @retrofit2.http.Field("text") String message,
                @retrofit2.http.Field("conversation") String conversationToken
        );

        /**
         * target and type go in the form body; the outcome is read from the status code alone.
         */
        @FormUrlEncoded
        @POST("chats/messages/call")
        Single<Response<Void>> sendCall(
                @retrofit2.http.Field("target") long receiverId,
                @retrofit2.http.Field("type") String action
        );

        @retrofit2.http.DELETE("chats/{token}")
        Single<Response<Void>> deleteConversation(
                @Path("token") String conversationToken
        );

        /**
         * The id is passed as a String and placed into the path, where Retrofit URL-encodes it.
         */
        @GET("users/{id}")
        Single<Response<User>> getUser(
                @Path("id") String userId
        );

        /**
         * Boxed team, country and page are dropped when null, and the primitive excludeClanMembers
         * is always sent. For example, ab, null, null, true, null gives
         * users/search?username=ab&excludeClanMembers=true.
         */
        @GET("users/search")
        Single<List<User>> searchUsers(
                @Query("username") String username,
                @Query("team") Long team,
                @Query("country") Long country,
                @Query("excludeClanMembers") boolean excludeClanMembers,
                @Query("page") Integer page
        );

        @GET("users/search")
        Single<List<User>> searchUsersByName(
                @Query("username") String username
        );

        /**
         * POST applies a boost and the DELETE below removes it. Both return the updated Field
         * inside a Response.
         */
        @POST("fields/{centerPoint}/boost")
        Single<Response<Field>> boostField(
                @Path("centerPoint") String centerPoint
        );

        @retrofit2.http.DELETE("fields/{centerPoint}/boost")
        Single<Response<Field>> removeFieldBoost(
                @Path("centerPoint") String centerPoint
        );

        /**
         * duration goes in the query as given by the caller, and null leaves it out.
         */
        @POST("fields/{centerPoint}/timeout")
        Single<Response<Field>> timeoutField(
                @Path("centerPoint") String centerPoint,
                @Query("duration") String duration
        );

        @retrofit2.http.DELETE("fields/{centerPoint}/timeout")
        Single<Response<Field>> removeFieldTimeout(
                @Path("centerPoint") String centerPoint
        );

        /**
         * Unlike the field GETs, which send userLocation as a query parameter, this sends it in
         * the form body. The raw ResponseBody must be closed by the caller.
         */
        @FormUrlEncoded
        @POST("fields/{centerPoint}/attacks")
        Single<Response<ResponseBody>> attackField(
                @Path("centerPoint") String centerPoint,
                @retrofit2.http.Field("userLocation") String userLocation
        );

        /**
         * Combines the verification header with a fieldCenter form field, and also returns a raw
         * body.
         */
        @FormUrlEncoded
        @POST("rewarded/video/field/protection")
        Single<Response<ResponseBody>> rewardFieldProtection(
                @Header("X-RW-Verification") String token,
                @retrofit2.http.Field("fieldCenter") String fieldCenter
        );

        /**
         * instantMax is primitive, so it is always present in the query.
         */
        @PUT("fields/{centerPoint}/protection")
        Single<Response<Field>> setFieldProtection(
                @Path("centerPoint") String centerPoint,
                @Query("instantMax") boolean instantMax
        );

        @retrofit2.http.DELETE("fields/{centerPoint}/protection")
        Single<Response<Field>> removeFieldProtection(
                @Path("centerPoint") String centerPoint
        );

        @PUT("fields/{centerPoint}/profit")
        Single<Response<Field>> setFieldProfit(
                @Path("centerPoint") String centerPoint,
                @Query("faster") boolean isFaster
        );

        @FormUrlEncoded
        @POST("clans/challenges/requests")
        Single<Response<Void>> requestClanChallenges(
                @retrofit2.http.Field("participants") List<Long> participantIds
        );


        @GET("clans/challenges/count/options")
        Single<List<Integer>> getClanChallengeCountOptions();

        @GET("clans/challenges/info")
        Single<Response<ClanChallengeInfo>> getClanChallengeInfo();

        /**
         * The Void result means the check is answered by the status code alone.
         */
        @GET("clans/challenges/active/check")
        Single<Response<Void>> checkActiveClanChallenge();

        @GET("clans/challenges/reward")
        Single<Integer> getClanChallengeReward();

        @GET("users/quests")
        Single<QuestInfo> getQuestInfo();

        @GET("users/quests/training")
        Single<List<Quest>> getTrainingQuests();

        /**
         * The quest id fills the path, and a null id makes Retrofit throw.
         */
        @POST("users/quests/{id}/claim")
        Single<Response<Void>> claimQuestReward(
                @Path("id") Long questId
        );

        @GET("training")
        Single<TrainingInfo> getTrainingInfo();

        /**
         * The simulated attack and the simulated challenge below are body-less POSTs whose result
         * is the status code only.
         */
        @POST("training/simulation/attack")
        Single<Response<Void>> simulateTrainingAttack();

        @POST("training/simulation/challenge")
        Single<Response<Void>> simulateTrainingChallenge();

        @GET("clans/invitations")
        Single<List<ClanInvitation>> getClanInvitations(
                @Query("page") int page
        );

        /**
         * Paged invitations for a specific clan, whereas getClanInvitations above takes only a
         * page.
         */
        @GET("clans/{id}/invitations")
        Single<List<ClanInvitation>> getClanInvitationsPage(
                @Path("id") long clanId,
                @Query("page") int page
        );

        @GET("clans/{id}")
        Single<Clan> getClan(
                @Path("id") long clanId
        );

        @POST("clans/leave")
        Single<Response<Void>> leaveClan();

        /**
         * GET reads the notification flag as a scalar Boolean, and the POST and DELETE below turn
         * it on and off.
         */
        @GET("clans/notifications")
        Single<Response<Boolean>> getClanNotifications();

        @POST("clans/notifications")
        Single<Response<Void>> enableClanNotifications();

        @retrofit2.http.DELETE("clans/notifications")
        Single<Response<Void>> disableClanNotifications();

        @retrofit2.http.DELETE("clans/{id}")
        Single<Response<Void>> deleteClan(
                @Path("id") long clanId
        );

        /**
         * user goes in a form field here, while removeClanAdmin below sends it as a query
         * parameter on a DELETE that has no body.
         */
        @FormUrlEncoded
        @PUT("clans/{id}/admin")
        Single<Response<User>> setClanAdmin(
                @Path("id") long clanId,
                @retrofit2.http.Field("user") long userId
        );

        @retrofit2.http.DELETE("clans/{id}/admin")
        Single<Response<User>> removeClanAdmin(
                @Path("id") long clanId,
                @Query("user") long userId
        );

        /**
         * The clan id goes in the path and the member to remove goes in the user query parameter.
         */
        @retrofit2.http.DELETE("clans/{id}/members")
        Single<Response<Void>> removeClanMember(
                @Path("id") long clanId,
                @Query("user") long userId
        );

        /**
         * includePoints is a bare flag in the fixed query, and username, when not null, and page
         * are appended. For example, 7, null, 0 gives clans/7/members?includePoints&page=0.
         */
        @GET("clans/{id}/members?includePoints")
        Single<List<ClanMemberAward>> getClanMemberAwards(
                @Path("id") long clanId,
                @Query("username") String username,
                @Query("page") int page
        );

        /**
         * Same path without includePoints, returning plain users instead of award rows.
         */
        @GET("clans/{id}/members")
        Single<List<User>> searchClanMembers(
                @Path("id") long clanId,
                @Query("username") String username,
                @Query("page") int page
        );

        @GET("clans/requests")
        Single<List<ClanRequest>> getClanRequests(
                @Query("page") int page
        );

        /**
         * Each nullable filter is dropped when null, and page is always sent. For example, null,
         * 3, 5, null, 1 gives clans?country=3&minMembers=5&page=1.
         */
        @GET("clans")
        Single<List<Clan>> searchClans(
                @Query("name") String name,
                @Query("country") Long country,
                @Query("minMembers") Integer minMembers,
                @Query("maxMembers") Integer maxMembers,
                @Query("page") int page
        );

        /**
         * The Authorization header expects a Basic value such as getAppToken returns. grant_type
         * and scope are plain strings supplied by the caller.
         */
        @FormUrlEncoded
        @POST("oauth/token")
        Single<Response<AccessToken>> requestTokenWithPassword(
                @Header("Authorization") String basicAuth,
                @retrofit2.http.Field("username") String username,
                @retrofit2.http.Field("password") String password,
                @retrofit2.http.Field("grant_type") String type,
                @retrofit2.http.Field("scope") String scope
        );

        /**
         * Same token endpoint, sending an idToken field in place of username and password.
         */
        @FormUrlEncoded
        @POST("oauth/token")
        Single<Response<AccessToken>> requestTokenWithIdToken(
                @Header("Authorization") String basicAuth,
                @retrofit2.http.Field("idToken") String idToken,
                @retrofit2.http.Field("grant_type") String type,
                @retrofit2.http.Field("scope") String scope
        );

        /**
         * Same token endpoint, sending id and accessToken fields with the caller's grant_type.
         */
        @FormUrlEncoded
        @POST("oauth/token")
        Single<Response<AccessToken>> requestTokenWithFacebook(
                @Header("Authorization") String basicAuth,
                @retrofit2.http.Field("id") String id,
                @retrofit2.http.Field("accessToken") String accessToken,
                @retrofit2.http.Field("grant_type") String type,
                @retrofit2.http.Field("scope") String scope
        );

        /**
         * appVersion is always sent. A null platform or archiveFeedOffsetDate is left out, and the
         * DateTime is written with its toString.
         */
        @GET("bootstrap")
        Single<BootstrapData> getBootstrap(
                @Query("platform") String platform,
                @Query("appVersion") int apkVersion,
                @Query("archiveFeedOffsetDate") DateTime archiveFeedDate
        );

        @FormUrlEncoded
        @POST("users/me/report")
        Single<Response<Void>> reportUser(
                @retrofit2.http.Field("toReport") long userId,
                @retrofit2.http.Field("message") String message
        );

        @POST("users/me/cheater")
        Single<Response<Void>> reportCheater();

        @POST("users/me/logout")
        Single<Response<Void>> logout();

        /**
         * trainingFlow=true is fixed in the path query. team and userLocation go in the form body
         * and are dropped when null.
         */
        @FormUrlEncoded
        @POST("registrations?trainingFlow=true")
        Single<Response<RegistrationRequest>> createTrainingRegistration(
                @retrofit2.http.Field("team") Long team,
                @retrofit2.http.Field("userLocation") String location
        );

        @POST("registrations/{token}/confirmation")
        Single<Response<Void>> confirmRegistration(
                @Path("token") String confirmationToken
        );

        /**
         * The email, Facebook and Google credential methods share this path and differ only in the
         * form fields they send.
         */
        @FormUrlEncoded
        @POST("registrations/{token}/credentials")
        Single<Response<Void>> submitEmailCredentials(
                @Path("token") String token,
                @retrofit2.http.Field("email") String email,
                @retrofit2.http.Field("password") String password
        );

        @FormUrlEncoded
        @POST("registrations/{token}/credentials")
        Single<Response<Void>> submitFacebookCredentials(
                @Path("token") String token,
                @retrofit2.http.Field("facebookId") String facebookId,
                @retrofit2.http.Field("accessToken") String accessToken
        );

        @FormUrlEncoded
        @POST("registrations/{token}/credentials")
        Single<Response<Void>> submitGoogleCredentials(
                @Path("token") String token,
                @retrofit2.http.Field("googleIdToken") String idToken
        );

        /**
         * Any field given as null is left out of the form body, so the request carries only the
         * supplied values.
         */
        @FormUrlEncoded
        @POST("registrations/{token}/details")
        Single<Response<Void>> submitRegistrationDetails(
                @Path("token") String token,
                @retrofit2.http.Field("username") String username,
                @retrofit2.http.Field("country") Long countryId,
                @retrofit2.http.Field("invitationCode") String invitationCode,
                @retrofit2.http.Field("platform") String platform,
                @retrofit2.http.Field("appToken") String appToken
        );

        /**
         * Same details path, sending only an avatar form field.
         */
        @FormUrlEncoded
        @POST("registrations/{token}/details")
        Single<Response<Void>> submitRegistrationAvatarUrl(
                @Path("token") String token,
                @retrofit2.http.Field("avatar") String avatarUrl
        );

        /**
         * Same details path as a multipart request. The Part must carry its own form-data name,
         * since the annotation gives none, and a null Part is skipped.
         */
        @Multipart
        @POST("registrations/{token}/details")
        Single<Response<Void>> uploadRegistrationAvatar(
                @Path("token") String token,
                @Part MultipartBody.Part avatar
        );

        @FormUrlEncoded
        @POST("account/recovery")
        Single<Response<Void>> requestAccountRecovery(
                @retrofit2.http.Field("email") String email
        );

        @FormUrlEncoded
        @POST("account/recovery/confirmation")
        Single<Response<Void>> confirmAccountRecovery(
                @retrofit2.http.Field("token") String token,
                @retrofit2.http.Field("password") String password
        );

        /**
         * The Part must be built with its form-data name. setAvatarName below posts to the same
         * path as a form instead.
         */
        @Multipart
        @POST("users/me/avatar")
        Single<Response<Void>> uploadAvatar(
                @Part MultipartBody.Part file
        );

        @FormUrlEncoded
        @POST("users/me/avatar")
        Single<Response<Void>> setAvatarName(
                @retrofit2.http.Field("name") String avatarName
        );

        /**
         * All seven flags are primitive booleans, so every call sends the full set of notification
         * settings.
         */
        @FormUrlEncoded
        @PUT("users/me/settings")
        Single<Response<UserSettings>> updateSettings(
                @retrofit2.http.Field("pushNotificationGeneral") boolean notificationGeneral,
                @retrofit2.http.Field("pushNotificationDirectMessage") boolean notificationDirectMessage,
                @retrofit2.http.Field("pushNotificationFieldBesieged") boolean notificationFieldBesieged,
                @retrofit2.http.Field("pushNotificationUpgrade") boolean notificationUpgrade,
                @retrofit2.http.Field("pushNotificationAlert") boolean notificationAlert,
                @retrofit2.http.Field("pushNotificationTopTeams") boolean notificationTopTeams,
                @retrofit2.http.Field("pushNotificationQuestAssigned") boolean notificationQuestAssigned
        );

        @GET("users/me/settings")
        Single<Response<UserSettings>> getUserSettings();

        /**
         * GET reads pending earnings as a plain-text Integer. The POST below claims them and
         * returns the Integer inside a Response.
         */
        @GET("users/me/earnings")
        Single<Integer> getEarnings();

        @POST("users/me/earnings")
        Single<Response<Integer>> claimEarnings();

        /**
         * The Java parameter is named planId, but its value fills the rateId path segment.
         */
        @POST("diamonds/rates/{rateId}")
        Single<Response<Void>> updateDiamondRate(
                @Path("rateId") long planId
        );

        /**
         * Approve and deny below take the same two path ids and differ only in the final path
         * segment.
         */
        @POST("clans/{clanId}/requests/{requestId}/approve")
        Single<Response<Void>> approveClanRequest(
                @Path("clanId") long clanId,
                @Path("requestId") long requestId
        );

        @POST("clans/{clanId}/requests/{requestId}/deny")
        Single<Response<Void>> denyClanRequest(
                @Path("clanId") long clanId,
                @Path("requestId") long requestId
        );

        /**
         * Paged join requests for one clan, whereas getClanRequests above takes only a page.
         */
        @GET("clans/{id}/requests")
        Single<List<ClanRequest>> getClanJoinRequests(
                @Path("id") long clanId,
                @Query("page") int page
        );

        /**
         * joinClan posts to join, while requestToJoinClan below posts to requests for the same
         * clan id.
         */
        @POST("clans/{id}/join")
        Single<Response<Void>> joinClan(
                @Path("id") long clanId
        );

        @POST("clans/{id}/requests")
        Single<Response<Void>> requestToJoinClan(
                @Path("id") long clanId
        );

        @GET("clans/{clanId}/requests/status")
        Single<ClanRequest> getClanRequestStatus(
                @Path("clanId") long clanId
        );

        @retrofit2.http.DELETE("clans/{clanId}/requests/{requestId}")
        Single<Response<Void>> cancelClanRequest(
                @Path("clanId") long clanId,
                @Path("requestId") long requestId
        );

        /**
         * invitee travels in the query, and the POST body is empty.
         */
        @POST("clans/{clanId}/invitations/send")
        Single<Response<Void>> sendClanInvitation(
                @Path("clanId") long clanId,
                @Query("invitee") long userId
        );

        /**
         * Accept, deny and the DELETE below all take the clan id and invitation id as path
         * segments.
         */
        @POST("clans/{clanId}/invitations/{invitationId}/accept")
        Single<Response<Void>> acceptClanInvitation(
                @Path("clanId") long clanId,
                @Path("invitationId") long invitationId
        );

        @POST("clans/{clanId}/invitations/{invitationId}/deny")
        Single<Response<Void>> denyClanInvitation(
                @Path("clanId") long clanId,
                @Path("invitationId") long invitationId
        );

        @retrofit2.http.DELETE("clans/{clanId}/invitations/{invitationId}")
        Single<Response<Void>> deleteClanInvitation(
                @Path("clanId") long clanId,
                @Path("invitationId") long invitationId
        );

        /**
         * The scalar converter writes the String, Long and boolean parts as text/plain, so the
         * name goes out unquoted. A null country or avatar part is skipped.
         */
        @Multipart
        @POST("clans")
        Single<Response<Clan>> createClan(
                @Part("name") String name,
                @Part("country") Long country,
                @Part("invitationOnly") boolean invitationOnly,
                @Part MultipartBody.Part avatar
        );

        /**
         * newOwner is sent in the query of a PUT that has no body.
         */
        @PUT("clans/{id}/ownership")
        Single<Response<Void>> transferClanOwnership(
                @Path("id") long clanId,
                @Query("newOwner") long newOwnerId
        );

        /**
         * Multipart counterpart of updateClan on the same path, with parts converted as in
         * createClan. A null avatar part is skipped.
         */
        @Multipart
        @POST("clans/{id}")
        Single<Response<Clan>> updateClanMultipart(
                @Path("id") long clanId,
                @Part("name") String name,
                @Part("country") Long country,
                @Part("invitationOnly") boolean invitationOnly,
                @Part MultipartBody.Part avatar
        );

        /**
         * Form version of the clan update, with no avatar. A null name or country is left out, and
         * invitationOnly is always sent.
         */
        @FormUrlEncoded
        @POST("clans/{id}")
        Single<Response<Clan>> updateClan(
                @Path("id") long clanId,
                @retrofit2.http.Field("name") String name,
                @retrofit2.http.Field("country") Long country,
                @retrofit2.http.Field("invitationOnly") boolean invitationOnly
        );

        /**
         * The verification header is paired with the primitive challengeId form field, and the
         * ResponseBody is returned raw.
         */
        @FormUrlEncoded
        @POST("rewarded/video/challenge/attempt")
        Single<Response<ResponseBody>> submitChallengeAttempt(
                @Header("X-RW-Verification") String verification,
                @retrofit2.http.Field("challengeId") long challengeId
        );

        /**
         * The challengee id is sent in the user form field, and the created challenge is returned
         * inside a Response.
         */
        @FormUrlEncoded
        @POST("challenges")
        Single<Response<Challenge>> createChallenge(
                @retrofit2.http.Field("user") long challengeeId
        );
    }

}
