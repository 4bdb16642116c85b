/*
 * Lazily created singleton bus: refresh pushes true through a PublishSubject to whoever is
 * subscribed through observe at that moment. The value carries no data, and late subscribers miss
 * earlier signals.
 */
package com.lorrodex.teritorio.ui.attack;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class AttackRefreshBus {

    private static AttackRefreshBus instance;

    private final PublishSubject<Boolean> refreshSubject = PublishSubject.create();

    public static AttackRefreshBus getInstance() {
        if (instance == null) {
            instance = new AttackRefreshBus();
        }
        return instance;
    }

    public Observable<Boolean> observe() {
        return refreshSubject;
    }

    public void refresh() {
        refreshSubject.onNext(true);
    }
}
