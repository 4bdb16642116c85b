/*
 * Binds CountryClubActivity's title, country pager and team list, wires the action bar back view
 * to onHomeClicked, and reads the three confirm strings from resources. All views are required, so
 * a missing or mistyped id throws at bind time with the quoted field name. unbind clears the views
 * and the back listener, throws if called twice, and leaves the strings set.
 */
package com.lorrodex.teritorio.ui.clubs;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

public class CountryClubActivity_ViewBinding implements Unbinder {
	private CountryClubActivity target;

	private View actionbarBackView;

	public CountryClubActivity_ViewBinding(CountryClubActivity target, View source) {
		this.target = target;

		target.action_bar_title = Utils.findRequiredViewAsType(source, R.id.action_bar_title, "field 'action_bar_title'", TextView.class);
		target.country_list = Utils.findRequiredViewAsType(source, R.id.country_list, "field 'country_list'", ViewPager.class);
		target.team_list = Utils.findRequiredViewAsType(source, R.id.team_list, "field 'team_list'", SuperRecyclerView.class);

		View view;
		// Only the view is kept for the back button, so unbind can remove its listener.
		view = Utils.findRequiredView(source, R.id.actionbar_back, "method 'onHomeClicked'");
		actionbarBackView = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onHomeClicked();
			}
		});

		Context context = source.getContext();
		Resources res = context.getResources();
		// The strings come from the source view's context resources, using the same ids the
		// @BindString fields name.
		target.chooseClubConfirmFormat = res.getString(R.string.choose_club_confirm);
		target.actionConfirm = res.getString(R.string.action_confirm);
		target.chooseClubConfirmNote = res.getString(R.string.choose_club_confirm_note);

	}

	@Override
	public void unbind() {
		CountryClubActivity target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.action_bar_title = null;
		target.country_list = null;
		target.team_list = null;

		actionbarBackView.setOnClickListener(null);
		actionbarBackView = null;
	}
}
