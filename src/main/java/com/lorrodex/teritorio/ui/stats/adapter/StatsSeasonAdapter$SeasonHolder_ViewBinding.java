/*
 * Fills the number and name views of a StatsSeasonAdapter row holder, throwing if either id is
 * missing, and sets them back to null on unbind, which may run only once.
 */
package com.lorrodex.teritorio.ui.stats.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class StatsSeasonAdapter$SeasonHolder_ViewBinding implements Unbinder {
  private StatsSeasonAdapter.SeasonHolder target;

  public StatsSeasonAdapter$SeasonHolder_ViewBinding(StatsSeasonAdapter.SeasonHolder target,
      View source) {
    this.target = target;

    target.numberView = Utils.findRequiredViewAsType(source, R.id.stats_season_number, "field 'numberView'", TextView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.stats_season_name, "field 'nameView'", TextView.class);
  }

  @Override
  public void unbind() {
    StatsSeasonAdapter.SeasonHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind fail at the check above.
    this.target = null;

    target.numberView = null;
    target.nameView = null;
  }
}
