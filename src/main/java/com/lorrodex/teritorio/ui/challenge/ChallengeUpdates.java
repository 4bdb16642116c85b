/*
 * Passes Challenge objects from callers of publish to subscribers of observeChallenges through one
 * shared instance, created on the first getInstance call. Because the subject is a PublishSubject,
 * a subscriber receives only the challenges published after it subscribes.
 */
package com.lorrodex.teritorio.ui.challenge;

import com.lorrodex.teritorio.data.models.Challenge;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class ChallengeUpdates {

    private static ChallengeUpdates instance;
    private final PublishSubject<Challenge> subject = PublishSubject.create();

    public static ChallengeUpdates getInstance() {
        if (instance == null) {
            instance = new ChallengeUpdates();
        }
        return instance;
    }

    public void publish(Challenge challenge) {
        subject.onNext(challenge);
    }

    /**
     * Returns the subject typed as an Observable, so callers holding this reference can subscribe
     * but cannot push items without a cast.
     */
    public Observable<Challenge> observeChallenges() {
        return subject;
    }

    public boolean hasObservers() {
        return subject.hasObservers();

    }
}
