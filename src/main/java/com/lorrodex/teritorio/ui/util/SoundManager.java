/*
 * Preloads a list of sound resources into a SoundPool and plays them by resource id, tracking
 * which samples have finished loading. setSoundIds must be called before init, which throws on a
 * null or empty list. init builds a pool of at most 10 streams, loads each id, and maps resource
 * id to the returned sample id. A shared load listener marks entries as loaded and notifies the
 * caller when the sample with the largest id completes. play records each started stream for
 * stopAll, and sounds are played only after setEnabled(true).
 */
package com.lorrodex.teritorio.ui.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SoundManager {

    public interface SoundsLoadedListener{
        void onSoundsLoaded();
    }

    /**
     * The field named streamId holds the sample id returned by SoundPool.load, not a playing
     * stream's id.
     */
    private class SoundEntry {

        private boolean loaded;
        private int streamId;

        SoundEntry(int streamId, boolean loaded) {
            this.loaded = loaded;
            this.streamId = streamId;
        }

        int getStreamId() {
            return streamId;
        }

        void setStreamId(int streamId) {
            this.streamId = streamId;
        }

        void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }

        boolean isLoaded() {
            return loaded;
        }
    }

    /**
     * Maps resource id to entry; created by init, so play and the load listener need init to have
     * run.
     */
    private HashMap<Integer, SoundEntry> sounds;
    private SoundPool soundPool;
    private WeakReference<Context> contextRef;
    private boolean enabled;
    private List<Integer> soundIds;
    // init's listener, which play's own listener hands every completion to first.
    private SoundPool.OnLoadCompleteListener loadListener;
    // The stream ids that play has started, which stopAll stops.
    private List<Integer> streamIds = new ArrayList<>();

    /**
     * Linear search over all entries; returns null when no entry holds this sample id.
     */
    private SoundEntry findByStreamId(int streamId) {
        for (HashMap.Entry<Integer, SoundEntry> entry : sounds.entrySet()) {
            SoundEntry value = entry.getValue();
            if (value.getStreamId() == streamId) {
                return value;
            }
        }
        return null;
    }

    /**
     * Largest sample id across all entries, or 0 when the map is empty.
     */
    private int maxStreamId() {
        int max = 0;
        for (HashMap.Entry<Integer, SoundEntry> entry : sounds.entrySet()) {
            SoundEntry value = entry.getValue();
            if (value.getStreamId() > max) {
                max = value.getStreamId();
            }
        }
        return max;
    }

    private boolean isEnabled() {
        return enabled;
    }

    public void release() {
        if (soundPool != null) {
            soundPool.release();
        }
    }

    /**
     * A sound that is unknown or not yet loaded is loaded now and played when that load completes.
     * Its listener replaces init's but still hands every completion to it, so loaded flags are set
     * and the listener is called as before.
     */
    public void play(int soundId) {

        // enabled starts false, so nothing plays until setEnabled(true) is called.
        if (isEnabled()) {

            final SoundEntry entry = sounds.get(soundId);

            // Plays immediately only when a sample id is assigned and its load reported success.
            if (entry != null && entry.getStreamId() > 0 && entry.isLoaded()) {

                // Plays at 0.99 volume on both channels with priority 1, no looping and normal
                // rate, and keeps the stream id for stopAll.
                streamIds.add(soundPool.play(entry.getStreamId(), 0.99f, 0.99f, 1, 0, 1.0f));
            } else {

                final SoundEntry created = new SoundEntry(0, false);

                // Replaces any existing entry for this resource id, including one whose load is
                // still in progress.
                sounds.put(soundId, created);

                created.setStreamId(soundPool.load(contextRef.get(), soundId, 1));

                // The new listener forwards every completion to init's listener first, so flags
                // and the loaded callback still happen, then plays only the sample it started.
                soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                        loadListener.onLoadComplete(soundPool, sampleId, status);
                        if (sampleId == created.getStreamId()) {
                            streamIds.add(soundPool.play(created.getStreamId(), 0.99f, 0.99f, 1, 0, 1.0f));
                        }
                    }
                });

            }

        }
    }

    @SuppressLint("UseSparseArrays")
    public void init(Context context, SoundsLoadedListener listener) throws Exception {
        if(soundIds == null || soundIds.size() == 0){
            throw new Exception("Sounds not set");
        }
        contextRef = new WeakReference<>(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            soundPool = new SoundPool.Builder().setMaxStreams(10).build();
        } else {
            soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 1);
        }

        // Held weakly so the manager does not keep the caller's listener alive.
        final WeakReference<SoundsLoadedListener> listenerRef = new WeakReference<>(listener);
        loadListener = new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int streamId, int status) {
                SoundEntry entry = findByStreamId(streamId);
                if(entry != null){
                    // A status of 0 means the load succeeded; any other status leaves the entry
                    // unplayable.
                    entry.setLoaded(status == 0);
                }

                // The callback fires on the completion of the largest sample id; with samples 1, 2
                // and 3 it fires when 3 completes.
                if (streamId == maxStreamId() && listenerRef.get() != null) {

                    listenerRef.get().onSoundsLoaded();
                }
            }
        };
        soundPool.setOnLoadCompleteListener(loadListener);
        int numSounds = soundIds.size();
        sounds = new HashMap<>();
        for (int i = 0; i < numSounds; i++) {

            SoundEntry entry = new SoundEntry(0, false);

            Integer id = soundIds.get(i);
            sounds.put(id, entry);
            // The loop index is passed as SoundPool's priority argument; later loads from play use
            // contextRef instead of this context.
            entry.setStreamId(soundPool.load(context, id, i));
        }
    }

    public void setSoundIds(List<Integer> soundIds) {
        this.soundIds = soundIds;
    }

    public void setEnabled(boolean on) {
        this.enabled = on;
    }

    /**
     * Stops every stream play has started and then clears the list, so a second call stops
     * nothing.
     */
    public void stopAll(){
        if(soundPool != null){
            for (int streamId : streamIds) {
                soundPool.stop(streamId);
            }
            streamIds.clear();
        }
    }
}
