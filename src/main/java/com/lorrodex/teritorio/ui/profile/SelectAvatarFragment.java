/*
 * Shows a horizontal snapping list of server-provided avatars inside a host that is an
 * AvatarPickerActivity. The avatar map is fetched once the activity is created, and its key order
 * is copied to a list so that each snapped position can be turned back into a key, which is passed
 * to the host with setImageUrl. The save button asks a ProfileSettingsActivity host to submit that
 * choice and is hidden when the host is CreateProfileActivity. The photo button hands over to the
 * host's photo options.
 */
package com.lorrodex.teritorio.ui.profile;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.ui.BaseFragment;
import com.lorrodex.teritorio.ui.widget.SnappingRecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import retrofit2.Response;

public class SelectAvatarFragment extends BaseFragment {
    @BindView(R.id.avatar_list) SnappingRecyclerView avatar_list;
    @BindView(R.id.save_btn) View saveBtn;

    private AvatarsAdapter avatarsAdapter;

    /**
     * A LinkedHashMap keeps the order in which the response lists the avatars, and avatarKeys
     * copies that order.
     */
    private LinkedHashMap<String, String> avatarNames;
    private List<String> avatarKeys;
    /**
     * Stays at -1 until the first snap and is overwritten on every snap.
     */
    private int selectedIndex = -1;

    public static SelectAvatarFragment newInstance() {
        return new SelectAvatarFragment();
    }

    private void loadAvatars() {
        addDisposable(ApiClient.getService().getAvatars().subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<LinkedHashMap<String, String>>>() {
            @Override
            public void onSuccess(Response<LinkedHashMap<String, String>> response) {
                if (response.isSuccessful()) {
                    avatarNames = response.body();
                    // The key list comes from the same map given to the adapter, so index n is the
                    // key of the nth entry in the map's iteration order.
                    avatarKeys = new ArrayList<>(avatarNames.keySet());

                    avatarsAdapter.setAvatars(avatarNames);
                    avatarsAdapter.notifyDataSetChanged();
                    return;
                }
                handleResponse(response);
            }

            @Override
            public void onError(Throwable e) {
                handleError(e);
            }
        }));
    }

    // region Life cycle

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created before loadAvatars runs, because its reply hands this adapter the map.
        avatarsAdapter = new AvatarsAdapter(getContext());

        avatar_list.setAdapter(avatarsAdapter);
        avatar_list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        avatar_list.configure(true, true, true);
        avatar_list.setSnapListener(new SnappingRecyclerView.SnapListener() {
            @Override
            public void onSnap(int position) {
                selectedIndex = position;

                // The chosen key, not its mapped value, becomes the host's image URL, which
                // ProfileSettingsActivity later sends to setAvatarName.
                if (getActivity() instanceof AvatarPickerActivity) {
                    ((AvatarPickerActivity) getActivity()).setImageUrl(avatarKeys.get(selectedIndex));
                }
            }
        });

        loadAvatars();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_avatar, container, false);
        // Fields are bound here so that onViewCreated and onActivityCreated, which run afterwards,
        // can use them.
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Hidden for a CreateProfileActivity host; saveAvatar acts only when the host is a
        // ProfileSettingsActivity.
        if (getActivity() instanceof CreateProfileActivity) {
            saveBtn.setVisibility(View.GONE);
        }
    }

    // endregion

    @OnClick(R.id.save_btn) void saveAvatar() {
        playClickSound();
        App.getInstance().trackScreen("profile_chng_photo");

        // With any other host the click is still tracked, but nothing is submitted.
        if (getActivity() instanceof ProfileSettingsActivity) {
            ((ProfileSettingsActivity) getActivity()).submitAvatar();
        }
    }

    @OnClick(R.id.add_photo_btn) void showPhotoOptions() {
        playClickSound();

        if (getActivity() instanceof AvatarPickerActivity) {
            ((AvatarPickerActivity) getActivity()).showPhotoOptions();
        }
    }
}
