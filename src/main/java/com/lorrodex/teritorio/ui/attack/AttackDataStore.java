/*
 * Process-wide holder that pushes attack events through a hot subject and keeps a map from message
 * text to attack name. The two parts are independent: publish never touches the map, and clear
 * leaves subscribers in place.
 */
package com.lorrodex.teritorio.ui.attack;

import android.support.v4.util.ArrayMap;

import com.lorrodex.teritorio.data.models.AttackData;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.util.Collection;
import java.util.Map;

public class AttackDataStore {

    private static AttackDataStore instance;

    /**
     * A PublishSubject delivers only to subscribers present when publish runs, so an event
     * published with no observer is dropped; hasObservers lets callers check first.
     */
    private final PublishSubject<AttackData> attackSubject = PublishSubject.create();

    private Map<String, String> messages = new ArrayMap<>();

    public static AttackDataStore getInstance() {
        if (instance == null) {
            instance = new AttackDataStore();
        }
        return instance;
    }

    public void publish(AttackData attackData) {
        attackSubject.onNext(attackData);
    }

    public void remove(String message) {
        messages.remove(message);
    }

    public void put(String message, String attackName) {
        messages.put(message, attackName);
    }

    public Observable<AttackData> observe() {
        return attackSubject;
    }

    public boolean hasObservers() {
        return attackSubject.hasObservers();
    }

    public Collection<String> values() {
        return messages.values();
    }

    /**
     * keys and values return the map's live views, so later put, remove or clear calls show
     * through them.
     */
    public Collection<String> keys() {
        return messages.keySet();
    }

    public void clear() {
        messages.clear();
    }
}
