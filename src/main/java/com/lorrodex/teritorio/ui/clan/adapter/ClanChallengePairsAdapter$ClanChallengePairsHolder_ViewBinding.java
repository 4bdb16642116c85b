/*
 * Connects a ClanChallengePairsHolder to the views of one pair row and undoes that link. The
 * constructor looks up each child of the row by id and stores it in the holder's fields. It routes
 * clicks on the attack view through a debouncing listener to the holder's onAttackClicked. unbind
 * clears the holder's fields and the click listener, and it throws on any later call.
 */
package com.lorrodex.teritorio.ui.clan.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ClanChallengePairsAdapter$ClanChallengePairsHolder_ViewBinding implements Unbinder {
	private ClanChallengePairsAdapter.ClanChallengePairsHolder target;

	/**
	 * Kept apart from the holder's field so unbind can still detach the click listener after the
	 * holder's reference has been cleared.
	 */
	private View attackView;

	public ClanChallengePairsAdapter$ClanChallengePairsHolder_ViewBinding(final ClanChallengePairsAdapter.ClanChallengePairsHolder target, View source) {
		this.target = target;
		target.indexView = Utils.findRequiredViewAsType(source, R.id.clan_challenge_pair_index, "field 'indexView'", TextView.class);
		target.scoreView = Utils.findRequiredViewAsType(source, R.id.clan_challenge_pair_score, "field 'scoreView'", TextView.class);
		target.leftParticipantView = Utils.findRequiredViewAsType(source, R.id.clan_challenge_pair_participant_left, "field 'leftParticipantView'", TextView.class);
		target.rightParticipantView = Utils.findRequiredViewAsType(source, R.id.clan_challenge_pair_participant_right, "field 'rightParticipantView'", TextView.class);
		View view = Utils.findRequiredView(source, R.id.clan_challenge_pair_attack, "field 'attackView' and method 'onAttackClicked'");
		target.attackView = view;
		attackView = view;
		// The debouncing listener drops further clicks until the main thread has run its re-enable
		// step, so a burst of taps calls onAttackClicked once.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View v) {
				target.onAttackClicked();
			}
		});
	}

	@Override
	public void unbind() {
		ClanChallengePairsAdapter.ClanChallengePairsHolder target = this.target;
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.indexView = null;
		target.scoreView = null;
		target.leftParticipantView = null;
		target.rightParticipantView = null;
		target.attackView = null;

		attackView.setOnClickListener(null);
		attackView = null;
	}
}
