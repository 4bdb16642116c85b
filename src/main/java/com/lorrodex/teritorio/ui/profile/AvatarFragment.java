/*
 * Shows the user's avatar as a round image and forwards taps on the change-photo button to the
 * host activity. Which image loads depends on the host: a CreateProfileActivity gives a local
 * file, a ProfileSettingsActivity uses the cached user's URL, and any other host leaves the image
 * as the layout sets it. Views are bound in onCreateView, so onActivityCreated, which runs after
 * it, can load into avatarPhoto.
 */
package com.lorrodex.teritorio.ui.profile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.BaseFragment;

import java.io.File;

public class AvatarFragment extends BaseFragment
{
    @BindView(R.id.photo)
    ImageView avatarPhoto;

    public static AvatarFragment newInstance()
    {
        return new AvatarFragment();
    }

    @OnClick
    void changePhoto()
    {
        // The picker is notified only when the host is an AvatarPickerActivity; in other hosts
        // only playClickSound runs.
        playClickSound();
        if(getActivity() instanceof AvatarPickerActivity){
            ((AvatarPickerActivity) getActivity()).showAvatarChooser();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if(getActivity() instanceof CreateProfileActivity){
            CreateProfileActivity createProfileActivity = (CreateProfileActivity) getActivity();
            File avatarFile = createProfileActivity.getImageFile();
            if (avatarFile != null) {
                // Disk and memory caches are both skipped, so each load reads the file's current
                // contents and never a cached copy.
                GlideApp.with(avatarPhoto)
                        .load(avatarFile)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .circleCrop()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(avatarPhoto);
            }
        }

        if (getActivity() instanceof ProfileSettingsActivity) {
            User user = CacheManager.getInstance().getUser();
            // Nothing loads when there is no cached user or no avatar URL; caches are bypassed
            // here too, so the URL is fetched again each time the activity is created.
            if (user != null && user.getAvatarUrl() != null) {
                GlideApp.with(avatarPhoto)
                        .load(user.getAvatarUrl())
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .circleCrop()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(avatarPhoto);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false because the fragment manager adds the view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_avatar, container, false);
        ButterKnife.bind(this, view);

        return view;
    }
}
