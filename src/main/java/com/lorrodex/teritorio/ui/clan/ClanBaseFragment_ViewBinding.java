/*
 * Wires ClanBaseFragment's header fields and back button to views under the given layout root, and
 * releases them in unbind. Every lookup is required, so a layout missing any of these ids fails at
 * bind time with a message naming the field. Subclass bindings call this constructor first and
 * this unbind last.
 */
package com.lorrodex.teritorio.ui.clan;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ClanBaseFragment_ViewBinding implements Unbinder {
  private ClanBaseFragment target;

  /**
   * Kept so unbind can remove the click listener set below.
   */
  private View backView;

  public ClanBaseFragment_ViewBinding(final ClanBaseFragment target, View source) {
    this.target = target;

    View view;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.clan_image, "field 'imageView'", ImageView.class);
    target.teamImageView = Utils.findRequiredViewAsType(source, R.id.clan_team_image, "field 'teamImageView'", ImageView.class);
    target.nameView = Utils.findRequiredViewAsType(source, R.id.clan_name, "field 'nameView'", TextView.class);
    target.teamNameView = Utils.findRequiredViewAsType(source, R.id.clan_description, "field 'teamNameView'", TextView.class);
    target.membersView = Utils.findRequiredViewAsType(source, R.id.clan_members, "field 'membersView'", TextView.class);
    target.countryView = Utils.findRequiredViewAsType(source, R.id.clan_country, "field 'countryView'", TextView.class);
    target.pointsView = Utils.findRequiredViewAsType(source, R.id.clan_points, "field 'pointsView'", TextView.class);
    target.awaradView = Utils.findRequiredViewAsType(source, R.id.clan_award, "field 'awaradView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.clan_toolbar_back, "method 'onBackClick'");
    backView = view;
    // A debouncing listener collapses rapid repeated taps, so finishing is not triggered several
    // times in a row.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  @Override
  public void unbind() {
    ClanBaseFragment target = this.target;
    // Throws on a second call. Afterwards the fragment's view fields are null, so bindClan must
    // not run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.teamImageView = null;
    target.nameView = null;
    target.teamNameView = null;
    target.membersView = null;
    target.countryView = null;
    target.pointsView = null;
    target.awaradView = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
