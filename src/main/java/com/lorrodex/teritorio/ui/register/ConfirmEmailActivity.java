/*
 * Screen shown while a registered account waits for email confirmation. On create it needs a
 * cached access token and logs out without one. If the launching intent, or any later one, carries
 * a link with a non-empty "token" query parameter, that token is sent to the confirmation
 * endpoint. A successful confirmation, or the "go to app" button, fetches the current user, stores
 * it in CacheManager and opens the main screen. The resend button asks the server to send the
 * email again, and every request shows progress, is tracked with addDisposable and reports
 * failures through showNetworkError or handleError.
 */
package com.lorrodex.teritorio.ui.register;

import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.BaseActivity;

import retrofit2.Response;

public class ConfirmEmailActivity extends BaseActivity {
	
	private static final String TAG = "ConfirmEmailActivity";
	@BindView(R.id.resend_btn)
	TextView resend_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_email);
		
		ButterKnife.bind(this);
		// This runs after binding but before resend_btn is touched, and returning here skips link
		// handling, so no confirmation request is sent without an access token.
		if(CacheManager.getInstance().getAccessToken() == null) {
			logout();
			return;
		}
		// OR-ing in the underline flag keeps whatever paint flags the text view already has.
		resend_btn.setPaintFlags(resend_btn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		handleVerificationLink(getIntent());
	}
	
	private void handleVerificationLink(Intent intent) {
		Uri data = intent.getData();
		// A plain launch with no data, or a link without a token, does nothing, so the screen
		// waits for a resend or "go to app" press.
		if(data == null || TextUtils.isEmpty(data.getQueryParameter("token"))) {
			return;
		}
		showProgress();
		
		addDisposable(ApiClient.getService().confirmRegistration(data.getQueryParameter("token"))
				.subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {
					@Override
					public void onError(Throwable e) {
						dismissProgress();
						showNetworkError(e);
					}
					
					@Override
					public void onSuccess(Response<Void> response) {
						dismissProgress();
						// Because the call is typed on Response, a non-2xx status arrives here and
						// goes to handleError, while onError covers transport failures.
						if(response.isSuccessful()) {
							loadUserAndOpenMain();
						} else {
							handleError(response);
						}
					}
				}));
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleVerificationLink(intent);
	}
	
	@Override
	protected void initSounds() {
		addSoundId(R.raw.menu_click);
		loadSounds();
	}
	
	@OnClick(R.id.resend_btn)
	void onResendClick() {
		playClickSound();
		showProgress();
		
		addDisposable(ApiClient.getService().resendConfirmationEmail()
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
							showMessageDialog(getString(R.string.email_verify_resend_success));
						} else {
							handleError(response);
						}
					}
				}));
	}
	
	
	@OnClick
	void onGoToAppClick() {
		playClickSound();
		
		loadUserAndOpenMain();
	}
	
	/**
	 * Both a successful confirmation and the "go to app" button use this, and the fetched user is
	 * stored in CacheManager before openMainActivity is called.
	 */
	private void loadUserAndOpenMain() {
		showProgress();
		addDisposable(ApiClient.getService().getMe()
				.subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<User>>() {
					@Override
					public void onError(Throwable e) {
						dismissProgress();
						showNetworkError(e);
					}
					
					@Override
					public void onSuccess(Response<User> response) {
						dismissProgress();
						if(response.isSuccessful()) {
							CacheManager.getInstance().setUser(response.body());
							openMainActivity();
						} else {
							handleError(response);
						}
					}
				}));
		
	}
}
