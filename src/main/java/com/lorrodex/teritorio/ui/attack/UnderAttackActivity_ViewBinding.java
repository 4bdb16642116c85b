/*
 * Connects UnderAttackActivity's view fields and click handlers to the inflated layout, and undoes
 * that on unbind. The constructor looks up each view by id, casting where the field type needs it,
 * and attaches debounced click listeners that call onBuyGoldClick and onBackClick. It keeps the
 * two clicked views so unbind can remove their listeners. unbind nulls every bound field in the
 * activity and can succeed only once.
 */
package com.lorrodex.teritorio.ui.attack;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.widget.GoldView;

public class UnderAttackActivity_ViewBinding implements Unbinder {
    private UnderAttackActivity target;

    private View goldItemClickView;
    private View backClickView;

    /**
     * findRequiredView throws with the given description if an id is missing from source, so a
     * layout lacking any of these views fails here rather than later through a null field.
     */
    public UnderAttackActivity_ViewBinding(final UnderAttackActivity target, View source) {
        this.target = target;

        View goldItemView;
        // The gold item is both a field and a click target, so one lookup feeds both uses.
        goldItemView = Utils.findRequiredView(source, R.id.actionbar_gold_item, "field 'goldItemView' and method 'onBuyGoldClick'");
        target.goldItemView = Utils.castView(goldItemView, R.id.actionbar_gold_item, "field 'goldItemView'", GoldView.class);
        this.goldItemClickView = goldItemView;
        // DebouncingOnClickListener drops repeated clicks that come in quick succession, so a
        // double tap runs the handler once.
        goldItemView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBuyGoldClick();
            }
        });

        target.progressView = Utils.findRequiredView(source, R.id.attack_progress, "field 'progressView'");
        target.emptyLayout = Utils.findRequiredView(source, R.id.attack_empty_layout, "field 'emptyLayout'");
        target.emptyTitleView = Utils.findRequiredViewAsType(source, R.id.empty_title, "field 'emptyTitleView'", TextView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.attack_swipe_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.attackHeader = Utils.findRequiredView(source, R.id.attack_attacks_header, "field 'attackHeader'");
        target.attacksCount = Utils.findRequiredViewAsType(source, R.id.attack_attacks_count, "field 'attacksCount'", TextView.class);
        target.attacksList = Utils.findRequiredViewAsType(source, R.id.attack_attacks_list, "field 'attacksList'", ViewGroup.class);
        target.challengesHeader = Utils.findRequiredView(source, R.id.attack_challenges_header, "field 'challengesHeader'");
        target.challengesCount = Utils.findRequiredViewAsType(source, R.id.attack_challenges_count, "field 'challengesCount'", TextView.class);
        target.challengesList = Utils.findRequiredViewAsType(source, R.id.attack_challenges_list, "field 'challengesList'", ViewGroup.class);

        View backClickView = Utils.findRequiredView(source, R.id.attacks_back, "method 'onBackClick'");
        this.backClickView = backClickView;
        backClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onBackClick();
            }
        });
    }

    @Override
    public void unbind() {
        UnderAttackActivity target = this.target;
        // A second unbind finds target null and throws, so each binding is cleared only once.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        // Drops the activity's references to every bound view.
        target.goldItemView = null;
        target.progressView = null;
        target.emptyLayout = null;
        target.emptyTitleView = null;
        target.swipeRefreshLayout = null;
        target.attackHeader = null;
        target.attacksCount = null;
        target.attacksList = null;
        target.challengesHeader = null;
        target.challengesCount = null;
        target.challengesList = null;

        // The anonymous listeners capture the activity, so removing them from the views breaks the
        // views' link back to it.
        this.goldItemClickView.setOnClickListener(null);
        this.goldItemClickView = null;
        this.backClickView.setOnClickListener(null);
        this.backClickView = null;
    }
}
