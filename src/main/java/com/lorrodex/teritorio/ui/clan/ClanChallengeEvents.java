/*
 * Holds one shared pair of RxJava PublishSubjects that carry clan challenge win info and text
 * messages from publishers to subscribers. Publishers call the publish methods. Subscribers get
 * only items emitted after they subscribe, because a PublishSubject does not replay earlier items.
 */
package com.lorrodex.teritorio.ui.clan;

import com.lorrodex.teritorio.data.models.ClanChallengeWinInfo;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class ClanChallengeEvents {
    private static ClanChallengeEvents instance;
    private final PublishSubject<ClanChallengeWinInfo> winInfoSubject = PublishSubject.create();
    private final PublishSubject<String> messageSubject = PublishSubject.create();

    /**
     * Creates the single instance on the first call and returns that same instance on every later
     * call.
     */
    public static ClanChallengeEvents getInstance() {
        if (instance == null) {
            instance = new ClanChallengeEvents();
        }

        return instance;
    }

    public void publishWinInfo(ClanChallengeWinInfo info) {
        winInfoSubject.onNext(info);
    }

    public void publishMessage(String message) {
        messageSubject.onNext(message);
    }

    public Observable<ClanChallengeWinInfo> observeWinInfo() {
        return winInfoSubject;
    }

    /**
     * True while at least one observer is subscribed to the win-info stream.
     */
    public boolean hasWinInfoObservers() {
        return winInfoSubject.hasObservers();
    }

    public Observable<String> observeMessages() {
        return messageSubject;
    }
}
