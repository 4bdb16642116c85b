/*
 * Keeps one shared record of the chat channel currently on screen, and relays channel names to
 * subscribers. setActiveChannel cancels the notification tagged with that channel before recording
 * it. isActiveChannel compares against the record, and clearActiveChannel resets it so that no
 * channel matches. publishEvent pushes a name into a PublishSubject exposed by getEvents, so each
 * subscriber sees only events published after it subscribed.
 */
package com.lorrodex.teritorio.ui.chat;

import android.app.NotificationManager;
import android.content.Context;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class ActiveChatTracker {

    private static ActiveChatTracker instance;

    private String activeChannel;
    private final PublishSubject<String> channelEvents = PublishSubject.create();

    public static ActiveChatTracker getInstance() {
        if(instance == null) {
            instance = new ActiveChatTracker();
        }
        return instance;
    }

    public void setActiveChannel(Context context, String channel) {
        // Clear the notification already shown for this chat
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(channel, 2);
        this.activeChannel = channel;
    }

    public void publishEvent(String channel) {
        channelEvents.onNext(channel);
    }

    public Observable<String> getEvents() {

        return channelEvents;
    }

    public boolean isActiveChannel(String channel) {
        // A null argument never matches, even after clearActiveChannel has set the record to null.
        return channel != null && channel.equals(activeChannel);
    }

    public void clearActiveChannel() {
        this.activeChannel = null;
    }
}
