/*
 * Hosts a Unity player full screen and starts one of several penalty games chosen from the launch
 * intent's extras. onCreate reads the extras and inserts the player at index 0 of the root layout,
 * beneath a loading overlay; while resumed, a local broadcast receiver listens for actions from
 * the game. On INIT the overlay fades out and a game is picked and started with JSON parameters
 * passed to PenaltyPlugin.initGame; BUY opens purchases; QUIT finishes, first reloading the
 * challenge when it is the challengee's turn so the result carries it. Lifecycle, input, focus and
 * memory callbacks are forwarded to the player.
 */
package com.lorrodex.teritorio.ui.unity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.Challenge;
import com.lorrodex.teritorio.ui.billing.PurchaseActivity;
import com.lorrodex.teritorio.ui.util.UiUtils;
import com.unity.plugins.PenaltyPlugin;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UnityPlayerActivity extends AppCompatActivity {
    protected UnityPlayer unityPlayer;
    /**
     * Root layout whose child 0 is the Unity player and child 1 the loading overlay.
     */
    private ViewGroup rootView;
    private String conquerResponse;
    private Challenge challenge;
    private boolean challengeTraining;
    private long clanChallengeId;
    /**
     * Registered only between onResume and onPause, so actions sent while paused are not seen.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getStringExtra("action");
                // Actions are matched case-insensitively; unknown actions are ignored.
                if ("INIT".equalsIgnoreCase(action)) {
                    hideLoadingOverlay();
                    handleLaunchAction();
                } else if ("BUY".equalsIgnoreCase(action)) {
                    startActivity(new Intent(context, PurchaseActivity.class));
                } else if ("QUIT".equalsIgnoreCase(action)) {
                    if (challenge != null && challenge.isChallengeeTurn()) {
                        fetchChallengeAndFinish();
                    } else {
                        finish();
                    }
                }
            }
        }
    };

    private void hideLoadingOverlay() {
        // Index 1 relies on the player having been inserted at index 0 in onCreate, ahead of the
        // layout's own children.
        rootView.getChildAt(1).animate()
                .alpha(0)
                .setDuration(400)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        rootView.removeViewAt(1);
                    }
                });
    }

    /**
     * The order sets precedence: an intent carrying both a conquer response and a challenge starts
     * the field attack. When no extra applies, including a clan id left at its -1 default, the
     * activity closes.
     */
    private void handleLaunchAction() {
        // Check if a launch has been requested.
        if (conquerResponse != null) {
            initFieldAttackGame();
        } else if (challenge != null) {
            initChallengeGame();
        } else if (challengeTraining) {
            initTrainingGame();
        } else if (clanChallengeId != -1) {
            initClanChallengeGame();
        } else {
            finish();
        }
    }
    private void initFieldAttackGame() {
        // A Gson tree is used so the conquer response is embedded as parsed JSON, not as a quoted
        // string; it must therefore be valid JSON.
        JsonObject params = new JsonObject();
        params.addProperty("type", "field_attack");
        params.add("field_attack", new JsonParser().parse(conquerResponse));
        params.addProperty("api_url", "https://api.penaltyfields.example/");
        // mute_sound is true when the cached Unity mute value is 0.
        params.addProperty("mute_sound", CacheManager.getInstance().getUnityMute() == 0);
        params.addProperty("language", App.getInstance().getLanguage());
        // The access token and user id are left out when nothing is cached, so the game may start
        // without them.
        if(CacheManager.getInstance().getAccessToken() != null) {
            params.addProperty("accesstoken",CacheManager.getInstance().getAccessToken().getAccess_token());
        }
        if(CacheManager.getInstance().getUser() != null) {
            params.addProperty("user_id",CacheManager.getInstance().getUser().getId());
        }
        PenaltyPlugin.initGame(App.getGson().toJson(params));
    }

    private void initChallengeGame() {
        Map<String, Object> params = buildBaseGameParams();
        params.put("type", "challenge");
        params.put("challenge_id", challenge.getId());
        // training and rewardedVideo are sent as strings, not booleans; rewardedVideo is present
        // only when the rewarded_attempt extra is true.
        params.put("training", "false");
        boolean isRewardedAttempt = getIntent().getBooleanExtra("rewarded_attempt", false);
        if (isRewardedAttempt) {
            params.put("rewardedVideo", "true");
        }
        PenaltyPlugin.initGame(new JSONObject(params).toString());
    }
    private void initClanChallengeGame() {
        Map<String, Object> params = buildBaseGameParams();
        params.put("type", "clanChallenge");
        params.put("challenge_id", clanChallengeId);
        params.put("training", "false");
        PenaltyPlugin.initGame(new JSONObject(params).toString());
    }
    private void initTrainingGame() {
        Map<String, Object> params = buildBaseGameParams();
        params.put("type", "challenge");
        params.put("training", "true");
        // Training sends no challenge id, only a fixed count of 10 attempts.
        params.put("attempts", 10);
        PenaltyPlugin.initGame(new JSONObject(params).toString());
    }

    /**
     * Builds a fresh map on each call with the settings shared by the challenge, clan challenge
     * and training games; callers add type-specific keys.
     */
    private Map<String, Object> buildBaseGameParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("api_url", "https://api.penaltyfields.example/");
        params.put("mute_sound", CacheManager.getInstance().getUnityMute() == 0);
        params.put("language", App.getInstance().getLanguage());
        if(CacheManager.getInstance().getAccessToken() != null) {
            params.put("accesstoken",CacheManager.getInstance().getAccessToken().getAccess_token());
        }
        if(CacheManager.getInstance().getUser() != null) {
            params.put("user_id",CacheManager.getInstance().getUser().getId());
        }
        return params;
    }

    @SuppressLint("CheckResult")
    private void fetchChallengeAndFinish() {
        // The subscription is not kept, so it is not disposed if the activity is destroyed before
        // the reply.
        ApiClient.getService().getChallenge(String.valueOf(challenge.getId()))
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver() {
                    // This parameter shadows the challenge field. The isFinishing check avoids
                    // setting a result on an activity already closing. A null reply leaves the
                    // activity open; an error closes it without a result.
                    public void handleChallenge(Challenge challenge) {
                        if (!isFinishing()) {
                            if (challenge != null) {
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("challenge", challenge);
                                setResult(Activity.RESULT_OK, returnIntent);
                                finish();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The quit still goes ahead without a reloaded challenge.
                        if (!isFinishing()) {
                            finish();
                        }
                    }

                    @Override
                    public void onSuccess(Object result) {
                        handleChallenge((Challenge) result);
                    }
                });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key events with action 2 go straight to the player here; others take normal
        // dispatch, which reaches onKeyDown and onKeyUp.
        if (event.getAction() == 2) {
            return unityPlayer.injectEvent(event);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Called once from onCreate before the player is added to the layout; subclasses override it
     * to supply a different player.
     */
    protected void createUnityPlayer() {
        unityPlayer = new UnityPlayer(this) {
            @Override
            protected void kill() {
                // Intentionally left empty.
            }
        };
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        unityPlayer.configurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before the content view is set.
        requestWindowFeature(1);
        UiUtils.enableImmersiveMode(getWindow());

        super.onCreate(savedInstanceState);
        getWindow().addFlags(128);
        getWindow().setFormat(2);
        createUnityPlayer();
        // Each extra selects a launch mode in handleLaunchAction; the -1 default for the clan id
        // is the value that check treats as absent.
        conquerResponse = getIntent().getStringExtra("conquer_response");
        challenge = getIntent().getParcelableExtra("challenge");
        challengeTraining = getIntent().getBooleanExtra("challenge_training", false);
        clanChallengeId = getIntent().getLongExtra("clan_challenge_id", -1);
        setContentView(R.layout.activity_unity);
        rootView = findViewById(R.id.unity_root);
        // Index 0 places the player beneath the overlay so the overlay covers it until INIT
        // arrives.
        rootView.addView(unityPlayer, 0);
        unityPlayer.requestFocus();
        getWindow().setBackgroundDrawable(null);
    }

    @Override
    protected void onDestroy() {
        // The player is shut down before the activity's own teardown.
        unityPlayer.quit();
        super.onDestroy();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        unityPlayer.lowMemory();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(actionReceiver);
        unityPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Senders must broadcast this exact action string for the game's messages to arrive.
        LocalBroadcastManager.getInstance(this).registerReceiver(actionReceiver, new IntentFilter("com.lorrodex.teritoriofields.UNITY_BROADCAST_ACTION"));
        unityPlayer.resume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return unityPlayer.injectEvent(event);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only this one trim level is passed to the player as low memory; other levels are
        // ignored.
        if (level == 15) {
            unityPlayer.lowMemory();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        unityPlayer.windowFocusChanged(hasFocus);
        if (hasFocus) {
            // Immersive mode is reapplied each time the window regains focus.
            UiUtils.enableImmersiveMode(getWindow());
        }
    }
}
