/*
 * Screen where the user enters an email address to request account recovery. onCreate inflates the
 * layout, binds the views and sets the title. Submitting checks the address, shows progress and
 * calls the recovery endpoint. On a successful response it shows a confirmation dialog that names
 * the address, and otherwise it passes the error to the inherited handlers. Progress is dismissed
 * on both the success and the error path.
 */
package com.lorrodex.teritorio.ui.login;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.util.StringUtils;
import com.lorrodex.teritorio.ui.BaseActivity;

import retrofit2.Response;

public class ForgotPasswordActivity extends BaseActivity {
    @BindView(R.id.action_bar_title)
    TextView action_bar_title;

    @BindView(R.id.email_input)
    EditText email_input;

    private void setupActionBar() {
        action_bar_title.setText(getString(R.string.forgot_password_title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // Binding must come after setContentView and before setupActionBar, because
        // action_bar_title stays null until it is bound.
        ButterKnife.bind(this);
        setupActionBar();
    }

    /**
     * The generated binding attaches this handler to the actionbar_back view.
     */
    @OnClick
    void onHomeClicked() {
        playBackSound();
        finish();
    }

    /**
     * The generated binding attaches this handler to submit_btn.
     */
    @OnClick
    void submitForm() {
        playClickSound();
        if (email_input.getText() == null) {
            showToast(getString(R.string.error_email));
            return;
        }

        if (!StringUtils.isValidEmail(email_input.getText())) {
            showToast(getString(R.string.error_email));
        } else {
            showProgress();
            // The trimmed address is sent to the server and is also captured for the success
            // message.
            final String email = email_input.getText().toString().trim();
            addDisposable(ApiClient.getService().requestAccountRecovery(email)
                    .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {
                        @Override
                        public void onError(Throwable e) {
                            dismissProgress();
                            showNetworkError(e);
                        }

                        @Override
                        public void onSuccess(Response<Void> voidResponse) {
                            dismissProgress();
                            // Retrofit delivers HTTP error statuses to onSuccess, so isSuccessful
                            // separates them from a real success. Transport failures arrive in
                            // onError instead.
                            if (voidResponse.isSuccessful()) {
                                showMessageDialog(getString(R.string.forgot_password_reset_success, email));
                            } else {
                                handleError(voidResponse);
                            }
                        }
                    }));
        }
    }
}
