/*
 * Wraps one MediaPlayer loaded from a resource and fades its volume in or out over a given time
 * using a background Timer. The fade state is an integer level from 0 to 100, which adjustVolume
 * maps onto a logarithmic player volume. fadeIn and fadeOut each cancel any running fade, set the
 * starting level, and then step it by one per tick until it reaches the end. loadResource must be
 * called first, because both fade methods return without effect while there is no player; release
 * stops and frees the player.
 */
package com.lorrodex.teritorio.ui.util;

import android.content.Context;
import android.media.MediaPlayer;

import java.util.Timer;
import java.util.TimerTask;

public class FadingPlayer {

    private static final String TAG = "b";
    private MediaPlayer player;
    private Context context;
    /**
     * Upper cap on the volume passed to the player.
     */
    private static float maxVolume = 1;
    /**
     * Fade level from 0 to 100, shared by the fade methods and their timer tasks.
     */
    private int volume;
    /**
     * Holds only the most recent fade's timer, which cancelTimer stops before a new fade starts.
     */
    private Timer timer;

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Clamps the level to 0..100 and maps it to 1 - ln(100 - level)/ln(100). Level 0 gives 0, and
     * level 50 gives about 1 - 3.912/4.605 ≈ 0.15. At level 100, ln(0) is negative infinity, so
     * the result is positive infinity and is clamped to maxVolume.
     */
    private void adjustVolume(int change) {
        volume += change;
        if (volume < 0) {
            volume = 0;
        } else if (volume > 100) {
            volume = 100;
        }
        float vol = 1.0f - (float) Math.log(100 - volume) / (float) Math.log(100);
        if (vol < 0f) {
            vol = 0;
        } else if (vol > maxVolume) {
            vol = maxVolume;
        }
        // Any exception from setVolume is swallowed, so a timer tick never throws.
        try {
            player.setVolume(vol, vol);
        } catch (Exception e) {

        }
    }

    public FadingPlayer(Context context) {
        this.context = context;
    }

    public void release() {
        cancelTimer();
        if (player != null) {
            if (player.isPlaying()) {
                try {
                    player.stop();
                } catch (Throwable ignored) {
                }
            }
            player.release();
        }
    }

    /**
     * A duration of zero or less jumps straight to full volume with no timer.
     */
    public void fadeIn(int duration) {
        if (player == null) {
            return;
        }
        cancelTimer();
        if (duration > 0) {
            volume = 0;
        } else {
            volume = 100;
        }

        // Applies the starting level before playback starts, so sound does not begin at the
        // previous fade's volume.
        adjustVolume(0);

        if (!player.isPlaying()) {
            player.start();
        }

        if (duration > 0) {
            // The timer runs as a daemon thread, so it does not keep the JVM from exiting.
            final Timer fadeTimer = new Timer(true);
            timer = fadeTimer;
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    adjustVolume(1);
                    if (volume == 100) {
                        // The task cancels its own captured timer rather than the field, which may
                        // already hold a newer fade's timer.
                        fadeTimer.cancel();
                        fadeTimer.purge();
                    }
                }
            };
            // The fade takes 100 one-level ticks: a 2000 ms duration gives a 20 ms step. Durations
            // under 100 ms divide to 0 and are raised to 1 ms, so the fade lasts about 100 ms.
            int timeStep = duration / 100;
            if (timeStep == 0) {
                timeStep = 1;
            }
            timer.schedule(timerTask, timeStep, timeStep);
        }
    }

    /**
     * MediaPlayer.create returns null when the resource cannot be prepared, which leaves both fade
     * methods as no-ops.
     */
    public void loadResource(int resId, boolean looping) {
        player = MediaPlayer.create(context, resId);
        if(player != null){
            player.setLooping(looping);
        }
    }

    /**
     * Fading out pauses rather than stops the player, so a later fadeIn resumes from the same
     * position.
     */
    public void fadeOut(int duration) {
        if (player == null) {
            return;
        }
        cancelTimer();

        if (duration > 0) {
            volume = 100;
        } else {
            volume = 0;
        }

        adjustVolume(0);

        if (duration > 0) {
            final Timer fadeTimer = new Timer(true);
            timer = fadeTimer;
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    adjustVolume(-1);
                    // At level 0 the player is paused and the timer ends itself.
                    if (volume == 0) {
                        try {
                            if (player.isPlaying()) {
                                player.pause();
                            }
                        } catch (Throwable ignored) {
                        }
                        fadeTimer.cancel();
                        fadeTimer.purge();
                    }
                }
            };
            int timeStep = duration / 100;
            if (timeStep == 0) {
                timeStep = 1;
            }
            timer.schedule(timerTask, timeStep, timeStep);
        } else {
            if (player.isPlaying()) {
                try {
                    player.pause();
                } catch (Throwable ignored) {
                }
            }
        }
    }
}
