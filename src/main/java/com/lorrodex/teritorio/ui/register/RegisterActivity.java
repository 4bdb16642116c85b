/*
 * Registration screen that signs up a pending registration by email and password, by Facebook or
 * by Google. Each path sends its credentials together with CacheManager's registration token. On
 * success it stores LoginParams of type "password", "facebook" or "google", opens
 * CreateProfileActivity and closes this screen. On the social paths, HTTP 423 or 409 switch to the
 * inherited login methods instead. Google results come back through onActivityResult with request
 * code 12, and every other result goes to the Facebook CallbackManager, which calls
 * handleFacebookResult.
 */
package com.lorrodex.teritorio.ui.register;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.util.LocalDataChecker;
import com.lorrodex.teritorio.data.util.StringUtils;
import com.lorrodex.teritorio.data.models.LoginParams;
import com.lorrodex.teritorio.ui.AuthActivity;
import com.lorrodex.teritorio.ui.login.LoginActivity;
import com.lorrodex.teritorio.ui.profile.CreateProfileActivity;
import com.lorrodex.teritorio.ui.widget.ConfirmDialog;

import java.util.Collections;

import retrofit2.Response;

public class RegisterActivity extends AuthActivity implements GoogleApiClient.OnConnectionFailedListener {
	
	@BindView(R.id.email_input)
	EditText email_input;
	@BindView(R.id.password_input)
	EditText password_input;
	@BindView(R.id.login_link)
	TextView login_link;
	
	/**
	 * Receives the results that onActivityResult forwards and dispatches them to the Facebook
	 * callback registered in onCreate.
	 */
	private CallbackManager callbackManager;
	/**
	 * Built with enableAutoManage, so its connection follows this activity's lifecycle and
	 * connection failures go to onConnectionFailed.
	 */
	private GoogleApiClient googleApiClient;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When LocalDataChecker.check returns true, the activity finishes before any sign-in
		// client or layout is set up.
		if(LocalDataChecker.check(this)) {
			finish();
			return;
		}
		// The extra defaults to true, so only an explicit false hides the login link.
		boolean isLogin = getIntent().getBooleanExtra("allow_login", true);
		
		GoogleSignInOptions signInOption =
				new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
						.requestEmail()
						.requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
						.build();
		googleApiClient = new GoogleApiClient.Builder(this)
		        .enableAutoManage(this, this)
		        .addApi(Auth.GOOGLE_SIGN_IN_API, signInOption)
		        .build();
		
