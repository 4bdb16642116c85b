/*
 * Holds one player's account, economy counters, skill upgrade schedule, timeout state and profit
 * tiers as a mutable bean that Android can pass between components as a Parcel. writeToParcel and
 * the protected Parcel constructor must stay in lockstep, because the parcel carries no field
 * names, only a sequence of values read back in the same order. Identity is the numeric id alone:
 * equals and hashCode both ignore every other field. A few helpers derive values from the stored
 * state, such as the current and next profit tier, summed earnings, clan permissions, the training
 * state and whether a timeout is still running against the current UTC clock.
 */
package com.lorrodex.teritorio.data.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class User implements Parcelable
{
    /**
     * Role strings compared against clanRole by isClanOwner and isClanAdmin; OWNER satisfies both
     * checks, ADMIN only the admin check, and USER neither.
     */
    public static final String CLAN_ROLE_OWNER = "OWNER";
    public static final String CLAN_ROLE_ADMIN = "ADMIN";
    public static final String CLAN_ROLE_USER = "USER";

    /*********************************/
    /* Private properties            */
    /*********************************/

    /* General properties */
    private long id;
    /**
     * Plain string carried through the parcel like the other text fields; nothing in this class
     * reads or checks it.
     */
    private String appToken;
    private String username;
    private String avatarUrl;
    private String email;
    private boolean emailVerified;
    private Country country;
    private Clan clan;
    private String clanRole;
    private Team favouriteTeam;
    private UserTitle userTitle;
    private UserTitle nextLevelUserTitle;
    /**
     * tokens and tokensLimit are stored independently; no setter or the parcel code keeps tokens
     * within tokensLimit, and the same holds for the daily count/limit pairs below.
     */
    private int tokens;
    private int tokensLimit;
    private int diamonds;
    private long fieldCount;
    private long earnings;
    private int conquersDailyCount;
    private int conquersDailyLimit;
    private int experiencePoints;
    private String promoCode;
    private int invitationAward;
    /**
     * banActive and banExpiration are separate; nothing here derives the flag from the date, and
     * banExpiration may be null.
     */
    private boolean banActive;
    private DateTime banExpiration;

    /* Protection and skill properties */
    private boolean noviceProtectionActive;
    /**
     * Null allowed; it is parcelled with writeSerializable, which writes and restores a null
     * reference as null.
     */
    private DateTime noviceProtectionValidity;
    private int currentDefenseSkillLevel;
    private int maxDefenseSkillLevel;
    /**
     * Each of the four skills (defense, mobility, leadership, prosperity) uses the same six-field
     * block: current level, max level, next activation date, price, speed price and period. The
     * parcel code writes and reads each block in exactly that order.
     */
    private DateTime nextDefenseSkillLevelActivationDate;
    private int nextDefenseSkillLevelPrice;
    private int nextDefenseSkillLevelSpeedPrice;
    private int nextDefenseSkillLevelPeriod;
    private int currentMobilitySkillLevel;
    private int maxMobilitySkillLevel;
    private DateTime nextMobilitySkillLevelActivationDate;
    private int nextMobilitySkillLevelPrice;
    private int nextMobilitySkillLevelSpeedPrice;
    private int nextMobilitySkillLevelPeriod;
    private int currentLeadershipSkillLevel;
    private int maxLeadershipSkillLevel;
    private DateTime nextLeadershipSkillLevelActivationDate;
    private int nextLeadershipSkillLevelPrice;
    private int nextLeadershipSkillLevelSpeedPrice;
    private int nextLeadershipSkillLevelPeriod;
    private int currentProsperitySkillLevel;
    private int maxProsperitySkillLevel;
    private DateTime nextProsperitySkillLevelActivationDate;
    private int nextProsperitySkillLevelPrice;
    private int nextProsperitySkillLevelSpeedPrice;
    private int nextProsperitySkillLevelPeriod;

    /* Timeout properties */
    private boolean timeoutActive;
    /**
     * Read by isTimeoutActiveNow only after timeoutActive is true, so its value matters only while
     * the flag is set.
     */
    private DateTime timeoutExpiration;
    private int timeoutPrice;

    /**
     * Ordered tiers; getCurrentProfit, getNextProfit and getTotalProfitEarnings all treat list
     * position as tier order and the first entry whose isActive() is true as the current tier.
     * Reordering the list changes all three results. Null is tolerated by those helpers and is the
     * default after the no-arg constructor.
     */
    private List<ProfitLevel> profitLevels;
    private int points;
    private int award;
    private int challengesDailyCount;
    private int challengesDailyLimit;
    /**
     * Compared against the literals "IN_PROGRESS" and "TRANSITION" by isTrainingInProgress and
     * isTrainingInTransition; any other value, including null, makes both return false.
     */
    private String trainingState;

    /*********************************/
    /* Parcelable methods            */
    /*********************************/
    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>()
    {
        // Android rebuilds the object through this creator, which delegates all field reading to
        // the protected Parcel constructor.
        public User createFromParcel(Parcel in)
        {
            return new User(in);
        }

        public User[] newArray(int size)
        {
            // Returns an array of the requested size whose slots are all null; Android fills them
            // afterwards.
            return new User[size];
        }
    };

    @Override
    public int describeContents()
    {
        // Zero tells Android that no file descriptors are embedded in the parcelled data.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // The order of these writes is the wire format. The Parcel constructor reads the same
        // sequence, so a field added, removed or moved here must change at the same position
        // there, or every later value is read into the wrong field.
        parcel.writeLong(id);
        parcel.writeString(appToken);
        parcel.writeString(username);
        parcel.writeString(avatarUrl);
        parcel.writeString(email);
        // Booleans travel as a single byte, 1 or 0, and are read back with != 0, so any nonzero
        // byte restores true.
        parcel.writeByte((byte) (emailVerified ? 1 : 0));
        // writeParcelable records the nested object's class with its data, which is why the reader
        // must pass a class loader; a null reference is written and restored as null.
        parcel.writeParcelable(country, flags);
        parcel.writeParcelable(clan, flags);
        parcel.writeString(clanRole);
        parcel.writeParcelable(favouriteTeam, flags);
        parcel.writeParcelable(userTitle, flags);
        parcel.writeParcelable(nextLevelUserTitle, flags);
        parcel.writeInt(tokens);
        parcel.writeInt(tokensLimit);
        parcel.writeInt(diamonds);
        parcel.writeLong(fieldCount);
        parcel.writeLong(earnings);
        parcel.writeInt(conquersDailyCount);
        parcel.writeInt(conquersDailyLimit);
        parcel.writeInt(experiencePoints);
        parcel.writeString(promoCode);
        parcel.writeInt(invitationAward);
        parcel.writeByte((byte) (banActive ? 1 : 0));
        // DateTime goes through Java serialization rather than a primitive encoding; the reader
        // casts the result back to DateTime.
        parcel.writeSerializable(banExpiration);

        parcel.writeByte((byte) (noviceProtectionActive ? 1 : 0));
        parcel.writeSerializable(noviceProtectionValidity);
        parcel.writeInt(currentDefenseSkillLevel);
        parcel.writeInt(maxDefenseSkillLevel);
        parcel.writeSerializable(nextDefenseSkillLevelActivationDate);
        parcel.writeInt(nextDefenseSkillLevelPrice);
        parcel.writeInt(nextDefenseSkillLevelSpeedPrice);
        parcel.writeInt(nextDefenseSkillLevelPeriod);
        parcel.writeInt(currentMobilitySkillLevel);
        parcel.writeInt(maxMobilitySkillLevel);
        parcel.writeSerializable(nextMobilitySkillLevelActivationDate);
        parcel.writeInt(nextMobilitySkillLevelPrice);
        parcel.writeInt(nextMobilitySkillLevelSpeedPrice);
        parcel.writeInt(nextMobilitySkillLevelPeriod);
        parcel.writeInt(currentLeadershipSkillLevel);
        parcel.writeInt(maxLeadershipSkillLevel);
        parcel.writeSerializable(nextLeadershipSkillLevelActivationDate);
        parcel.writeInt(nextLeadershipSkillLevelPrice);
        parcel.writeInt(nextLeadershipSkillLevelSpeedPrice);
        parcel.writeInt(nextLeadershipSkillLevelPeriod);
        parcel.writeInt(currentProsperitySkillLevel);
        parcel.writeInt(maxProsperitySkillLevel);
        parcel.writeSerializable(nextProsperitySkillLevelActivationDate);
        parcel.writeInt(nextProsperitySkillLevelPrice);
        parcel.writeInt(nextProsperitySkillLevelSpeedPrice);
        parcel.writeInt(nextProsperitySkillLevelPeriod);
        parcel.writeByte((byte) (timeoutActive ? 1 : 0));
        parcel.writeSerializable(timeoutExpiration);
        parcel.writeInt(timeoutPrice);
        // Writes the element count followed by each element; the reader rebuilds the elements with
        // ProfitLevel.CREATOR.
        parcel.writeTypedList(profitLevels);
        parcel.writeInt(points);
        parcel.writeInt(award);
        parcel.writeInt(challengesDailyCount);
        parcel.writeInt(challengesDailyLimit);
        // Last value in the sequence; the constructor reads trainingState last as well.
        parcel.writeString(trainingState);
    }

    /*********************************/
    /* Constructors                  */
    /*********************************/
    public User() {}

    /**
     * Used only through CREATOR; it must consume values in exactly the order writeToParcel
     * produced them.
     */
    protected User(Parcel parcel)
    {
        id = parcel.readLong();
        appToken = parcel.readString();
        username = parcel.readString();
        avatarUrl = parcel.readString();
        email = parcel.readString();
        emailVerified = parcel.readByte() != 0;
        // The class loader given here is used to instantiate the nested Parcelable named in the
        // parcel.
        country = parcel.readParcelable(Country.class.getClassLoader());
        clan = parcel.readParcelable(Clan.class.getClassLoader());
        clanRole = parcel.readString();
        favouriteTeam = parcel.readParcelable(Team.class.getClassLoader());
        userTitle = parcel.readParcelable(UserTitle.class.getClassLoader());
        nextLevelUserTitle = parcel.readParcelable(UserTitle.class.getClassLoader());
        tokens = parcel.readInt();
        tokensLimit = parcel.readInt();
        diamonds = parcel.readInt();
        fieldCount = parcel.readLong();
        earnings = parcel.readLong();
        conquersDailyCount = parcel.readInt();
        conquersDailyLimit = parcel.readInt();
        experiencePoints = parcel.readInt();
        promoCode = parcel.readString();
        invitationAward = parcel.readInt();
        banActive = parcel.readByte() != 0;
        // A null written by writeSerializable comes back as null, so the cast passes and the field
        // stays null.
        banExpiration = (DateTime) parcel.readSerializable();

        noviceProtectionActive = parcel.readByte() != 0;
        noviceProtectionValidity = (DateTime) parcel.readSerializable();
        currentDefenseSkillLevel = parcel.readInt();
        maxDefenseSkillLevel = parcel.readInt();
        nextDefenseSkillLevelActivationDate = (DateTime) parcel.readSerializable();
        nextDefenseSkillLevelPrice = parcel.readInt();
        nextDefenseSkillLevelSpeedPrice = parcel.readInt();
        nextDefenseSkillLevelPeriod = parcel.readInt();
        currentMobilitySkillLevel = parcel.readInt();
        maxMobilitySkillLevel = parcel.readInt();
        nextMobilitySkillLevelActivationDate = (DateTime) parcel.readSerializable();
        nextMobilitySkillLevelPrice = parcel.readInt();
        nextMobilitySkillLevelSpeedPrice = parcel.readInt();
        nextMobilitySkillLevelPeriod = parcel.readInt();
        currentLeadershipSkillLevel = parcel.readInt();
        maxLeadershipSkillLevel = parcel.readInt();
        nextLeadershipSkillLevelActivationDate = (DateTime) parcel.readSerializable();
        nextLeadershipSkillLevelPrice = parcel.readInt();
        nextLeadershipSkillLevelSpeedPrice = parcel.readInt();
        nextLeadershipSkillLevelPeriod = parcel.readInt();
        currentProsperitySkillLevel = parcel.readInt();
        maxProsperitySkillLevel = parcel.readInt();
        nextProsperitySkillLevelActivationDate = (DateTime) parcel.readSerializable();
        nextProsperitySkillLevelPrice = parcel.readInt();
        nextProsperitySkillLevelSpeedPrice = parcel.readInt();
        nextProsperitySkillLevelPeriod = parcel.readInt();
        timeoutActive = parcel.readByte() != 0;
        timeoutExpiration = (DateTime) parcel.readSerializable();
        timeoutPrice = parcel.readInt();
        // readTypedList fills an existing list instead of returning one, so a fresh list is
        // created first; after unparcelling the field is therefore a list, possibly empty, rather
        // than null.
        profitLevels = new ArrayList<>();
        parcel.readTypedList(profitLevels, ProfitLevel.CREATOR);
        points = parcel.readInt();
        award = parcel.readInt();
        challengesDailyCount = parcel.readInt();
        challengesDailyLimit = parcel.readInt();
        trainingState = parcel.readString();
    }

    /*********************************/
    /* Class methods                 */
    /*********************************/
    @Override
    public int hashCode()
    {
        // Derived from id only, which keeps it consistent with equals. An id of 0 gives 159; id 7
        // gives 159 + "7".hashCode(), which is 159 + 55 = 214.
        return 159 + (id != 0 ? Long.toString(id).hashCode() : 0);
    }

    @Override
    public boolean equals(Object object)
    {
        // Identical references are equal without comparing fields.
        if (this == object) return true;
        // Requires the exact same runtime class, so a User and an instance of a subclass are never
        // equal even with matching ids.
        if (object == null || getClass() != object.getClass()) return false;

        User user = (User)object;

        // Only the id is compared, so two distinct users that both still have the default id 0
        // compare as equal.
        return id == user.id;
    }

    /*********************************/
    /* Getters/Setters               */
    /*********************************/
    public String getAppToken()
    {
        return appToken;
    }

    public void setAppToken(String appToken)
    {
        this.appToken = appToken;
    }

    public String getAvatarUrl()
    {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl)
    {
        this.avatarUrl = avatarUrl;
    }

    public int getAward()
    {
        return award;
    }

    public void setAward(int award)
    {
        this.award = award;
    }

    public DateTime getBanExpiration()
    {
        return banExpiration;
    }

    public void setBanExpiration(DateTime banExpiration)
    {
        this.banExpiration = banExpiration;
    }

    public int getChallengesDailyCount()
    {
        return challengesDailyCount;
    }

    public void setChallengesDailyCount(int challengesDailyCount)
    {
        this.challengesDailyCount = challengesDailyCount;
    }

    public int getChallengesDailyLimit()
    {
        return challengesDailyLimit;
    }

    public void setChallengesDailyLimit(int challengesDailyLimit)
    {
        this.challengesDailyLimit = challengesDailyLimit;
    }

    public Clan getClan()
    {
        return clan;
    }

    public void setClan(Clan clan)
    {
        this.clan = clan;
    }

    public String getClanRole()
    {
        return clanRole;
    }

    public void setClanRole(String clanRole)
    {
        this.clanRole = clanRole;
    }

    public int getConquersDailyCount()
    {
        return conquersDailyCount;
    }

    public void setConquersDailyCount(int conquersDailyCount)
    {
        this.conquersDailyCount = conquersDailyCount;
    }

    public int getConquersDailyLimit()
    {
        return conquersDailyLimit;
    }

    public void setConquersDailyLimit(int conquersDailyLimit) {
        this.conquersDailyLimit = conquersDailyLimit;
    }

    public Country getCountry() {
        return country;
    }
    public void setCountry(Country country) {
        this.country = country;
    }
    public int getCurrentDefenseSkillLevel() {
        return currentDefenseSkillLevel;
    }
    public void setCurrentDefenseSkillLevel(int currentDefenseSkillLevel) {
        this.currentDefenseSkillLevel = currentDefenseSkillLevel;
    }
    public int getCurrentLeadershipSkillLevel() {
        return currentLeadershipSkillLevel;
    }
    public void setCurrentLeadershipSkillLevel(int currentLeadershipSkillLevel) {
        this.currentLeadershipSkillLevel = currentLeadershipSkillLevel;
    }
    public int getCurrentMobilitySkillLevel() {
        return currentMobilitySkillLevel;
    }
    public void setCurrentMobilitySkillLevel(int currentMobilitySkillLevel) {
        this.currentMobilitySkillLevel = currentMobilitySkillLevel;
    }

    /**
     * Walks the list in order and returns the first active tier. It returns null when the list is
     * null, empty, or has no active entry.
     */
    public ProfitLevel getCurrentProfit()
    {
        if (profitLevels != null)
        {
            for (ProfitLevel profitLevel : profitLevels)
            {
                if (profitLevel.isActive())
                {
                    return profitLevel;
                }
            }
        }

        return null;
    }

    public int getCurrentProsperitySkillLevel() {
        return currentProsperitySkillLevel;
    }
    public void setCurrentProsperitySkillLevel(int currentProsperitySkillLevel) {
        this.currentProsperitySkillLevel = currentProsperitySkillLevel;
    }
    public int getDiamonds() {
        return diamonds;
    }
    public void setDiamonds(int diamonds) {
        this.diamonds = diamonds;
    }
    public long getEarnings() {
        return earnings;
    }
    public void setEarnings(long earnings) {
        this.earnings = earnings;
    }
    public String getEmail()
    {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
    public int getExperiencePoints() {
        return experiencePoints;
    }
    public void setExperiencePoints(int experiencePoints) {
        this.experiencePoints = experiencePoints;
    }
    /**
     * Null-safe shortcut: returns null when no favourite team is set, otherwise that team's emblem
     * URL.
     */
    public String getFavoriteTeamImage() {
        return (favouriteTeam == null ? null : favouriteTeam.getEmblemUrl());
    }
    public Team getFavouriteTeam() {
        return favouriteTeam;
    }
    public void setFavouriteTeam(Team favouriteTeam) {
        this.favouriteTeam = favouriteTeam;
    }
    public long getFieldCount() {
        return fieldCount;
    }
    public void setFieldCount(long fieldCount) {
        this.fieldCount = fieldCount;
    }
    public long getId() {
        return id;
    }
    public void setId(long id) {
        this.id = id;
    }
    public int getInvitationAward() {
        return invitationAward;
    }
    public void setInvitationAward(int invitationAward) {
        this.invitationAward = invitationAward;
    }
    public int getMaxDefenseSkillLevel() {
        return maxDefenseSkillLevel;
    }
    public void setMaxDefenseSkillLevel(int maxDefenseSkillLevel) {
        this.maxDefenseSkillLevel = maxDefenseSkillLevel;
    }
    public int getMaxLeadershipSkillLevel() {
        return maxLeadershipSkillLevel;
    }
    public void setMaxLeadershipSkillLevel(int maxLeadershipSkillLevel) {
        this.maxLeadershipSkillLevel = maxLeadershipSkillLevel;
    }
    public int getMaxMobilitySkillLevel() {
        return maxMobilitySkillLevel;
    }
    public void setMaxMobilitySkillLevel(int maxMobilitySkillLevel) {
        this.maxMobilitySkillLevel = maxMobilitySkillLevel;
    }
    public int getMaxProsperitySkillLevel() {
        return maxProsperitySkillLevel;
    }
    public void setMaxProsperitySkillLevel(int maxProsperitySkillLevel) {
        this.maxProsperitySkillLevel = maxProsperitySkillLevel;
    }
    public DateTime getNextDefenseSkillLevelActivationDate() {
        return nextDefenseSkillLevelActivationDate;
    }
    public void setNextDefenseSkillLevelActivationDate(DateTime nextDefenseSkillLevelActivationDate) {
        this.nextDefenseSkillLevelActivationDate = nextDefenseSkillLevelActivationDate;
    }
    public int getNextDefenseSkillLevelPeriod() {
        return nextDefenseSkillLevelPeriod;
    }
    public void setNextDefenseSkillLevelPeriod(int nextDefenseSkillLevelPeriod) {
        this.nextDefenseSkillLevelPeriod = nextDefenseSkillLevelPeriod;
    }
    public int getNextDefenseSkillLevelPrice() {
        return nextDefenseSkillLevelPrice;
    }
    public void setNextDefenseSkillLevelPrice(int nextDefenseSkillLevelPrice) {
        this.nextDefenseSkillLevelPrice = nextDefenseSkillLevelPrice;
    }
    public int getNextDefenseSkillLevelSpeedPrice() {
        return nextDefenseSkillLevelSpeedPrice;
    }
    public void setNextDefenseSkillLevelSpeedPrice(int nextDefenseSkillLevelSpeedPrice) {
        this.nextDefenseSkillLevelSpeedPrice = nextDefenseSkillLevelSpeedPrice;
    }
    public DateTime getNextLeadershipSkillLevelActivationDate() {
        return nextLeadershipSkillLevelActivationDate;
    }
    public void setNextLeadershipSkillLevelActivationDate(DateTime nextLeadershipSkillLevelActivationDate) {
        this.nextLeadershipSkillLevelActivationDate = nextLeadershipSkillLevelActivationDate;
    }
    public int getNextLeadershipSkillLevelPeriod() {
        return nextLeadershipSkillLevelPeriod;
    }
    public void setNextLeadershipSkillLevelPeriod(int nextLeadershipSkillLevelPeriod) {
        this.nextLeadershipSkillLevelPeriod = nextLeadershipSkillLevelPeriod;
    }
    public int getNextLeadershipSkillLevelPrice() {
        return nextLeadershipSkillLevelPrice;
    }
    public void setNextLeadershipSkillLevelPrice(int nextLeadershipSkillLevelPrice) {
        this.nextLeadershipSkillLevelPrice = nextLeadershipSkillLevelPrice;
    }
    public int getNextLeadershipSkillLevelSpeedPrice() {
        return nextLeadershipSkillLevelSpeedPrice;
    }
    public void setNextLeadershipSkillLevelSpeedPrice(int nextLeadershipSkillLevelSpeedPrice) {
        this.nextLeadershipSkillLevelSpeedPrice = nextLeadershipSkillLevelSpeedPrice;
    }
    public UserTitle getNextLevelUserTitle() {
        return nextLevelUserTitle;
    }
    public void setNextLevelUserTitle(UserTitle nextLevelUserTitle) {
        this.nextLevelUserTitle = nextLevelUserTitle;
    }
    public DateTime getNextMobilitySkillLevelActivationDate() {
        return nextMobilitySkillLevelActivationDate;
    }
    public void setNextMobilitySkillLevelActivationDate(DateTime nextMobilitySkillLevelActivationDate) {
        this.nextMobilitySkillLevelActivationDate = nextMobilitySkillLevelActivationDate;
    }
    public int getNextMobilitySkillLevelPeriod() {
        return nextMobilitySkillLevelPeriod;
    }
    public void setNextMobilitySkillLevelPeriod(int nextMobilitySkillLevelPeriod) {
        this.nextMobilitySkillLevelPeriod = nextMobilitySkillLevelPeriod;
    }
    public int getNextMobilitySkillLevelPrice() {
        return nextMobilitySkillLevelPrice;
    }
    public void setNextMobilitySkillLevelPrice(int nextMobilitySkillLevelPrice) {
        this.nextMobilitySkillLevelPrice = nextMobilitySkillLevelPrice;
    }
    public int getNextMobilitySkillLevelSpeedPrice() {
        return nextMobilitySkillLevelSpeedPrice;
    }
    public void setNextMobilitySkillLevelSpeedPrice(int nextMobilitySkillLevelSpeedPrice) {
        this.nextMobilitySkillLevelSpeedPrice = nextMobilitySkillLevelSpeedPrice;
    }

    /**
     * Returns the entry right after the first active tier that has a successor. With tiers [A, B
     * active, C] it returns C. With [A, B, C active] the active tier is last, the bounds check
     * fails and the result is null. A null or empty list, or no active entry at all, also gives
     * null.
     */
    public ProfitLevel getNextProfit()
    {
        if (profitLevels != null)
        {
            for (int i = 0; i < profitLevels.size(); i++)
            {
                if (profitLevels.get(i).isActive())
                {
                    // Guards the i + 1 lookup so that an active last entry does not index past the
                    // end of the list.
                    if (i + 1 < profitLevels.size())
                    {
                        return profitLevels.get(i + 1);
                    }
                }
            }
        }

        return null;
    }

    public DateTime getNextProsperitySkillLevelActivationDate() {
        return nextProsperitySkillLevelActivationDate;
    }
    public void setNextProsperitySkillLevelActivationDate(DateTime nextProsperitySkillLevelActivationDate) {
        this.nextProsperitySkillLevelActivationDate = nextProsperitySkillLevelActivationDate;
    }
    public int getNextProsperitySkillLevelPeriod() {
        return nextProsperitySkillLevelPeriod;
    }
    public void setNextProsperitySkillLevelPeriod(int nextProsperitySkillLevelPeriod) {
        this.nextProsperitySkillLevelPeriod = nextProsperitySkillLevelPeriod;
    }
    public int getNextProsperitySkillLevelPrice() {
        return nextProsperitySkillLevelPrice;
    }
    public void setNextProsperitySkillLevelPrice(int nextProsperitySkillLevelPrice) {
        this.nextProsperitySkillLevelPrice = nextProsperitySkillLevelPrice;
    }
    public int getNextProsperitySkillLevelSpeedPrice() {
        return nextProsperitySkillLevelSpeedPrice;
    }
    public void setNextProsperitySkillLevelSpeedPrice(int nextProsperitySkillLevelSpeedPrice) {
        this.nextProsperitySkillLevelSpeedPrice = nextProsperitySkillLevelSpeedPrice;
    }
    public DateTime getNoviceProtectionValidity()
    {
        return noviceProtectionValidity;
    }
    public void setNoviceProtectionValidity(DateTime noviceProtectionValidity)
    {
        this.noviceProtectionValidity = noviceProtectionValidity;
    }
    public int getPoints() {
        return points;
    }
    public void setPoints(int points) {
        this.points = points;
    }
    /**
     * Returns the field itself, so changes the caller makes to the list are seen by the profit
     * helpers in this class.
     */
    public List<ProfitLevel> getProfitLevels()
    {
        return profitLevels;
    }
    public void setProfitLevels(List<ProfitLevel> profitLevels)
    {
        this.profitLevels = profitLevels;
    }
    public String getPromoCode() {
        return promoCode;
    }
    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }
    public DateTime getTimeoutExpiration()
    {
        return timeoutExpiration;
    }
    public void setTimeoutExpiration(DateTime timeoutExpiration)
    {
        this.timeoutExpiration = timeoutExpiration;
    }
    public int getTimeoutPrice()
    {
        return timeoutPrice;
    }
    public void setTimeoutPrice(int timeoutPrice)
    {
        this.timeoutPrice = timeoutPrice;
    }
    public int getTokens() {
        return tokens;
    }
    public void setTokens(int tokens) {
        this.tokens = tokens;
    }
    public int getTokensLimit() {
        return tokensLimit;
    }
    public void setTokensLimit(int tokensLimit) {
        this.tokensLimit = tokensLimit;
    }

    /**
     * Decimal text of the current token count; for example, 1200 becomes "1200".
     */
    public String getTokensString()
    {
        return String.valueOf(tokens);
    }

    /**
     * Sums getEarnings of each tier from the start of the list up to and including the first
     * active one. With earnings 10, 20 and 30 and the second tier active, the result is 10 + 20 =
     * 30. If no tier is active, all tiers are summed. A null list gives 0.
     */
    public int getTotalProfitEarnings()
    {
        int totalEarnings = 0;

        if (profitLevels != null)
        {
            for (ProfitLevel profitLevel : profitLevels)
            {
                totalEarnings += profitLevel.getEarnings();

                if (profitLevel.isActive())
                {
                    // Stops after adding the active tier, so tiers beyond the current one do not
                    // count toward the total.
                    break;
                }
            }
        }

        return totalEarnings;
    }

    public String getTrainingState() {
        return trainingState;
    }
    public void setTrainingState(String trainingState) {
        this.trainingState = trainingState;
    }
    public UserTitle getUserTitle() {
        return userTitle;
    }
    public void setUserTitle(UserTitle userTitle) {
        this.userTitle = userTitle;
    }
    public String getUsername() {
        return username;
    }
    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * True only when this user belongs to the given clan and holds the OWNER or ADMIN role; a role
     * alone is not enough if clan membership differs.
     */
    public boolean isAdminOfClan(Clan clan)
    {
        return isMemberOfClan(clan) && isClanAdmin();
    }

    public boolean isBanActive()
    {
        return banActive;
    }
    public void setBanActive(boolean banActive)
    {
        this.banActive = banActive;
    }

    public boolean isClanAdmin()
    {
        // The constants are the receivers of equals, so a null clanRole simply yields false.
        return CLAN_ROLE_OWNER.equals(clanRole) || CLAN_ROLE_ADMIN.equals(clanRole);
    }

    public boolean isClanOwner()
    {
        return CLAN_ROLE_OWNER.equals(clanRole);
    }

    public boolean isEmailVerified()
    {
        return emailVerified;
    }

    public void setEmailVerified(boolean emailVerified)
    {
        this.emailVerified = emailVerified;
    }

    public boolean isMemberOfClan(Clan clan)
    {
        // Short-circuits to false when this user has no clan. Otherwise it dereferences the
        // argument, so passing null while this.clan is set throws a NullPointerException.
        return this.clan != null && this.clan.getId() == clan.getId();
    }

    public boolean isNoviceProtectionActive()
    {
        return noviceProtectionActive;
    }
    public void setNoviceProtectionActive(boolean noviceProtectionActive)
    {
        this.noviceProtectionActive = noviceProtectionActive;
    }

    public boolean isTrainingInProgress()
    {
        // Exact, case-sensitive match on the stored state string.
        return "IN_PROGRESS".equals(trainingState);
    }
    public boolean isTrainingInTransition()
    {
        return "TRANSITION".equals(trainingState);
    }

    public boolean isTimeoutActive()
    {
        // Returns the raw flag without looking at timeoutExpiration; use isTimeoutActiveNow to
        // also check the clock.
        return timeoutActive;
    }

    public boolean isTimeoutActiveNow()
    {
        // The flag must be set and the current UTC instant must fall before the expiration. With
        // the flag set and expiration ten minutes ahead the result is true; once that moment
        // passes it returns false, even though timeoutActive still reads true.
        return timeoutActive && DateTime.now(DateTimeZone.UTC).isBefore(timeoutExpiration);
    }

    public boolean isUserLevelEqualOrGreater(int level)
    {
        // A missing title gives false for any level. A title at level 5 gives true for arguments 5
        // and below and false for 6.
        return this.userTitle != null && this.userTitle.getLevel() >= level;
    }

    public void setTimeoutActive(boolean timeoutActive)
    {
        this.timeoutActive = timeoutActive;
    }
}
