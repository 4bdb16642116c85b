/*
 * Shows a ranked statistics list for one of five kinds picked by the "type" extra (0 clubs, 1
 * clans, 2 players, 3 fans, 4 a league) and loads it page by page from ApiClient into a
 * StatsAdapter inside a SuperRecyclerView. An endlessly scrolling ViewPager picks the sort type,
 * and a country spinner or the StatsFilterActivity result narrows the query. Every such change
 * goes through restartStats, which resets page to 1, clears the adapter and calls reloadStats.
 * reloadStats builds its query from shared state: typeIndex, page, season, hallOfFame and the
 * filter or country. The awards popup and the share action read the same state.
 */
package com.lorrodex.teritorio.ui.stats;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrodex.teritorio.App;
import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.api.ApiClient;
import com.lorrodex.teritorio.data.models.GeoLocation;
import com.lorrodex.teritorio.data.models.StatsAward;
import com.lorrodex.teritorio.data.models.StatsItem;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.ui.BaseActivity;
import com.lorrodex.teritorio.ui.stats.adapter.StatsAdapter;
import com.lorrodex.teritorio.ui.util.ShareHelper;
import com.lorrodex.teritorio.ui.widget.ZoomOutPageTransformer;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import io.reactivex.disposables.Disposable;
import io.reactivex.Single;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import retrofit2.Response;

public class StatsDetailsActivity extends BaseActivity {

  @BindView(R.id.stats_type_picker)
  ViewPager typePager;

  @BindView(R.id.stats_spotlight)
  View spotlightView;

  @BindView(R.id.stats_list)
  SuperRecyclerView statsListView;

  @BindView(R.id.stats_details_title)
  TextView titleView;

  private StatsAdapter statsAdapter;
  private int statsType;
  private String[] sortLabels;
  private String[] sortListLabels;
  /**
   * Index-aligned with sortLabels, sortListLabels and typeIcons through typeIndex; setupTypePager
   * trims all four with the same range and may overwrite element 0 for clans, so they must stay
   * the same length.
   */
  private String[] sortKeys = {"mvp", "fields", "attacks", "fieldProtectionImprovement",
      "conquers", "fieldTimeoutAndBoost"};
  private int[] typeIcons = {
      R.drawable.stats_mvp,
      R.drawable.stats_teriritories,
      R.drawable.stats_attacks,
      R.drawable.stats_floors,
      R.drawable.stats_attackers,
      R.drawable.stats_defence
  };
  /**
   * Number of selectable sort types after trimming; it stays 0 for fans, who never reach
   * setupTypePager, which is why onShareClicked checks it.
   */
  private int typeCount;
  private int typeIndex;

  /**
   * Next page to request, starting at 1; it only advances after a non-empty result and is reset by
   * restartStats.
   */
  private int page = 1;

  /**
   * -1 means no season parameter is sent.
   */
  private long season;
  private boolean hallOfFame;

  private List<GeoLocation> countries;
  /**
   * Current country filter, seeded from the cached user's country; null means any country and
   * disables the filter button.
   */
  private GeoLocation country;
  @BindView(R.id.country_progress)
  View countryProgress;
  @BindView(R.id.country_spinner)
  AppCompatSpinner countrySpinner;
  @BindView(R.id.stats_filter_button)
  Button filterButton;
  /**
   * Query key and value returned by StatsFilterActivity, sent verbatim and taking precedence over
   * country; both are cleared when another country is picked.
   */
  private String filterType;
  private String filterValue;

  @BindView(R.id.stats_data_container)
  View dataContainer;
  @BindView(R.id.stats_rank)
  TextView rankView;
  @BindView(R.id.stats_awards_info)
  View awardsInfoView;
  @BindView(R.id.stats_awards_image)
  View awardsImage;

