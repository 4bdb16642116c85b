/*
 * Shared form for creating or editing a clan by name, photo, country and type; subclasses supply
 * the layout and the submit action. onCreate binds the views, prefills them from an optional
 * parcelled clan in the intent and starts loading countries. The spinner then lists an
 * international entry followed by the server's countries. validateAndSubmit checks the name and
 * the country choice, maps the spinner position to a country id and calls submit. A photo chosen
 * through the picker base class is kept in the photo field.
 */
package com.lorrodex.teritorio.ui.clan;

import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.models.Clan;
import com.lorrodex.teritorio.data.models.Country;
import com.lorrodex.teritorio.ui.PhotoPickerActivity;
import com.lorrodex.teritorio.ui.widget.ChooserTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public abstract class ClanCRUDActivity extends PhotoPickerActivity {

    @BindView(R.id.photo)
    ImageView imageView;

    @BindView(R.id.clan_name_input)
    EditText nameInput;
    @BindView(R.id.clan_name_error)
    TextView nameError;
    @BindView(R.id.clan_country_input)
    AppCompatSpinner countrySpinner;
    @BindView(R.id.clan_country_progress)
    View countryProgress;
    @BindView(R.id.clan_country_error)
    TextView countryError;

    @BindView(R.id.clan_type_input)
    ChooserTextView typeInput;

    /**
     * Present when the intent carries a clan to edit; null for a new clan.
     */
    protected Clan clan;

    protected File photo;

    /**
     * Null until the server returns a non-empty list. Its order matches the spinner positions
     * shifted by one.
     */
    protected List<Country> countries;

    private void loadCountries() {
        countryProgress.setVisibility(View.VISIBLE);
        addDisposable(ApiClient.getService().getCountries()
                .subscribeWith(new io.reactivex.observers.DisposableSingleObserver() {
                    @Override
                    public void onError(Throwable e) {
                        countryProgress.setVisibility(View.GONE);
                    }

                    public void onCountriesLoaded(Response<List<Country>> response) {
                        countryProgress.setVisibility(View.GONE);
                        // A failed or empty reply leaves the spinner empty, so validateAndSubmit
                        // later reports the country as required and starts the load again.
                        if (response.isSuccessful() && response.body() != null && !response.body().isEmpty()) {
                            countries = response.body();
                            showCountries(countries);
                        }
                    }

                    @Override
                    public void onSuccess(Object o) {
                        onCountriesLoaded((Response<List<Country>>) o);
                    }
                }));
    }

    private void showCountries(List<Country> countries) {
        // Position 0 is always the international entry, so country k of the list sits at spinner
        // position k + 1.
        List<String> names = new ArrayList<>(countries.size());
        names.add(getString(R.string.clan_country_international));
        for (Country country : countries) {
            names.add(country.getName());
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item_blue, names);
        adapter.setDropDownViewResource(R.layout.spinner_item);
        countrySpinner.setPopupBackgroundResource(R.drawable.spinner_popup_round_bg);
        countrySpinner.setAdapter(adapter);

        // Matches the edited clan's country by name. If no name matches, the spinner keeps its
        // default selection.
        if (clan != null && clan.getCountry() != null) {
            int index = names.indexOf(clan.getCountry().getName());
            if (index != -1) {
                countrySpinner.setSelection(index);
            }
        }
    }

    public abstract int getLayoutId();

    @Override
    protected void onPhotoReady(File file) {
        photo = file;
        // Disk and memory caches are skipped so the preview is read from the current file content.
        GlideApp.with(this).load(file).diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).circleCrop().into(imageView);
    }

    public abstract void submit(String name, Long countryId, boolean invitationOnly);

    public void validateAndSubmit() {
        boolean valid = true;

        String name = nameInput.getText().toString();
        if (TextUtils.isEmpty(name)) {
            nameError.setText(R.string.clan_name_required);
            nameError.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            nameError.setVisibility(View.GONE);
        }

        // -1 means nothing is selected, which is the case while the spinner has no adapter or
        // items.
        int countryPosition = countrySpinner.getSelectedItemPosition();
        Long countryId = null;
        if (countryPosition == -1) {
            if (countries == null) {
                loadCountries();
            }
            countryError.setText(R.string.clan_country_required);
            countryError.setVisibility(View.VISIBLE);
            valid = false;
        } else {
            countryError.setVisibility(View.GONE);
            // Position 0 is the international entry and leaves countryId null. For example,
            // position 3 maps to countries.get(2).
            if (countryPosition > 0) {
                countryId = countries.get(countryPosition - 1).getId();
            }
        }
        if (valid) {
            // Type index 0 means invitation-only, the same mapping onCreate uses when prefilling.
            submit(name, countryId, typeInput.getSelectedIndex() == 0);
        }
    }

    @OnClick
    void onAddPhotoClick() {
        playClickSound();
        showPhotoOptions();
    }

    @OnClick
    void onBackClicked() {
        playBackSound();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subclass layout must be set before binding, because bind looks the views up in it.
        setContentView(getLayoutId());
        ButterKnife.bind(this);

        clan = getIntent().getParcelableExtra("clan");
        if (clan != null) {
            nameInput.setText(clan.getName());
            typeInput.setSelectedIndex(clan.isInvitationOnly() ? 0 : 1);
            GlideApp.with(this).load(clan.getIconUrl()).circleCrop().into(imageView);
        }

        loadCountries();
    }
}
