/*
 * Lists a clan's pending join requests page by page and lets the user approve or deny each one
 * from a popup. loadPage fetches the current page and advances the page counter. It appends the
 * results to a single adapter, which is created by the first non-empty page; an empty or failed
 * page goes to onLoadError. Approve and deny call the API, show progress until it answers, and on
 * success remove the request from the adapter. Approval also asks every ClanMembersFragment in the
 * same fragment manager to reload.
 */
package com.lorrodex.teritorio.ui.clan;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.ClanRequest;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.clan.adapter.ClanMembersBaseAdapter;
import com.lorrodex.teritorio.ui.clan.adapter.ClanRequestsAdapter;
import com.lorrodex.teritorio.ui.widget.PopupWindowBuilder;

import java.util.List;

import io.reactivex.disposables.Disposable;
import retrofit2.Response;

public class ClanRequestsFragment extends ClanMembersBaseFragment implements ClanMembersBaseAdapter.MemberClickListener<ClanRequest> {
  private ClanRequestsAdapter adapter;
  /**
   * This is the next page to request. It starts at 1 and rises by one after each non-empty page;
   * after pages 1 and 2 have loaded it is 3.
   */
  private int page = 1;

  /**
   * Builds the fragment with the clan id in its arguments Bundle under "clan_id", the same key
   * that ClanOtherMembersFragment.forClan uses.
   */
  public static ClanRequestsFragment newInstance(long clanId) {
    Bundle args = new Bundle();
    args.putLong("clan_id", clanId);
    ClanRequestsFragment fragment = new ClanRequestsFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // A fresh view starts paging from 1 again, with a new adapter for its list.
    page = 1;
    adapter = null;
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  /**
   * Builds a three-option popup anchored at the tapped row: approve, deny, or open the requester's
   * profile.
   */
  @Override
  public void onItemClick(View v, final ClanRequest request) {
    PopupWindowBuilder builder = new PopupWindowBuilder(getContext());
    builder.setTitle(request.getRequester().getUsername());
    builder.addOption(R.string.clan_request_option_approve, new PopupWindowBuilder.OnOptionClickListener() {
      @Override
      public void onClick() {
        approveRequest(request);
      }
    });
    builder.addOption(R.string.clan_request_option_deny, new PopupWindowBuilder.OnOptionClickListener() {
      @Override
      public void onClick() {
        denyRequest(request);
      }
    });
    builder.addOption(R.string.clan_member_option_profile, new PopupWindowBuilder.OnOptionClickListener() {
      @Override
      public void onClick() {
        ((BaseActivity) getActivity()).openUserById(request.getRequester());
      }
    });
    builder.show(v);
  }

  /**
   * Progress is dismissed on both outcomes. A response without a successful status goes to
   * handleResponse and leaves the list unchanged.
   */
  public void approveRequest(final ClanRequest request) {
    showProgress();

    addDisposable(ApiClient.getService().approveClanRequest(clanId, request.getId()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {
      @Override
      public void onError(Throwable e) {
        handleError(e);
        dismissProgress();
      }

      @Override
      public void onSuccess(Response<Void> response) {
        dismissProgress();

        if (response.isSuccessful()) {
          adapter.removeRequest(request);

          // Refresh the member lists so the approved user shows up
          for (Fragment fragment : getFragmentManager().getFragments()) {
            if (fragment instanceof ClanMembersFragment) {
              ((ClanMembersFragment) fragment).reload();
            }
          }
        } else {
          handleResponse(response);
        }
      }
    }));
  }

  /**
   * Follows the same flow as approveRequest, but on success it only drops the request from the
   * list and does not reload the member lists.
   */
  public void denyRequest(final ClanRequest request) {
    showProgress();

    addDisposable(ApiClient.getService().denyClanRequest(clanId, request.getId()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<Void>>() {
      @Override
      public void onError(Throwable e) {
        handleError(e);
        dismissProgress();
      }

      @Override
      public void onSuccess(Response<Void> response) {
        dismissProgress();

        if (response.isSuccessful()) {
          adapter.removeRequest(request);
        } else {
          handleResponse(response);
        }
      }
    }));
  }

  @Override
  protected int getEmptyTitleRes() {
    return R.string.clan_requests_empty_title;
  }

  @Override
  protected int getEmptyMessageRes() {
    return R.string.clan_requests_empty_message;
  }

  /**
   * The Disposable is returned to the caller to track. Approve and deny, by contrast, register
   * theirs with addDisposable.
   */
  @Override
  protected Disposable loadPage() {
    return ApiClient.getService().getClanJoinRequests(clanId, page).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<List<ClanRequest>>() {
      @Override
      public void onError(Throwable e) {
        onLoadError(page);
      }

      @Override
      public void onSuccess(List<ClanRequest> newRequests) {
        // A null or empty page goes to onLoadError with the page number, just like a network
        // error. The page counter does not advance, so a later call asks for the same page again.
        if (newRequests == null || newRequests.isEmpty()) {
          onLoadError(page);
        } else {
          page++;

          // After onCreateView, the first non-empty page builds the adapter and attaches it to
          // listView. Later pages append to that adapter.
          if (adapter == null) {
            adapter = new ClanRequestsAdapter(getContext(), ClanRequestsFragment.this, newRequests);
            listView.setAdapter(adapter);
          } else {
            adapter.appendRequests(newRequests);
          }
        }
      }
    });
  }
}
