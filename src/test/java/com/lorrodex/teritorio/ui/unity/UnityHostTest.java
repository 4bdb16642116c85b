/*
 * Checks the JSON game description that UnityNewProcessPlayerActivity hands to PenaltyPlugin for
 * each kind of penalty game. Each test builds the activity from an intent with extras, waits until
 * PenaltyPlugin.lastGame is set and the activity is finishing, and then parses that string with
 * Gson. Attack, training and challenge games are covered, and the challenge test also reads the
 * result the activity sets.
 */
package com.lorrodex.teritorio.ui.unity;

import static com.lorrodex.teritorio.StandIn.await;
import static com.lorrodex.teritorio.ui.CoreSteps.signedInAs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.StandIn;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.Challenge;
import com.unity.plugins.PenaltyPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UnityHostTest {

    @Before
    public void server() {
        StandIn.server();
        // lastGame is static, so it is cleared before each test; otherwise a game left by an
        // earlier test would satisfy the waits at once.
        PenaltyPlugin.lastGame = null;
    }

    @After
    public void close() {
        StandIn.closeAll();
    }

    /**
     * Shared path for games whose activity result is not checked. It builds and resumes the host,
     * waits for both the game and the finish, and checks that the Unity root holds exactly one
     * child view. It then runs the rest of the lifecycle and parses the game.
     */
    private static JsonObject play(Intent intent) {
        ActivityController<UnityNewProcessPlayerActivity> controller =
                Robolectric.buildActivity(UnityNewProcessPlayerActivity.class, intent).setup();
        Activity host = controller.get();
        await(() -> PenaltyPlugin.lastGame != null && host.isFinishing());
        assertEquals(1, ((ViewGroup) host.findViewById(R.id.unity_root)).getChildCount());
        // Pausing, stopping and destroying ends the activity before the test reads the game.
        controller.pause().stop().destroy();
        return new JsonParser().parse(PenaltyPlugin.lastGame).getAsJsonObject();
    }

    @Test
    public void anAttacksPenaltyGameStartsWithTheAttackAndThePlayer() {
        signedInAs("veteran-token");
        // The conquer response is the JSON of an attack with id 7 on field 100, and its fieldId
        // must reach the game's field_attack object.
        JsonObject game = play(new Intent(App.getInstance(), UnityNewProcessPlayerActivity.class)
                .putExtra("conquer_response", "{\"id\":7,\"fieldId\":100}"));
        assertEquals("field_attack", game.get("type").getAsString());
        assertEquals(100, game.getAsJsonObject("field_attack").get("fieldId").getAsInt());
        // The account fields come from the signed-in player: the token, user id 1, language "en"
        // and sound not muted.
        assertEquals("veteran-token", game.get("accesstoken").getAsString());
        assertEquals(1, game.get("user_id").getAsLong());
        assertEquals("en", game.get("language").getAsString());
        assertFalse(game.get("mute_sound").getAsBoolean());
    }

    @Test
    public void aTrainingPenaltyGameHasTenAttemptsAndNoChallenge() {
        signedInAs("trainee-token");
        JsonObject game = play(new Intent(App.getInstance(), UnityNewProcessPlayerActivity.class)
                .putExtra("challenge_training", true));
        assertEquals("challenge", game.get("type").getAsString());
        // training is the string "true", not a JSON boolean, which is why getAsString is used.
        assertEquals("true", game.get("training").getAsString());
        assertEquals(10, game.get("attempts").getAsInt());
        assertFalse(game.has("challenge_id"));
    }

    @Test
    public void aChallengeGameOnThePlayersTurnHandsBackTheChallengeAsTheServerHasIt() {
        signedInAs("veteran-token");
        Challenge[] challenge = new Challenge[1];
        // The challenge is fetched through the API client so that the intent carries it as the
        // server sends it; the await blocks until the subscriber stores the body.
        ApiClient.getService().getChallenge(300L).subscribe(response -> challenge[0] = response.body());
        await(() -> challenge[0] != null);
        Intent intent = new Intent(App.getInstance(), UnityNewProcessPlayerActivity.class)
                .putExtra("challenge", challenge[0]).putExtra("rewarded_attempt", true);
        // play() is not used here, because the result code and intent must be read before the
        // controller is destroyed.
        ActivityController<UnityNewProcessPlayerActivity> controller =
                Robolectric.buildActivity(UnityNewProcessPlayerActivity.class, intent).setup();
        await(() -> controller.get().isFinishing());
        JsonObject game = new JsonParser().parse(PenaltyPlugin.lastGame).getAsJsonObject();
        assertEquals("challenge", game.get("type").getAsString());
        assertEquals(300, game.get("challenge_id").getAsLong());
        // The rewarded_attempt extra appears in the game as rewardedVideo "true".
        assertEquals("true", game.get("rewardedVideo").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(controller.get()).getResultCode());
        // The activity finishes with RESULT_OK and hands back the challenge under the same
        // "challenge" key, still with id 300.
        Challenge returned = shadowOf(controller.get()).getResultIntent().getParcelableExtra("challenge");
        assertEquals(300, returned.getId());
        controller.pause().stop().destroy();
    }
}
