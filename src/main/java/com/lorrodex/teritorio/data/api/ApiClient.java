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

import io.reactivex.k;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.ac;
import okhttp3.w;

import org.joda.time.DateTime;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.b.e;
import retrofit2.b.f;
import retrofit2.b.i;
import retrofit2.b.o;
import retrofit2.b.p;
import retrofit2.b.q;
import retrofit2.b.s;
import retrofit2.b.t;
import retrofit2.b.u;

public class ApiClient {

    private static ApiClient instance;
    private static Retrofit retrofit;
    private OkHttpClient client;
    private ApiService service;

    public ApiClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.a(10, TimeUnit.SECONDS);
        builder.b(15, TimeUnit.SECONDS);
        builder.c(15, TimeUnit.SECONDS);
        // Keeps at most 5 idle connections, each for up to 30 seconds before it is evicted.
        builder.connectionPool(new ConnectionPool(5, 30L, TimeUnit.SECONDS));
        builder.a(new AuthInterceptor());

        // All builder settings are made above this line, since this client is the one handed to
        // Retrofit below.
        client = builder.a();

        // The Retrofit is kept in a static field, so every constructor call replaces it for all
        // callers of getRetrofit, even though getInstance keeps returning the first ApiClient.
        retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/")
                .client(client)
                .a(retrofit2.a.b.c_2.a())
                .a(retrofit2.a.a.a_2.a(App.getGson()))
                .a(new RxCallAdapterFactory(
                        io.reactivex.e.a_2.b(),
                        io.reactivex.a.b.a_2.a()
                ))
                .a();

