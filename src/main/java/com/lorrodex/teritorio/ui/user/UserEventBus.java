/*
 * Process-wide channel for integer events, backed by an RxJava PublishSubject. publish pushes a
 * value to every current subscriber of getSubject, and subscribers get only values published after
 * they subscribe. getInstance creates the single instance lazily, without locking.
 */
package com.lorrodex.teritorio.ui.user;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class UserEventBus {

    private static UserEventBus instance;
    private final PublishSubject<Integer> subject = PublishSubject.create();

    public static UserEventBus getInstance() {
        if (instance == null) instance = new UserEventBus();
        return instance;
    }

    public void publish(Integer event) {
        subject.onNext(event);
    }

    public Observable<Integer> getSubject() {
        return subject;
    }

    /**
     * Lets publishers check whether anyone is listening before sending.
     */
    public boolean hasObservers() {
        return subject.hasObservers();
    }
}
