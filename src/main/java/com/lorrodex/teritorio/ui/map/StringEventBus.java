/*
 * A process-wide relay of string events backed by a PublishSubject. publish pushes an event only
 * to the subscribers attached at that moment, so a later subscriber never sees earlier events.
 */
package com.lorrodex.teritorio.ui.map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class StringEventBus {
    private static StringEventBus instance;

    public static StringEventBus getInstance() {
        if (instance == null) instance = new StringEventBus();
        return instance;
    }

    private final PublishSubject<String> subject;

    /**
     * A directly constructed bus has its own subject and is not connected to the shared instance.
     */
    public StringEventBus() {
        subject = PublishSubject.create();
    }

    public void publish(String event) {
        subject.onNext(event);
    }

    public Observable<String> observe() {
        return subject;
    }

    public boolean hasObservers() {
        return subject.hasObservers();
    }

}
