/*
 * A process-wide relay of TeamsInfo events backed by a PublishSubject. Events reach only the
 * subscribers attached when publish is called, and nothing is replayed to later ones.
 */
package com.lorrodex.teritorio.ui.map;

import com.lorrodex.teritorio.data.models.TeamsInfo;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class TeamsInfoEventBus {
    private static TeamsInfoEventBus instance;

    public static TeamsInfoEventBus getInstance() {
        if (instance == null) instance = new TeamsInfoEventBus();
        return instance;
    }

    private final PublishSubject<TeamsInfo> subject;

    public TeamsInfoEventBus() {
        subject = PublishSubject.create();
    }

    public void publish(TeamsInfo event) {
        subject.onNext(event);
    }

    public Observable<TeamsInfo> observe() {
        return subject;
    }

    /**
     * True only while at least one subscriber is attached; with none, publish simply drops the
     * event.
     */
    public boolean hasObservers() {
        return subject.hasObservers();
    }

}
