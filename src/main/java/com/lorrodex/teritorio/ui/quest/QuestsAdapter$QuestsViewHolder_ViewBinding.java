/*
 * Fills the view fields of a regular quest row holder from the row layout by id with required
 * lookups, and sets them back to null in unbind. The next-quest row does not use it; that holder
 * finds its single text view itself.
 */
package com.lorrodex.teritorio.ui.quest;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class QuestsAdapter$QuestsViewHolder_ViewBinding implements Unbinder {
  private QuestsAdapter.QuestsViewHolder target;

  public QuestsAdapter$QuestsViewHolder_ViewBinding(QuestsAdapter.QuestsViewHolder target,
      View source) {
    this.target = target;

    target.titleView = Utils.findRequiredViewAsType(source, R.id.quest_item_title, "field 'titleView'", TextView.class);
    target.rewardView = Utils.findRequiredViewAsType(source, R.id.quest_item_reward, "field 'rewardView'", TextView.class);
    target.descriptionView = Utils.findRequiredViewAsType(source, R.id.quest_item_description, "field 'descriptionView'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.quest_item_image, "field 'imageView'", ImageView.class);
    target.progressValue = Utils.findRequiredViewAsType(source, R.id.quest_item_progress_value, "field 'progressValue'", TextView.class);
    target.progressImage = Utils.findRequiredViewAsType(source, R.id.quest_item_progress_image, "field 'progressImage'", ImageView.class);
    target.claimView = Utils.findRequiredView(source, R.id.quest_item_claim, "field 'claimView'");
  }

  @Override
  public void unbind() {
    QuestsAdapter.QuestsViewHolder target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleView = null;
    target.rewardView = null;
    target.descriptionView = null;
    target.imageView = null;
    target.progressValue = null;
    target.progressImage = null;
    target.claimView = null;
  }
}
