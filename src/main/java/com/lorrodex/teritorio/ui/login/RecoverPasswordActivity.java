/*
 * Screen for setting a new password after account recovery. The reset token is read from the
 * "token" query parameter of the launching intent's data URI, and again from any intent delivered
 * later. Submitting sends the token and the trimmed password to the confirmation endpoint. On
 * success it shows a toast and restarts the login screen in a cleared task, and failures go to the
 * inherited error handlers.
 */
package com.lorrodex.teritorio.ui.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.ui.BaseActivity;

import retrofit2.Response;

public class RecoverPasswordActivity extends BaseActivity {
    private static final String TAG = "RecoverPasswordActivity" ;
    @BindView(R.id.action_bar_title)
    TextView action_bar_title;

    @BindView(R.id.password_input)
    EditText password_input;

    @BindView(R.id.actionbar_back)
    View actionbar_back;

    /**
     * Stays null until an intent arrives with a non-empty token. A later intent without one keeps
     * the earlier value.
     */
    private String resetToken;

    /**
     * For example, a data URI whose query holds token=abc123 sets resetToken to abc123. A missing
     * URI, a missing parameter or an empty value leaves the field unchanged.
     */
    private void readToken(Intent data) {
        Uri uri = data.getData();
        if (uri != null && !TextUtils.isEmpty(uri.getQueryParameter("token")))
            resetToken = uri.getQueryParameter("token");
    }

    /**
     * Hides the action bar's back view and sets the title.
     */
    private void setupActionBar() {
        actionbar_back.setVisibility(View.GONE);
        action_bar_title.setText(getString(R.string.recover_password_title));
    }


    /**
     * NEW_TASK together with CLEAR_TASK discards the whole current task, so the login screen
     * becomes its only activity. finish also ends this screen.
     */
    private void goToLogin() {
        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginIntent);
        finish();
    }

    @Override
    protected void initSounds() {
        addSoundId(R.raw.menu_click);
        loadSounds();
    }

    /**
     * The click sound is played directly from the id registered in initSounds.
     */
    @Override
    public void playClickSound() {
        playSound(R.raw.menu_click);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recover_password);
        ButterKnife.bind(this);
        setupActionBar();
        // The token is read after the views are bound. Its value does not depend on them.
        readToken(getIntent());
    }

    /**
     * An intent delivered to the running instance is read here, but getIntent() still returns the
     * original one because setIntent is not called.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readToken(intent);
    }

    @OnClick
    void submitData() {
        playClickSound();
        // Only a null Editable stops the request. An empty password still passes this check and is
        // sent.
        if (password_input.getText() == null)
            return;

        final String password = password_input.getText().toString().trim();

        showProgress();
        addDisposable(ApiClient.getService().confirmAccountRecovery(resetToken, password)
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {
                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        showNetworkError(e);
                    }

                    @Override
                    public void onSuccess(Response<Void> voidResponse) {
                        dismissProgress();
                        if (voidResponse.isSuccessful()) {
                            // The toast uses the application context, so it stays visible after
                            // goToLogin finishes this activity.
                            Toast.makeText(getApplicationContext(), getString(R.string.recover_password_updated), Toast.LENGTH_LONG).show();
                            goToLogin();
                        } else
                            handleError(voidResponse);
                    }
                }));
    }
}
