/*
 * Binds ChooseClubActivity's views, click handlers and strings from a source view, and undoes the
 * view and listener parts in unbind. The constructor fills the target's fields, so it must run
 * before the activity reads login_btn, front_list or the strings. unbind may run once only.
 */
package com.lorrodex.teritorio.ui.clubs;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ChooseClubActivity_ViewBinding implements Unbinder {
	private ChooseClubActivity target;

	private View loginButtonView;
	private View allClubButtonView;

	public ChooseClubActivity_ViewBinding(ChooseClubActivity target, View source) {
		this.target = target;

		View view;
		// findRequiredView throws with the given description if the id is missing from the layout,
		// naming the field and method that needed it.
		view = Utils.findRequiredView(source, R.id.login_btn, "field 'login_btn' and method 'startLoginActivity'");
		target.login_btn = Utils.castView(view, R.id.login_btn, "field 'login_btn'", TextView.class);
		loginButtonView = view;
		// The debouncing listener collapses rapid repeat taps into one call of startLoginActivity.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.startLoginActivity();
			}
		});
		target.front_list= Utils.findRequiredViewAsType(source, R.id.front_list, "field 'front_list'", RecyclerView.class);

		// all_club_btn has no field; only its view is kept so unbind can remove the listener.
		view = Utils.findRequiredView(source, R.id.all_club_btn, "method 'startCountryClubActivity'");
		allClubButtonView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.startCountryClubActivity();
			}
		});


		Context context = source.getContext();
		Resources res = context.getResources();
		target.chooseClubConfirmFormat = res.getString(R.string.choose_club_confirm);
		target.chooseClubConfirmNote = res.getString(R.string.choose_club_confirm_note);
		target.actionConfirm = res.getString(R.string.action_confirm);
	}

	@Override
	public void unbind() {
		ChooseClubActivity target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		// Clearing target first makes a second unbind call throw instead of running twice; the
		// string fields are left as they are.
		this.target = null;

		target.login_btn = null;
		target.front_list= null;

		loginButtonView.setOnClickListener(null);
		loginButtonView = null;

		allClubButtonView.setOnClickListener(null);
		allClubButtonView = null;
	}
}
