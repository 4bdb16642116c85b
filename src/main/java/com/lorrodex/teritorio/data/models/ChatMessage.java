/*
 * Holds one chat message with author, optional target, text, type and date, and derives display
 * values from the author and target while allowing either to be null. The type string is classed
 * by two constants, and isCallClanType is true for either one.
 */
package com.lorrodex.teritorio.data.models;

import org.joda.time.DateTime;

public class ChatMessage {

    public static final String TYPE_ATTACK = "CALL_TO_ATTACK";
    public static final String TYPE_HELP = "CALL_FOR_HELP";

    private User author;
    private String conversationToken;
    private DateTime date;
    private String id;
    private User target;
    private String text;
    private String type;

    public User getAuthor() {
        return author;
    }

    public long getAuthorId() {
        // -1 stands for no author; getAuthorImage and getAuthorName return null in the same case.
        return author != null ? author.getId() : -1;
    }

    public String getAuthorImage() {
        return author != null ? author.getAvatarUrl() : null;
    }

    public String getAuthorName() {
        return author != null ? author.getUsername() : null;
    }

    public String getConversationToken() {
        return conversationToken;
    }

    public DateTime getDate() {
        return date;
    }

    public String getId() {
        return id;
    }

    public User getTarget() {
        return target;
    }

    public String getTargetName() {
        return target != null ? target.getUsername() : null;
    }

    public String getText() {
        return text;
    }

    public String getType() {
        return type;
    }

    /**
     * Messages whose type matches neither constant, or is null, give false; putting the constant
     * first in equals keeps a null type from throwing.
     */
    public boolean isCallClanType() {
        return isCallForHelp() || isCallToAttack();
    }

    public boolean isCallForHelp() {
        return TYPE_HELP.equals(type);
    }

    public boolean isCallToAttack() {
        return TYPE_ATTACK.equals(type);
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public void setConversationToken(String conversationToken) {
        this.conversationToken = conversationToken;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTarget(User target) {
        this.target = target;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(String type) {
        this.type = type;
    }
}
