/*
 * Models a chat conversation tied to a clan, a team or a list of participants, along with its
 * channel name, token and last message. The display helpers pick what to show from whichever of
 * these is present. getSingleParticipant serves as the fallback for the name and the image, and
 * each caller passes its own user id so that user can be skipped.
 */
package com.lorrodex.teritorio.data.models;

import android.content.Context;
import android.text.TextUtils;

import com.lorrodex.teritorio.R;

import java.util.List;

public class Conversation {

    private long id;

    private List<User> participants;

    private String name;

    private String channelName;

    private String token;

    private Clan clan;

    private Team team;

    private ChatMessage lastMessage;

    public String getChannelName() {
        return channelName;
    }

    public Clan getClan() {
        return clan;
    }

    /**
     * Checks in order: clan name, then a team title built from a string resource with the team
     * name, then a non-empty name, then the other user in a two-person chat. It returns null when
     * none applies, for example with no clan, team or name and three participants.
     */
    public String getDisplayName(Context context, long currentUserId) {
        if (clan != null) {
            return clan.getName();
        } else if (team != null) {
            return context.getString(R.string.conversation_team_chat_title, team.getName());
        } else if (!TextUtils.isEmpty(name)) {
            return name;
        } else {
            User singleParticipant = getSingleParticipant(currentUserId);
            return singleParticipant != null ? singleParticipant.getUsername() : null;
        }
    }

    public long getId() {
        return id;
    }

    /**
     * Follows the same order as getDisplayName but without the name step: clan icon, team emblem,
     * then the other user's avatar, or null.
     */
    public String getImageUrl(long currentUserId) {
        if (clan != null) {
            return clan.getIconUrl();
        } else if (team != null) {
            return team.getEmblemUrl();
        } else {
            User singleParticipant = getSingleParticipant(currentUserId);
            return singleParticipant != null ? singleParticipant.getAvatarUrl() : null;
        }
    }

    public ChatMessage getLastMessage() {
        return lastMessage;
    }

    public String getName() {
        return name;
    }

    public List<User> getParticipants() {
        return participants;
    }

    /**
     * Joins every username except the current user's with ", ". For example, users alpha, me and
     * beta give "alpha, beta". Null participants give null, and a list holding only the current
     * user gives an empty string.
     */
    public String getParticipantsText(long currentUserId) {
        if (participants != null) {
            StringBuilder participantsText = new StringBuilder();
            for (User user : participants) {
                if (user.getId() != currentUserId) {
                    if (participantsText.length() != 0) {
                        participantsText.append(", ");
                    }
                    participantsText.append(user.getUsername());
                }
            }
            return participantsText.toString();
        }

        return null;
    }

    /**
     * Only a list of exactly two users counts. It returns the first user whose id differs from
     * currentUserId, or null if both ids match or the size is not two.
     */
    public User getSingleParticipant(long currentUserId) {
        if (participants != null && participants.size() == 2) {
            for (User participant : participants) {
                if (participant.getId() != currentUserId) {
                    return participant;
                }
            }
        }

        return null;
    }

    public Team getTeam() {
        return team;
    }

    public String getToken() {
        return token;
    }

    /**
     * && binds tighter than ||, so this reads (more than two participants) or (a clan is set). For
     * example, three participants and no clan give true.
     */
    public boolean isClanChat() {
        return participants != null && participants.size() > 2 || clan != null;
    }

    public boolean isTeamChat() {
        return team != null;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public void setClan(Clan clan) {
        this.clan = clan;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLastMessage(ChatMessage lastMessage) {
        this.lastMessage = lastMessage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setParticipants(List<User> participants) {
        this.participants = participants;
    }

    public void setTeam(Team team) {
        this.team = team;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
