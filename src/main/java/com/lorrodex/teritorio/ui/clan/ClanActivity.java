/*
 * Hosts one clan screen: the launching intent supplies either a parcelled clan or a clan id, and
 * the activity shows the admin or member fragment for it. A parcelled clan is shown at once, while
 * an id starts a network fetch behind a progress indicator. A missing clan or a failed fetch
 * closes the activity. onNewIntent reruns the same path, so a reused activity swaps in a fragment
 * for the new intent.
 */
package com.lorrodex.teritorio.ui.clan;

import android.content.Intent;
import android.os.Bundle;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.Clan;
import com.lorrodex.teritorio.ui.BaseActivity;

public class ClanActivity extends BaseActivity {

    /**
     * The admin fragment is chosen only when the cached user administers this clan. The
     * show_requests extra of the current intent is passed through so the admin view can open on
     * its requests tab. replace drops any fragment already in the container.
     */
    private void showClan(Clan clan) {
        ClanBaseFragment fragment;
        if (CacheManager.getInstance().getUser().isAdminOfClan(clan)) {
            fragment = ClanAdminFragment.newInstance(clan, getIntent().getBooleanExtra("show_requests", false));
        } else {
            fragment = ClanFragment.newInstance(clan);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.clan_fragment, fragment).commit();
    }

    private void loadClan(long id) {
        showProgress();
        // addDisposable registers the subscription so the base activity can cancel it. Both
        // success and error dismiss the progress shown above before showing the clan or finishing.
        addDisposable(ApiClient.getService().getClan(id)
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver() {
                    public void onClanLoaded(Clan clan) {
                        dismissProgress();
                        if (clan != null) {
                            showClan(clan);
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                        finish();
                    }

                    @Override
                    public void onSuccess(Object o) {
                        onClanLoaded((Clan) o);
                    }
                }));
    }

    /**
     * A parcelled clan takes precedence over clan_id, and with neither extra the screen closes. If
     * clan_id is not stored as a long, getLongExtra returns -1 and that value is requested.
     */
    private void handleIntent(Intent intent) {
        Clan clan = intent.getParcelableExtra("clan");
        if (clan != null) {
            showClan(clan);
        } else if (intent.hasExtra("clan_id")) {
            loadClan(intent.getLongExtra("clan_id", -1L));
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clan);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }
}
