/*
 * Binds ChallengeHistoryFragment's four view fields from its layout and nulls them on unbind,
 * which can run only once per binding.
 */
package com.lorrodex.teritorio.ui.challenge;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class ChallengeHistoryFragment_ViewBinding implements Unbinder {
  private ChallengeHistoryFragment target;

  /**
   * progressView and emptyLayout are looked up as plain views, while the other two are cast to
   * RecyclerView and TextView. A missing id makes the lookup throw, with the field name in the
   * message.
   */
  public ChallengeHistoryFragment_ViewBinding(ChallengeHistoryFragment target, View source) {
    this.target = target;

    target.progressView = Utils.findRequiredView(source, R.id.challenges_progress, "field 'progressView'");
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.challenges_list, "field 'recyclerView'", RecyclerView.class);
    target.emptyLayout = Utils.findRequiredView(source, R.id.challenges_empty, "field 'emptyLayout'");
    target.emptyMessage = Utils.findRequiredViewAsType(source, R.id.empty_message, "field 'emptyMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    ChallengeHistoryFragment target = this.target;
    // Clearing this.target before the fields are nulled lets a repeated unbind be detected and
    // rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressView = null;
    target.recyclerView = null;
    target.emptyLayout = null;
    target.emptyMessage = null;
  }
}