		callbackManager = CallbackManager.Factory.create();
		
		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				handleFacebookResult(loginResult);
			}
			
			@Override
			public void onCancel() {
			}
			
			@Override
			public void onError(FacebookException error) {
			}
		});
		
		setContentView(R.layout.activity_register);
		ButterKnife.bind(this);
		App.getInstance().trackScreen("Registration");
		
		
		if(isLogin) {
			// The link text is the prompt, then a line break, then the login action underlined and
			// tinted.
			com.styled.text.StyledTextBuilder styledTextBuilder = new com.styled.text.StyledTextBuilder(getString(R.string.login_already_have_account) + "\n")
					.append(getString(R.string.action_login),
							new UnderlineSpan(),
							new ForegroundColorSpan(Color.parseColor("#6a8aaf")));
			login_link.setText(styledTextBuilder);
			login_link.setVisibility(View.VISIBLE);
		} else {
			login_link.setVisibility(View.GONE);
		}
		if("prod".equals("dev")) {
			findViewById(R.id.register_email_container).setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void initSounds() {
		addSoundId(R.raw.menu_click);
		loadSounds();
	}
	
	@OnClick
	void startLoginActivity() {
		playClickSound();
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
	
	@OnClick
	void registerUser() {
		playClickSound();
		if(email_input.getText() != null &&
				password_input.getText() != null) {
			// Only the email format is checked here; the password goes on as typed, apart from
			// trimming.
			if(!StringUtils.isValidEmail(email_input.getText())) {
				showToast(getString(R.string.error_email));
				return;
			}
			// Nothing is sent until the user confirms this dialog, which shows the address that
			// will receive the activation email.
			new ConfirmDialog.Builder(this)
					.setDescriptionText("Email with instructions for account activation will be sent to " +
							email_input.getText())
					.setConfirmText(getString(R.string.action_confirm))
					.setCancelable(true)
					.setListener(new ConfirmDialog.ConfirmListener() {
						@Override
						public void onConfirm() {
							// Confirming while no registration request is cached closes the dialog
							// and sends nothing.
							if(CacheManager.getInstance().getRegistrationRequest() == null) {
								return;
							}
							registerWithEmail();
						}
					})
					.show();
		} else {
			showToast(email_input.getText() == null ?
					getString(R.string.error_email) :
					password_input.getText() == null ?
							getString(R.string.error_password) : "");
		}
	}
	
	void registerWithEmail() {
		showProgress();
		// Both inputs are trimmed, and the same trimmed values are saved as LoginParams on
		// success, so the stored credentials match the submitted ones.
		addDisposable(ApiClient.getService()
				.submitEmailCredentials(CacheManager.getInstance().getRegistrationToken(),
						email_input.getText().toString().trim(),
						password_input.getText().toString().trim())
				.subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {
					@Override
					public void onError(Throwable e) {
					        dismissProgress();
						showNetworkError(e);
					}
					
					@Override
					public void onSuccess(Response<Void> response) {
						dismissProgress();
						if(response.isSuccessful()) {
							CacheManager.getInstance().setLoginParams(new LoginParams(
									email_input.getText().toString().trim(),
									password_input.getText().toString().trim(),
									"password"));
							openCreateProfile();
						} else {
							handleError(response);
						}
					}
				}));
	}
	
	@OnClick
	void fbRegisterClick() {
		playClickSound();
		LoginManager.getInstance().logInWithReadPermissions(this, Collections.singletonList("email"));
	}
	
	@OnClick
	void gpRegisterClick() {
		playClickSound();
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
		// Request code 12 is the value onActivityResult checks to tell Google sign-in results
		// apart from Facebook ones.
		startActivityForResult(signInIntent, 12);
	}
	
	private void openCreateProfile() {
		startActivity(new Intent(this, CreateProfileActivity.class));
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 12) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			// Results are also rejected when no registration request is cached, because the
			// submission uses the registration token.
			if(result == null || CacheManager.getInstance().getRegistrationRequest() == null) {
				showToast(getString(R.string.error_common));
				return;
			}
			handleGoogleSignIn(result);
		} else {
			// Any other request code is treated as Facebook login and handed to callbackManager.
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}
	//Google
	private void handleGoogleSignIn(GoogleSignInResult result) {
		if(result.isSuccess()) {
			GoogleSignInAccount account = result.getSignInAccount();
			// The id token is required, because it is the identity sent to
			// registerGoogle.
			if(account == null || account.getIdToken() == null) {
				showToast(getString(R.string.error_common));
				return;
			}
			// The account id becomes the identifier in the stored LoginParams, paired with the id
			// token.
			String user_id = result.getSignInAccount().getId();
			String idToken = result.getSignInAccount().getIdToken();
			
			addDisposable(ApiClient.getService().submitGoogleCredentials(CacheManager.getInstance().getRegistrationToken(),
					idToken)
					.subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {
						@Override
						public void onError(Throwable e) {
							showNetworkError(e);
						}
						
						@Override
						public void onSuccess(Response<Void> response) {
							if(response.isSuccessful()) {
								CacheManager.getInstance().setLoginParams(new LoginParams(
										user_id,
										idToken,
										"google"));
								openCreateProfile();
							} else if(response.code() == 423 ||
									response.code() == 409) { // fall back to logging in
								// On 423 or 409 the same id token is used to log in through
								// loginWithGoogle instead of registering.
								loginWithGoogle(idToken);
							} else {
							        dismissProgress();
								handleError(response);
							}
						}
					}));
		} else {
			showToast(getString(R.string.error_common));
		}
	}
	
	private void handleFacebookResult(LoginResult result) {
		// A missing access token or registration request returns silently here, unlike the Google
		// path, which shows an error toast.
		if(result == null || result.getAccessToken() == null ||
				CacheManager.getInstance().getRegistrationRequest() == null) {
			return;
		}
		addDisposable(ApiClient.getService().submitFacebookCredentials(
				CacheManager.getInstance().getRegistrationToken(),
				result.getAccessToken().getUserId(),
				result.getAccessToken().getToken())
				.subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {
					@Override
					public void onError(Throwable e) {
						showNetworkError(e);
					}
					
					@Override
					public void onSuccess(Response<Void> response) {
						if(response.isSuccessful()) {
							CacheManager.getInstance().setLoginParams(new LoginParams(
									result.getAccessToken().getUserId(),
									result.getAccessToken().getToken(),
									"facebook"));
							openCreateProfile();
						} else if(response.code() == 423 ||
								response.code() == 409) { // fall back to logging in
							// On 423 or 409 the same Facebook user id and token are passed to
							// loginWithFacebook instead.
							loginWithFacebook(result.getAccessToken().getUserId(), result.getAccessToken().getToken());
						} else {
							dismissProgress();
							handleError(response);
						}
					}
				}));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is intercepted, and only while a registration request is cached; other
		// keys and states get the default handling.
		if(CacheManager.getInstance().getRegistrationRequest() != null && keyCode == KeyEvent.KEYCODE_BACK) {
			showDialogWithButtons(getString(R.string.confirm_exit_title),
					getString(R.string.confirm_exit_description),
					getString(R.string.ok),
					getString(R.string.action_cancel),
					true,
					new ConfirmDialog.ConfirmListener() {
						@Override
						public void onConfirm() {
							finish();
						}
					});
			// Returning true consumes the key, so the activity stays open until the dialog is
			// confirmed.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
	}
}
