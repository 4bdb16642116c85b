/*
 * Shows a clan's member list without the signed-in user. It is built through forClan with the clan
 * id in its arguments. A tap on a member goes to the hosting activity only when that activity
 * implements the member click listener.
 */
package com.lorrodex.teritorio.ui.clan;

import android.os.Bundle;
import android.view.View;

import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.clan.adapter.ClanMembersBaseAdapter;

import java.util.Iterator;
import java.util.List;

public class ClanOtherMembersFragment extends ClanMembersFragment {
  public static ClanOtherMembersFragment forClan(long clanId) {
    Bundle args = new Bundle();
    args.putLong("clan_id", clanId);
    ClanOtherMembersFragment fragment = new ClanOtherMembersFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onItemClick(View v, User user) {
    // If the activity does not implement the listener, the tap is dropped.
    if (getActivity() instanceof ClanMembersBaseAdapter.MemberClickListener) {
      ((ClanMembersBaseAdapter.MemberClickListener) getActivity()).onItemClick(v, user);
    }
  }

  @Override
  protected void onMembersLoaded(List<User> users) {
    // The id comes from the cached user. The loop edits the passed list in place and stops after
    // the first match, so at most one entry is removed.
    long myUserId = CacheManager.getInstance().getUser().getId();

    Iterator<User> iterator = users.iterator();

    // Leave the current user out of the list
    while (iterator.hasNext()) {
      User user = iterator.next();

      if (myUserId == user.getId()) {
        iterator.remove();
        break;
      }
    }
  }
}