  /**
   * Pending list and rank requests, disposed before each new query so an older response cannot
   * overwrite a newer list.
   */
  private Disposable listDisposable;
  private Disposable rankDisposable;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_stats_details);
    ButterKnife.bind(this);

    sortLabels = getResources().getStringArray(R.array.stats_sort_labels);
    sortListLabels = getResources().getStringArray(R.array.stats_sort_list_labels);
    typeIndex = 0;

    User user = CacheManager.getInstance().getUser();
    if (user != null && user.getCountry() != null) {
      country = user.getCountry().getGeoCountry();
    }
    // A missing extra gives -1, which falls through to finish() below.
    statsType = getIntent().getIntExtra("type", -1);
    if (statsType == 0) {
      titleView.setText(R.string.stats_top_clubs);
    } else if (statsType == 3) {
      titleView.setText(R.string.stats_top_fans);
    } else if (statsType == 1) {
      titleView.setText(R.string.stats_top_clans);
      dataContainer.setVisibility(View.VISIBLE);
      awardsInfoView.setVisibility(View.VISIBLE);
      awardsImage.setVisibility(View.VISIBLE);
    } else if (statsType == 2) {
      titleView.setText(R.string.stats_top_players);
      dataContainer.setVisibility(View.VISIBLE);
    } else if (statsType == 4) {
      titleView.setText(getIntent().getStringExtra("league"));
      findViewById(R.id.stats_country_picker).setVisibility(View.GONE);
    } else {
      finish();
      return;
    }
    // Stays -1 when absent, and buildQueryParams then omits the season.
    season = getIntent().getLongExtra("season", -1);
    hallOfFame = getIntent().getBooleanExtra("hof", false);

    statsAdapter = new StatsAdapter(this);
    statsListView.setLayoutManager(new LinearLayoutManager(this));
    statsListView.getRecyclerView().setHasFixedSize(true);
    statsListView.setupMoreListener(new OnMoreListener() {
      @Override
      public void onMoreAsked(int overallItemsCount, int itemsBeforeMore, int maxLastVisiblePosition) {
        // Leagues are not paged; other lists only load more once the first page was full
        if (overallItemsCount >= 10 && statsType != 4) {
          reloadStats();
        } else {
          statsListView.hideMoreProgress();
        }
      }
    }, 1);

    // onFilterClick needs the country's id and name, so filtering starts out enabled only with a
    // known country.
    filterButton.setEnabled(country != null);
    // Fans have no sort types; buildQueryParams always sends by=users for them.
    if (statsType == 3) {
      typePager.setVisibility(View.GONE);
      spotlightView.setVisibility(View.GONE);
      statsAdapter.setCountLabel(getString(R.string.stats_members));
      statsAdapter.setHideMembers(true);

      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)
          findViewById(R.id.stats_actionbar).getLayoutParams();
      layoutParams.bottomMargin = getResources()
          .getDimensionPixelOffset(R.dimen.activity_vertical_margin);
    } else {
      if (statsType != 0) {
        // Clubs are the only pager-based type without the adapter transformation.
        statsAdapter.setTransformation(this);
      }
      setupTypePager();
    }
    // First load of page 1, started after the pager is configured so typeIndex and the sort arrays
    // are final.
    reloadStats();

    // The league view hides its country picker, so no countries are fetched.
    if (statsType != 4) {
      loadCountries();
    }
  }

  @Override
  protected void onDestroy() {
    // Disposing here stops late responses from touching views after the activity is gone.
    if (listDisposable != null) {
      listDisposable.dispose();
    }
    if (rankDisposable != null) {
      rankDisposable.dispose();
    }
    super.onDestroy();
  }

  /**
   * Disposes any running queries, then fetches the current page; page 1 replaces the adapter's
   * items and later pages append, so the result depends on page having been reset or advanced
   * correctly beforehand.
   */
  private void reloadStats() {
    if (listDisposable != null) {
      listDisposable.dispose();
    }
    if (rankDisposable != null) {
      rankDisposable.dispose();
    }

    // Later pages rely on the list's own load-more indicator instead of the full progress view.
    if (page == 1) {
      statsListView.showProgress();
    }

    // Built once so the list and the player rank request use identical parameters.
    final Map<String, String> queryParams = buildQueryParams();
    listDisposable = fetchStats(queryParams).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<List<? extends StatsItem>>() {

      @Override
      public void onError(Throwable
 e) {
        if (page == 1 && statsAdapter != null) {
          statsAdapter.setItems(null);
        }
        statsListView.hideProgress();
        statsListView.hideMoreProgress();
      }

      @Override
      public void onSuccess(List<? extends StatsItem> items) {
        // A null or empty later page leaves the list and page unchanged, so the same page is asked
        // for again on the next load-more.
        if (items != null && !items.isEmpty()) {
          if (page == 1) {
            statsAdapter.setItems((List<StatsItem>) items);
          } else {
            statsAdapter.appendItems((List<StatsItem>) items);
          }

          // The adapter is attached on the first non-empty result; afterwards showRecycler
          // switches the list back from its progress view.
          if (statsListView.getAdapter() == null) {
            statsListView.setAdapter(statsAdapter);
          } else {
            statsListView.showRecycler();
          }
          // For example, after page 1 loads page becomes 2, so the next onMoreAsked requests
          // page=2.
          page++;
        } else if (page == 1) {
          if (statsAdapter != null) {
            statsAdapter.setItems(null);
          }
        }
        statsListView.hideProgress();
        statsListView.hideMoreProgress();
      }
    });

    // The player's own rank is only fetched on a fresh query; the rank and awards views stay
    // hidden until it succeeds, and an error leaves them hidden.
    if (page == 1 && statsType == 2) {
      rankView.setVisibility(View.GONE);
      awardsInfoView.setVisibility(View.GONE);
      awardsImage.setVisibility(View.GONE);
      rankDisposable = ApiClient.getService().getMyUserRank(queryParams)
          .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Map<String, String>>() {

            @Override
            public void onError(Throwable
 e) {
            }

            @Override
            public void onSuccess(Map<String, String> rankMap) {
              if (rankMap != null) {
                rankView.setVisibility(View.VISIBLE);
                // The "rank" entry of the response is formatted into the stats_rank string.
                rankView.setText(getString(R.string.stats_rank, rankMap.get("rank")));
                awardsInfoView.setVisibility(View.VISIBLE);
                awardsImage.setVisibility(View.VISIBLE);
              }
            }

          });
    }
  }

  /**
   * The spinner is only populated when a non-empty list arrives; on error or an empty list it
   * keeps no adapter and only the progress indicator is hidden.
   */
  private void loadCountries() {
    countryProgress.setVisibility(View.VISIBLE);
    addDisposable(ApiClient.getService().getGeoCountries()
        .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<List<GeoLocation>>() {

          @Override
          public void onError(Throwable
 e) {
            countryProgress.setVisibility(View.GONE);
          }

          @Override
          public void onSuccess(List<GeoLocation> list) {
            countryProgress.setVisibility(View.GONE);
            if (list != null && !list.isEmpty()) {
              countries = list;
              setupCountrySpinner();
            }
          }

        }));
  }

  /**
   * Entry 0 is the "any country" label, so country i sits at spinner position i + 1; a current
   * country equal to countries.get(2), for example, preselects position 3.
   */
  private void setupCountrySpinner() {
    List<String> locations = new ArrayList<>(countries.size());
    locations.add(getString(R.string.clan_search_filter_countries_any));

    int countrySelection = 0;
    for (int i = 0; i < countries.size(); i++) {
      GeoLocation location = countries.get(i);
      locations.add(location.getName());
      // The countrySelection == 0 check keeps the first matching entry.
      if (countrySelection == 0 && country != null && country.equals(location)) {
        countrySelection = i + 1;
      }
    }
    ArrayAdapter<String> countryAdapter = new ArrayAdapter<>(this,
        R.layout.spinner_item, locations);
    countrySpinner.setPopupBackgroundResource(R.drawable.spinner_popup_round_bg);
    countrySpinner.setAdapter(countryAdapter);
    // The initial selection is applied before the listener is attached.
    countrySpinner.setSelection(countrySelection, false);
    countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        playClickSound();
        if (statsType == 3) {
          App.getInstance().trackEvent("stats_detail_geo_fans");
        } else if (statsType == 0) {
          App.getInstance().trackEvent("stats_detail_geo_clubs");
        } else if (statsType == 1) {
          App.getInstance().trackEvent("stats_detail_geo_clans");
        } else if (statsType == 2) {
          App.getInstance().trackEvent("stats_detail_geo_players");
        }
        // Position 0 is the "any country" entry
        country = position == 0 ? null : countries.get(position - 1);
        // The filter belonged to the previous country's id, so it is dropped and the button is
        // enabled only for a concrete country.
        filterButton.setEnabled(position != 0);
        filterType = null;
        filterValue = null;
        restartStats();
      }

      @Override
      public void onNothingSelected(AdapterView<?> adapterView) {
      }
    });
  }

  /**
   * Builds the query for the current state; for example, players with typeIndex 2 on page 3, no
   * season and country id 7 give by=attacks, page=3, hallOfFame=false, country=7, while a league
   * sends only by and league=true.
   */
  private Map<String, String> buildQueryParams() {
    Map<String, String> data = new ArrayMap<>();
    data.put("by", statsType == 3 ? "users" : sortKeys[typeIndex]);
    if (statsType == 4) {
      data.put("league", "true");
    } else {
      data.put("page", String.valueOf(page));
      data.put("hallOfFame", String.valueOf(hallOfFame));
      if (season != -1L) {
        data.put("season", String.valueOf(season));
      }
      // A filter picked in StatsFilterActivity takes precedence over the country
      if (filterType != null && filterValue != null) {
        data.put(filterType, filterValue);
      } else if (country != null) {
        data.put("country", String.valueOf(country.getId()));
      }
    }
    return data;
  }

  /**
   * Clubs and fans share the team endpoint, clans have their own, and players and leagues both use
   * the user endpoint.
   */
  private Single<? extends List<? extends StatsItem>> fetchStats(Map<String, String> params) {
    if (statsType == 0 || statsType == 3) {
      return ApiClient.getService().getTopTeamStats(params);
    } else if (statsType == 1) {
      return ApiClient.getService().getTopClanStats(params);
    } else {
      return ApiClient.getService().getTopUserStats(params);
    }
  }

  /**
   * Builds a vertical list as wide as awardsInfoView with one row per award at position 3 or
   * better, and shows it as a focusable, outside-touchable popup anchored below awardsInfoView.
   */
  @SuppressLint("InflateParams")
  private void showAwards(List<StatsAward> awards) {
    int margin = getResources().getDimensionPixelOffset(R.dimen.margin_medium);
    LinearLayout popupLayout = new LinearLayout(this);
    popupLayout.setLayoutParams(
        new LinearLayout.LayoutParams(awardsInfoView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));
    popupLayout.setOrientation(LinearLayout.VERTICAL);
    popupLayout.setPadding(margin, margin, margin, 0);

    int[] awardIcons = {
        R.drawable.ic_stats_reward_1,
        R.drawable.ic_stats_reward_2,
        R.drawable.ic_stats_reward_3
    };
    for (StatsAward award : awards) {
      if (award.getPosition() <= 3) {
        TextView textView = (TextView) getLayoutInflater().inflate(R.layout.stats_award_item,
            popupLayout, false);
        textView.setPadding(0, 0, 0, margin);
        textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        // Diamonds are formatted with the default locale's number grouping.
        textView.setText(DecimalFormat.getInstance().format(award.getDiamonds()));
        // Position selects the medal icon; position 2, for example, uses ic_stats_reward_2.
        textView.setCompoundDrawablesWithIntrinsicBounds(awardIcons[award.getPosition() - 1], 0,
            R.drawable.ic_diamond_tiny, 0);
        popupLayout.addView(textView);
      }
    }

    PopupWindow popupWindow = new PopupWindow(popupLayout, awardsInfoView.getWidth(),
        ViewGroup.LayoutParams.WRAP_CONTENT, true);
    popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_round_blue_stats));

    popupWindow.setOutsideTouchable(true);
    popupWindow.showAsDropDown(awardsInfoView);
  }

  private void setupTypePager() {
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    // With a 1080 px wide screen, barWidth is 696, and the negative page margin below makes
    // neighbouring pages overlap by that much so the side types stay visible.
    int barWidth = (int) (metrics.widthPixels / 1.55);
    if (statsType != 2 && statsType != 4) {
      // Clans reuse the first type as clan points, the others drop it; the last type is always dropped
      int skipIndex = statsType == 1 ? 0 : 1;
      int endIndex = sortLabels.length - 1;
      if (statsType == 1) {
        sortLabels[0] = getString(R.string.stats_sort_label_clan_points);
        sortListLabels[0] = getString(R.string.stats_sort_list_label_clan_points);
        sortKeys[0] = "memberPoints";
      }
      sortLabels = Arrays.copyOfRange(sortLabels, skipIndex, endIndex);
      sortListLabels = Arrays.copyOfRange(sortListLabels, skipIndex, endIndex);
      sortKeys = Arrays.copyOfRange(sortKeys, skipIndex, endIndex);
      typeIcons = Arrays.copyOfRange(typeIcons, skipIndex, endIndex);
    }
    typeCount = sortLabels.length;

    typePager.setPageMargin(-barWidth);
    typePager.setOffscreenPageLimit(3);
    typePager.setPageTransformer(false, new ZoomOutPageTransformer());
    // The types are repeated so the pager can be scrolled endlessly in both directions
    typePager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

      @Override
      public Fragment getItem(int position) {
        // Maps a virtual position onto a real type; with typeCount 4, position 2001 gives index 1.
        int index = position % typeCount;
        return StatsTypeFragment.newInstance(sortLabels[index], typeIcons[index]);
      }

      @Override
      public int getCount() {
        // The thousand copies are what allow the endless scrolling.
        return typeCount * 1000;
      }

    });
    typePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

      @Override
      public void onPageSelected(int position) {
        // Choosing another type changes the sort key and the list's count label, then reloads from
        // page 1.
        typeIndex = position % typeCount;
        statsAdapter.setCountLabel(sortListLabels[typeIndex]);
        restartStats();
      }

    });
    // typeCount * 500 is a multiple of typeCount, so the pager starts on type 0 with about 500
    // copies on each side; with typeCount 4 that is position 2000.
    typePager.setCurrentItem(typeCount * 1000 / 2);
  }

  /**
   * The adapter is cleared before reloading so that old rows never show while page 1 is loading.
   */
  public void restartStats() {
    page = 1;
    statsAdapter.setItems(null);
    reloadStats();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 9 matches the one used by onFilterClick; the returned "type" and "value" extras
    // become a query parameter on the next load.
    if (requestCode == 9) {
      if (resultCode == RESULT_OK) {
        filterType = data.getStringExtra("type");
        filterValue = data.getStringExtra("value");
        restartStats();
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Clans fetch clan awards and every other type fetches user awards, with a null country id when
   * no country is chosen; a 404 reports that there are no awards, and any other failure shows the
   * common error.
   */
  @OnClick(R.id.stats_awards_info)
  void onAwardsInfoClicked() {
    showProgress();
    Long countryId = country == null ? null : country.getId();
    addDisposable((statsType == 1
        ? ApiClient.getService().getSeasonClanAwards(countryId) : ApiClient.getService().getSeasonUserAwards(countryId))
        .subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<List<StatsAward>>>() {

          @Override
          public void onError(Throwable
 e) {
            dismissProgress();
            showNetworkError(e);
          }

          @Override
          public void onSuccess(Response<List<StatsAward>> response) {
            dismissProgress();
            if (response.isSuccessful() && response.body() != null) {
              showAwards(response.body());
            } else {
              String errorMessage;
              if (response.code() == 404) {
                errorMessage = StatsDetailsActivity.this.getString(R.string.stats_awards_empty);
              } else {
                errorMessage = StatsDetailsActivity.this.getString(R.string.error_common);
              }
              showToast(errorMessage);
            }
          }

        }));
  }

  @OnClick(R.id.stats_back)
  void onBackClick() {
    playBackSound();
    finish();
  }

  @OnClick(R.id.stats_share)
  void onShareClicked() {
    playClickSound();
    if (statsType == 3) {
      App.getInstance().trackEvent("stats_detail_share_fans");
    } else if (statsType == 0) {
      App.getInstance().trackEvent("stats_detail_share_clubs");
    } else if (statsType == 1) {
      App.getInstance().trackEvent("stats_detail_share_clans");
    } else if (statsType == 2) {
      App.getInstance().trackEvent("stats_detail_share_players");
    }

    // The share title is the screen title plus the current sort label, using the same modulo
    // mapping as typeIndex; for fans typeCount is 0, so no suffix is added.
    String title = titleView.getText().toString();
    if (typeCount > 0) {
      title += " - " + sortLabels[typePager.getCurrentItem() % typeCount];
    }
    ShareHelper.shareView(this, statsListView.getRecyclerView(), title);
  }

  @OnClick(R.id.stats_filter_button)
  void onFilterClick() {
    playClickSound();
    // A null country does nothing, which matches the disabled button state.
    if (country != null) {
      Intent intent = new Intent(this, StatsFilterActivity.class);
      intent.putExtra("countryName", country.getName());
      intent.putExtra("countryId", country.getId());
      startActivityForResult(intent, 9);
    }
  }

}
