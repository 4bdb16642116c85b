package com.unity.plugins;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

import java.util.Iterator;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Stands in for the penalty game's Unity plugin (not served). The stand-in game plays no shot
 * unless a test sets the hits its player scores: it keeps the game parameters, reports the game to
 * the game server as the real game does, and ends the game, telling the host as the plugin does.
 */
public class PenaltyPlugin {
    public static String lastGame;
    /** The shots the stand-in player scores; set by a test that plays the game. */
    public static int hits;

    public static void initGame(final String json) {
        lastGame = json;
        new Thread(new Runnable() {
            @Override
            public void run() {
                report(json);
                send("QUIT");
            }
        }).start();
    }

    /**
     * The game's parameters and hits go to the stand-in server the app is pointed at (the app
     * hands the game a fixed address); a game the server does not take ends without its report.
     */
    private static void report(String json) {
        try {
            JSONObject game = new JSONObject(json);
            FormBody.Builder form = new FormBody.Builder().add("hits", String.valueOf(hits));
            for (Iterator<String> keys = game.keys(); keys.hasNext(); ) {
                String key = keys.next();
                form.add(key, String.valueOf(game.get(key)));
            }
            new OkHttpClient().newCall(new Request.Builder().url(System.getProperty("teritorio.api.url") + "standin/games")
                    .header("Authorization", "Bearer " + game.optString("accesstoken")).post(form.build()).build())
                    .execute().close();
        } catch (Exception e) {
            // no report
        }
    }

    public static void send(final String action) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (UnityPlayer.currentActivity != null) {
                    LocalBroadcastManager.getInstance(UnityPlayer.currentActivity).sendBroadcast(
                            new Intent("com.lorrodex.teritoriofields.UNITY_BROADCAST_ACTION").putExtra("action", action));
                }
            }
        });
    }
}