        // Retrofit builds a proxy from the declarations in ApiService. A method it cannot map
        // fails when that method is first used, not here.
        service = retrofit.create(ApiService.class);
    }

    /**
     * Creates the shared client lazily on first call; later calls return that same object.
     */
    public static ApiClient getInstance() {
        if(instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Unlike getService and getClient, this does not go through getInstance. It returns null until
     * some ApiClient has been constructed. After a second construction it returns the Retrofit of
     * the newest object, not that of the singleton.
     */
    public static Retrofit getRetrofit() {
        return retrofit;
    }

    /**
     * Calling this creates the singleton, and with it the HTTP client and Retrofit, if none exists
     * yet.
     */
    public static ApiService getService() {
        return getInstance().service;
    }

    public static OkHttpClient getClient() {
        return getInstance().client;
    }

    // Basic authorization value for the OAuth client credentials
    public static String getAppToken() {
        // Credentials.basic joins the two values as id:secret, Base64-encodes them and prefixes
        // the word Basic. The value is rebuilt on every call.
        return Credentials.basic("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");
    }

    /**
     * Several methods below share a path and differ only in the parameters they send or in fixed
     * query text written into the path. The method name alone picks the variant, so keep such
     * groups in step when a path changes.
     */
    public interface ApiService {

        /**
         * country and season are boxed Long and may be null, while hallOfFame is a primitive and
         * always has a value.
         */
        @f(a = "stats/general")
        k<StatsGlobal> getGlobalStats(
                @t(a = "country") Long country,
                @t(a = "season") Long season,
                @t(a = "hallOfFame") boolean hallOfFame
                );

        @f(a = "stats/top/teams")
        k<List<StatsTeam>> getTopTeamStats(
                @u(a = true) Map<String, String> options
        );

        @f(a = "stats/top/clans")
        k<List<StatsClan>> getTopClanStats(
                @u(a = true) Map<String, String> options
        );

        @f(a = "stats/top/users")
        k<List<StatsUser>> getTopUserStats(
                @u(a = true) Map<String, String> options
        );

        @f(a = "stats/top/users/me/rank")
        k<Map<String, String>> getMyUserRank(
                @u(a = true) Map<String, String> options
        );

        @f(a = "awards/season/users")
        k<Response<List<StatsAward>>> getSeasonUserAwards(
                @t(a = "country") Long country
        );

        @f(a = "awards/season/clans")
        k<Response<List<StatsAward>>> getSeasonClanAwards(
                @t(a = "country") Long country
        );

        @f(a = "teams")
        k<Response<List<Team>>> getTeams(
                @t(a = "country") Long country,
                @t(a = "page") int page
        );

        /**
         * The page is fixed in the path, so this only ever fetches the first page of seasons.
         */
        @f(a = "seasons?page=1")
        k<List<Season>> getSeasons();

        @f(a = "teams/popular")
        k<Response<List<Team>>> getPopularTeams();

        @f(a = "archive/feed")
        k<List<ArchiveFeedEntry>> getArchiveFeed();

        @f(a = "archive/feed/count")
        k<Integer> getArchiveFeedCount(
                @t(a = "startDate") DateTime fromDate
        );

        @f(a = "archive/users/earnings")
        k<List<UserEarningsArchiveEntry>> getUserEarnings(
                @t(a = "page") int page
        );

        /**
         * The as=assaulted and as=attacker values are fixed in these two paths. Both methods read
         * the same archive resource from opposite sides.
         */
        @f(a = "archive/fields/attacks?as=assaulted")
        k<List<FieldAttackArchiveEntry>> getAssaultedFieldAttacks(
                @t(a = "page") int page
        );

        @f(a = "archive/fields/attacks?as=attacker")
        k<List<FieldAttackArchiveEntry>> getAttackerFieldAttacks(
                @t(a = "page") int page
        );

        @f(a = "archive/fields/boosts")
        k<List<FieldBoostArchiveEntry>> getFieldBoosts(
                @t(a = "page") int page
        );

        @f(a = "archive/users/timeouts")
        k<List<UserTimeoutArchiveEntry>> getUserTimeouts(
                @t(a = "page") int page
        );

        @f(a = "archive/fields/improvements")
        k<List<FieldImprovementArchiveEntry>> getFieldImprovements(
                @t(a = "page") int page
        );

        @f(a = "archive/users/improvements")
        k<List<UserImprovementArchiveEntry>> getUserImprovements(
                @t(a = "page") int page
        );

        @f(a = "archive/fields/timeouts")
        k<List<FieldTimeoutArchiveEntry>> getFieldTimeouts(
                @t(a = "page") int page
        );

        /**
         * The rewarded-video calls and submitChallengeAttempt all pass their verification string
         * under the X-RW-Verification name. Keep that name the same across them.
         */
        @o(a = "rewarded/video/tokens")
        k<Response<ac>> submitTokenReward(
                @i(a = "X-RW-Verification") String token
        );

        @o(a = "rewarded/video/conquers")
        k<Response<ac>> submitConquerReward(
                @i(a = "X-RW-Verification") String token
        );

        /**
         * planId fills the path, and the package name and purchase token are sent with it.
         */
        @e
        @o(a = "diamonds/plans/{planId}/android")
        k<Response<Void>> verifyAndroidPurchase(
                @s(a = "planId") String planId,
                @retrofit2.b.c_2(a = "packageName") String packageName,
                @retrofit2.b.c_2(a = "purchaseToken") String purchaseToken
        );

        @f(a = "diamonds/plans")
        k<List<Plan>> getDiamondPlans();

        @f(a = "diamonds/rates")
        k<List<Plan>> getDiamondRates();

        @f(a = "users/me")
        k<Response<User>> getMe();

        @f(a = "users/me/timeout")
        k<Response<TimeoutData>> getTimeout();

        @o(a = "users/me/timeout")
        k<Response<Void>> startUserTimeout();

        @retrofit2.b.b_2(a = "users/me/timeout")
        k<Response<Void>> removeUserTimeout();

        @f(a = "users/me/fields/attacked")
        k<List<AttackResponse>> getAttackedFields();

        /**
         * As with the archive attacks, the as value in the path selects the challenger or the
         * challengee list.
         */
        @f(a = "challenges?as=challenger")
        k<List<Challenge>> getChallengesAsChallenger();

        @f(a = "challenges?as=challengee")
        k<List<Challenge>> getChallengesAsChallengee();

        @f(a = "challenges/{id}")
        k<Challenge> getChallenge(
                @s(a = "id") String id
        );

        @f(a = "challenges/finished")
        k<List<Challenge>> getFinishedChallenges(
                @t(a = "count") int count
        );

        @f(a = "clans/challenges/finished")
        k<List<ClanChallenge>> getFinishedClanChallenges();

        /**
         * The count of 5 is part of the path, so callers cannot ask for more or fewer results.
         * getFinishedChallenges, by contrast, takes its count as an argument.
         */
        @f(a = "clans/challenges/pairs/{id}/finished?count=5")
        k<List<ClanChallengeUserPair>> getClanChallengePairResults(
                @s(a = "id") Long clanChallengeId
        );

        @o(a = "challenges/{id}/rematches")
        k<Response<Challenge>> requestRematch(
                @s(a = "id") long id
        );

        @f(a = "challenges/stake")
        k<Integer> getChallengeStake();

        @f(a = "challenges/suggestions")
        k<List<User>> getChallengeSuggestions(
                @t(a = "count") int count
        );

        @o(a = "users/me/ban")
        k<Response<Void>> banUser();

        @f(a = "geo/countries")
        k<List<GeoLocation>> getGeoCountries();

        @f(a = "geo")
        k<GeoResults> searchGeo(
                @t(a = "query") String query,
                @t(a = "country") Long countryId
        );

        @f(a = "countries/teams")
        k<Response<List<Country>>> getTeamCountries();

        @f(a = "countries")
        k<Response<List<Country>>> getCountries();

        @f(a = "countries/user")
        k<Response<Country>> getUserCountry();

        @f(a = "avatars")
        k<Response<LinkedHashMap<String, String>>> getAvatars();

        @f(a = "users/me/fields")
        k<Response<List<Field>>> getMyFields(
                @t(a = "userLocation") String location,
                @t(a = "sort") String order,
                @t(a = "sortDirection") String direction,
                @t(a = "page") int page
        );

        @f(a = "users/{userId}/fields")
        k<Response<List<Field>>> getUserFields(
                @s(a = "userId") long userId,
                @t(a = "userLocation") String location,
                @t(a = "sort") String order,
                @t(a = "page") int page
        );

        @f(a = "fields/nearest/occupied")
        k<Field> getNearestOccupiedField(
                @t(a = "location") String location
        );

        @f(a = "fields/nearest/empty")
        k<Field> getNearestEmptyField(
                @t(a = "location") String location
        );

        /**
         * expand=false is fixed in the path, and the result is typed as String rather than Field,
         * so this interface does not map the response to model objects.
         */
        @f(a = "fields?expand=false")
        k<Response<String>> getFieldsInBounds(
                @t(a = "lowerPoint") String lowerPoint,
                @t(a = "upperPoint") String upperPoint,
                @t(a = "zoom") String zoom,
                @t(a = "userLocation") String location
        );

        @f(a = "fields/{centerPoint}")
        k<Response<Field>> getField(
                @s(a = "centerPoint") String centerPoint,
                @t(a = "userLocation") String location
        );

        /**
         * Same path as getField, but without userLocation.
         */
        @f(a = "fields/{centerPoint}")
        k<Response<Field>> getFieldById(
                @s(a = "centerPoint") String centerPoint
        );

        @f(a = "search")
        k<List<SearchResponse>> search(
                @t(a = "q") String query
        );

        @f(a = "search/users")
        k<List<SearchResponse>> searchUserResults(
                @t(a = "q") String query
        );

        @f(a = "search/fields")
        k<List<SearchResponse>> searchFields(
                @t(a = "q") String query
        );

        @f(a = "search/locations")
        k<List<SearchResponse>> searchLocations(
                @t(a = "q") String query
        );

        @e
        @p(a = "users/me")
        k<User> updateUser(
                @retrofit2.b.c_2(a = "platform") String pushPlatform,
                @retrofit2.b.c_2(a = "appToken") String pushAppToken
        );

        @e
        @p(a = "users/me/profit")
        k<Response<Void>> setProfit(@retrofit2.b.c_2(a = "faster") boolean isFaster);

        @retrofit2.b.b_2(a = "users/me/profit")
        k<Response<Void>> removeProfit();

        /**
         * Each skill setter takes a faster flag and has a matching remove method on the same path.
         * setProfit and removeProfit follow the same pattern.
         */
        @p(a = "users/me/skills/defense")
        k<Response<Void>> setDefenseSkill(@t(a = "faster") boolean isFaster);

        @retrofit2.b.b_2(a = "users/me/skills/defense")
        k<Response<Void>> removeDefenseSkill();

        @p(a = "users/me/skills/mobility")
        k<Response<Void>> setMobilitySkill(@t(a = "faster") boolean isFaster);

        @retrofit2.b.b_2(a = "users/me/skills/mobility")
        k<Response<Void>> removeMobilitySkill();

        @p(a = "users/me/skills/leadership")
        k<Response<Void>> setLeadershipSkill(@t(a = "faster") boolean isFaster);

        @retrofit2.b.b_2(a = "users/me/skills/leadership")
        k<Response<Void>> removeLeadershipSkill();

        @p(a = "users/me/skills/prosperity")
        k<Response<Void>> setProsperitySkill(@t(a = "faster") boolean isFaster);

        @retrofit2.b.b_2(a = "users/me/skills/prosperity")
        k<Response<Void>> removeProsperitySkill();

        @retrofit2.b.b_2(a = "fields/{centerPoint}/profit")
        k<Response<Field>> removeFieldProfit(@s(a = "centerPoint") String centerPoint);

        @e
        @p(a = "fields/{centerPoint}")
        k<Response<Field>> updateField(
                @s(a = "centerPoint") String centerPoint,
                @retrofit2.b.c_2(a = "name") String name,
                @retrofit2.b.c_2(a = "favourite") boolean favorite
        );

        @o(a = "users/me/confirmation")
        k<Response<Void>> confirmUser();

        /**
         * isUserBlocked, blockUser and unblockUser share users/blocking. They pass the target as
         * user rather than in the path.
         */
        @f(a = "users/blocking")
        k<Response<Boolean>> isUserBlocked(@t(a = "user") long userId);

        @o(a = "users/blocking")
        k<Response<Void>> blockUser(@t(a = "user") long userId);

        @retrofit2.b.b_2(a = "users/blocking")
        k<Response<Void>> unblockUser(@t(a = "user") long userId);

        @f(a = "chats/{token}")
        k<Conversation> getConversation(
                @s(a = "token") String conversationToken
        );

        /**
         * Shares the chats path with getConversations. A participant id yields one Conversation; a
         * page number yields a list.
         */
        @f(a = "chats")
        k<Conversation> getConversationWith(
                @t(a = "participant") long userId
        );

        @f(a = "chats")
        k<List<Conversation>> getConversations(
                @t(a = "page") int page
        );

        @f(a = "chats/messages")
        k<List<ChatMessage>> getChatMessages(
                @t(a = "conversation") String conversationToken,
                @t(a = "after") String messageTimestamp
        );

        /**
         * Both send methods target chats/messages. This one addresses a user by participant id,
         * the next one an existing conversation by token, so each request carries exactly one of
         * the two.
         */
        @e
        @o(a = "chats/messages")
        k<Response<ChatMessage>> sendChatMessage(
                @retrofit2.b.c_2(a = "text") String message,
                @retrofit2.b.c_2(a = "participant") long receiverId
        );

        @e
        @o(a = "chats/messages")
        k<Response<ChatMessage>> sendConversationMessage(
                @retrofit2.b.c_2(a = "text") String message,
                @retrofit2.b.c_2(a = "conversation") String conversationToken
        );

        @e
        @o(a = "chats/messages/call")
        k<Response<Void>> sendCall(
                @retrofit2.b.c_2(a = "target") long receiverId,
                @retrofit2.b.c_2(a = "type") String action
        );

        @retrofit2.b.b_2(a = "chats/{token}")
        k<Response<Void>> deleteConversation(
                @s(a = "token") String conversationToken
        );

        @f(a = "users/{id}")
        k<Response<User>> getUser(
                @s(a = "id") String userId
        );

        /**
         * team, country and page are boxed and may be null. searchUsersByName uses the same path
         * with only a username.
         */
        @f(a = "users/search")
        k<List<User>> searchUsers(
                @t(a = "username") String username,
                @t(a = "team") Long team,
                @t(a = "country") Long country,
                @t(a = "excludeClanMembers") boolean excludeClanMembers,
                @t(a = "page") Integer page
        );

        @f(a = "users/search")
        k<List<User>> searchUsersByName(
                @t(a = "username") String username
        );

        @o(a = "fields/{centerPoint}/boost")
        k<Response<Field>> boostField(
                @s(a = "centerPoint") String centerPoint
        );

        @retrofit2.b.b_2(a = "fields/{centerPoint}/boost")
        k<Response<Field>> removeFieldBoost(
                @s(a = "centerPoint") String centerPoint
        );

        @o(a = "fields/{centerPoint}/timeout")
        k<Response<Field>> timeoutField(
                @s(a = "centerPoint") String centerPoint,
                @t(a = "duration") String duration
        );

        @retrofit2.b.b_2(a = "fields/{centerPoint}/timeout")
        k<Response<Field>> removeFieldTimeout(
                @s(a = "centerPoint") String centerPoint
        );

        @e
        @o(a = "fields/{centerPoint}/attacks")
        k<Response<ac>> attackField(
                @s(a = "centerPoint") String centerPoint,
                @retrofit2.b.c_2(a = "userLocation") String userLocation
        );

        @e
        @o(a = "rewarded/video/field/protection")
        k<Response<ac>> rewardFieldProtection(
                @i(a = "X-RW-Verification") String token,
                @retrofit2.b.c_2(a = "fieldCenter") String fieldCenter
        );

        @p(a = "fields/{centerPoint}/protection")
        k<Response<Field>> setFieldProtection(
                @s(a = "centerPoint") String centerPoint,
                @t(a = "instantMax") boolean instantMax
        );

        @retrofit2.b.b_2(a = "fields/{centerPoint}/protection")
        k<Response<Field>> removeFieldProtection(
                @s(a = "centerPoint") String centerPoint
        );

        @p(a = "fields/{centerPoint}/profit")
        k<Response<Field>> setFieldProfit(
                @s(a = "centerPoint") String centerPoint,
                @t(a = "faster") boolean isFaster
        );

        @e
        @o(a = "clans/challenges/requests")
        k<Response<Void>> requestClanChallenges(
                @retrofit2.b.c_2(a = "participants") List<Long> participantIds
        );


        @f(a = "clans/challenges/count/options")
        k<List<Integer>> getClanChallengeCountOptions();

        @f(a = "clans/challenges/info")
        k<Response<ClanChallengeInfo>> getClanChallengeInfo();

        @f(a = "clans/challenges/active/check")
        k<Response<Void>> checkActiveClanChallenge();

        @f(a = "clans/challenges/reward")
        k<Integer> getClanChallengeReward();

        @f(a = "users/quests")
        k<QuestInfo> getQuestInfo();

        @f(a = "users/quests/training")
        k<List<Quest>> getTrainingQuests();

        @o(a = "users/quests/{id}/claim")
        k<Response<Void>> claimQuestReward(
                @s(a = "id") Long questId
        );

        @f(a = "training")
        k<TrainingInfo> getTrainingInfo();

        @o(a = "training/simulation/attack")
        k<Response<Void>> simulateTrainingAttack();

        @o(a = "training/simulation/challenge")
        k<Response<Void>> simulateTrainingChallenge();

        @f(a = "clans/invitations")
        k<List<ClanInvitation>> getClanInvitations(
                @t(a = "page") int page
        );

        @f(a = "clans/{id}/invitations")
        k<List<ClanInvitation>> getClanInvitationsPage(
                @s(a = "id") long clanId,
                @t(a = "page") int page
        );

        @f(a = "clans/{id}")
        k<Clan> getClan(
                @s(a = "id") long clanId
        );

        @o(a = "clans/leave")
        k<Response<Void>> leaveClan();

        @f(a = "clans/notifications")
        k<Response<Boolean>> getClanNotifications();

        @o(a = "clans/notifications")
        k<Response<Void>> enableClanNotifications();

        @retrofit2.b.b_2(a = "clans/notifications")
        k<Response<Void>> disableClanNotifications();

        @retrofit2.b.b_2(a = "clans/{id}")
        k<Response<Void>> deleteClan(
                @s(a = "id") long clanId
        );

        @e
        @p(a = "clans/{id}/admin")
        k<Response<User>> setClanAdmin(
                @s(a = "id") long clanId,
                @retrofit2.b.c_2(a = "user") long userId
        );

        @retrofit2.b.b_2(a = "clans/{id}/admin")
        k<Response<User>> removeClanAdmin(
                @s(a = "id") long clanId,
                @t(a = "user") long userId
        );

        @retrofit2.b.b_2(a = "clans/{id}/members")
        k<Response<Void>> removeClanMember(
                @s(a = "id") long clanId,
                @t(a = "user") long userId
        );

        /**
         * includePoints sits in the path with no value, as a bare flag. searchClanMembers uses the
         * same path without it and returns User instead of ClanMemberAward.
         */
        @f(a = "clans/{id}/members?includePoints")
        k<List<ClanMemberAward>> getClanMemberAwards(
                @s(a = "id") long clanId,
                @t(a = "username") String username,
                @t(a = "page") int page
        );

        @f(a = "clans/{id}/members")
        k<List<User>> searchClanMembers(
                @s(a = "id") long clanId,
                @t(a = "username") String username,
                @t(a = "page") int page
        );

        @f(a = "clans/requests")
        k<List<ClanRequest>> getClanRequests(
                @t(a = "page") int page
        );

        @f(a = "clans")
        k<List<Clan>> searchClans(
                @t(a = "name") String name,
                @t(a = "country") Long country,
                @t(a = "minMembers") Integer minMembers,
                @t(a = "maxMembers") Integer maxMembers,
                @t(a = "page") int page
        );

        /**
         * Three token requests share oauth/token and differ by their credential fields. grant_type
         * and scope come from the caller, so the grant type passed must fit the fields that method
         * sends.
         */
        @e
        @o(a = "oauth/token")
        k<Response<AccessToken>> requestTokenWithPassword(
                @i(a = "Authorization") String basicAuth,
                @retrofit2.b.c_2(a = "username") String username,
                @retrofit2.b.c_2(a = "password") String password,
                @retrofit2.b.c_2(a = "grant_type") String type,
                @retrofit2.b.c_2(a = "scope") String scope
        );

        @e
        @o(a = "oauth/token")
        k<Response<AccessToken>> requestTokenWithIdToken(
                @i(a = "Authorization") String basicAuth,
                @retrofit2.b.c_2(a = "idToken") String idToken,
                @retrofit2.b.c_2(a = "grant_type") String type,
                @retrofit2.b.c_2(a = "scope") String scope
        );

        @e
        @o(a = "oauth/token")
        k<Response<AccessToken>> requestTokenWithFacebook(
                @i(a = "Authorization") String basicAuth,
                @retrofit2.b.c_2(a = "id") String id,
                @retrofit2.b.c_2(a = "accessToken") String accessToken,
                @retrofit2.b.c_2(a = "grant_type") String type,
                @retrofit2.b.c_2(a = "scope") String scope
        );

        @f(a = "bootstrap")
        k<BootstrapData> getBootstrap(
                @t(a = "platform") String platform,
                @t(a = "appVersion") int apkVersion,
                @t(a = "archiveFeedOffsetDate") DateTime archiveFeedDate
        );

        @e
        @o(a = "users/me/report")
        k<Response<Void>> reportUser(
                @retrofit2.b.c_2(a = "toReport") long userId,
                @retrofit2.b.c_2(a = "message") String message
        );

        @o(a = "users/me/cheater")
        k<Response<Void>> reportCheater();

        @o(a = "users/me/logout")
        k<Response<Void>> logout();

        /**
         * trainingFlow=true is fixed in the path, so every registration created through this
         * method is a training one.
         */
        @e
        @o(a = "registrations?trainingFlow=true")
        k<Response<RegistrationRequest>> createTrainingRegistration(
                @retrofit2.b.c_2(a = "team") Long team,
                @retrofit2.b.c_2(a = "userLocation") String location
        );

        @o(a = "registrations/{token}/confirmation")
        k<Response<Void>> confirmRegistration(
                @s(a = "token") String confirmationToken
        );

        /**
         * The credentials path has three variants: email with password, Facebook id with access
         * token, or a Google id token. The token in the path ties each to one registration.
         */
        @e
        @o(a = "registrations/{token}/credentials")
        k<Response<Void>> submitEmailCredentials(
                @s(a = "token") String token,
                @retrofit2.b.c_2(a = "email") String email,
                @retrofit2.b.c_2(a = "password") String password
        );

        @e
        @o(a = "registrations/{token}/credentials")
        k<Response<Void>> submitFacebookCredentials(
                @s(a = "token") String token,
                @retrofit2.b.c_2(a = "facebookId") String facebookId,
                @retrofit2.b.c_2(a = "accessToken") String accessToken
        );

        @e
        @o(a = "registrations/{token}/credentials")
        k<Response<Void>> submitGoogleCredentials(
                @s(a = "token") String token,
                @retrofit2.b.c_2(a = "googleIdToken") String idToken
        );

        /**
         * The details path is also posted three ways: full form fields, an avatar URL alone, or an
         * avatar upload. All three address the same registration token.
         */
        @e
        @o(a = "registrations/{token}/details")
        k<Response<Void>> submitRegistrationDetails(
                @s(a = "token") String token,
                @retrofit2.b.c_2(a = "username") String username,
                @retrofit2.b.c_2(a = "country") Long countryId,
                @retrofit2.b.c_2(a = "invitationCode") String invitationCode,
                @retrofit2.b.c_2(a = "platform") String platform,
                @retrofit2.b.c_2(a = "appToken") String appToken
        );

        @e
        @o(a = "registrations/{token}/details")
        k<Response<Void>> submitRegistrationAvatarUrl(
                @s(a = "token") String token,
                @retrofit2.b.c_2(a = "avatar") String avatarUrl
        );

        @retrofit2.b.l
        @o(a = "registrations/{token}/details")
        k<Response<Void>> uploadRegistrationAvatar(
                @s(a = "token") String token,
                @q w.b_2 avatar
        );

        @e
        @o(a = "account/recovery")
        k<Response<Void>> requestAccountRecovery(
                @retrofit2.b.c_2(a = "email") String email
        );

        @e
        @o(a = "account/recovery/confirmation")
        k<Response<Void>> confirmAccountRecovery(
                @retrofit2.b.c_2(a = "token") String token,
                @retrofit2.b.c_2(a = "password") String password
        );

        @retrofit2.b.l
        @o(a = "users/me/avatar")
        k<Response<Void>> uploadAvatar(
                @q w.b_2 file
        );

        @e
        @o(a = "users/me/avatar")
        k<Response<Void>> setAvatarName(
                @retrofit2.b.c_2(a = "name") String avatarName
        );

        @e
        @p(a = "users/me/settings")
        k<Response<UserSettings>> updateSettings(
                @retrofit2.b.c_2(a = "pushNotificationGeneral") boolean notificationGeneral,
                @retrofit2.b.c_2(a = "pushNotificationDirectMessage") boolean notificationDirectMessage,
                @retrofit2.b.c_2(a = "pushNotificationFieldBesieged") boolean notificationFieldBesieged,
                @retrofit2.b.c_2(a = "pushNotificationUpgrade") boolean notificationUpgrade,
                @retrofit2.b.c_2(a = "pushNotificationAlert") boolean notificationAlert,
                @retrofit2.b.c_2(a = "pushNotificationTopTeams") boolean notificationTopTeams,
                @retrofit2.b.c_2(a = "pushNotificationQuestAssigned") boolean notificationQuestAssigned
        );

        @f(a = "users/me/settings")
        k<Response<UserSettings>> getUserSettings();

        @f(a = "users/me/earnings")
        k<Integer> getEarnings();

        @o(a = "users/me/earnings")
        k<Response<Integer>> claimEarnings();

        /**
         * The rateId slot in the path is filled from the argument named planId.
         */
        @o(a = "diamonds/rates/{rateId}")
        k<Response<Void>> updateDiamondRate(
                @s(a = "rateId") long planId
        );

        @o(a = "clans/{clanId}/requests/{requestId}/approve")
        k<Response<Void>> approveClanRequest(
                @s(a = "clanId") long clanId,
                @s(a = "requestId") long requestId
        );

        @o(a = "clans/{clanId}/requests/{requestId}/deny")
        k<Response<Void>> denyClanRequest(
                @s(a = "clanId") long clanId,
                @s(a = "requestId") long requestId
        );

        @f(a = "clans/{id}/requests")
        k<List<ClanRequest>> getClanJoinRequests(
                @s(a = "id") long clanId,
                @t(a = "page") int page
        );

        @o(a = "clans/{id}/join")
        k<Response<Void>> joinClan(
                @s(a = "id") long clanId
        );

        @o(a = "clans/{id}/requests")
        k<Response<Void>> requestToJoinClan(
                @s(a = "id") long clanId
        );

        @f(a = "clans/{clanId}/requests/status")
        k<ClanRequest> getClanRequestStatus(
                @s(a = "clanId") long clanId
        );

        @retrofit2.b.b_2(a = "clans/{clanId}/requests/{requestId}")
        k<Response<Void>> cancelClanRequest(
                @s(a = "clanId") long clanId,
                @s(a = "requestId") long requestId
        );

        @o(a = "clans/{clanId}/invitations/send")
        k<Response<Void>> sendClanInvitation(
                @s(a = "clanId") long clanId,
                @t(a = "invitee") long userId
        );

        @o(a = "clans/{clanId}/invitations/{invitationId}/accept")
        k<Response<Void>> acceptClanInvitation(
                @s(a = "clanId") long clanId,
                @s(a = "invitationId") long invitationId
        );

        @o(a = "clans/{clanId}/invitations/{invitationId}/deny")
        k<Response<Void>> denyClanInvitation(
                @s(a = "clanId") long clanId,
                @s(a = "invitationId") long invitationId
        );

        @retrofit2.b.b_2(a = "clans/{clanId}/invitations/{invitationId}")
        k<Response<Void>> deleteClanInvitation(
                @s(a = "clanId") long clanId,
                @s(a = "invitationId") long invitationId
        );

        @retrofit2.b.l
        @o(a = "clans")
        k<Response<Clan>> createClan(
                @q(a = "name") String name,
                @q(a = "country") Long country,
                @q(a = "invitationOnly") boolean invitationOnly,
                @q w.b_2 avatar
        );

        @p(a = "clans/{id}/ownership")
        k<Response<Void>> transferClanOwnership(
                @s(a = "id") long clanId,
                @t(a = "newOwner") long newOwnerId
        );

        /**
         * Same clans/{id} path as updateClan. This variant also carries an avatar; the plain one
         * sends only name, country and invitationOnly.
         */
        @retrofit2.b.l
        @o(a = "clans/{id}")
        k<Response<Clan>> updateClanMultipart(
                @s(a = "id") long clanId,
                @q(a = "name") String name,
                @q(a = "country") Long country,
                @q(a = "invitationOnly") boolean invitationOnly,
                @q w.b_2 avatar
        );

        @e
        @o(a = "clans/{id}")
        k<Response<Clan>> updateClan(
                @s(a = "id") long clanId,
                @retrofit2.b.c_2(a = "name") String name,
                @retrofit2.b.c_2(a = "country") Long country,
                @retrofit2.b.c_2(a = "invitationOnly") boolean invitationOnly
        );

        @e
        @o(a = "rewarded/video/challenge/attempt")
        k<Response<ac>> submitChallengeAttempt(
                @i(a = "X-RW-Verification") String verification,
                @retrofit2.b.c_2(a = "challengeId") long challengeId
        );

        @e
        @o(a = "challenges")
        k<Response<Challenge>> createChallenge(
                @retrofit2.b.c_2(a = "user") long challengeeId
        );
    }

}
