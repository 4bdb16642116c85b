/*
 * Lists purchasable plans in a RecyclerView and reports a tapped price to a listener. The adapter
 * holds the plan list given to setPlans and a diamond balance read from the cached user, both at
 * construction and in refreshDiamonds. onBindViewHolder uses both, so a plan paid in diamonds
 * shows its price highlighted when the balance is too low. Each PlanHolder binds its views when it
 * is created. On a price click it fetches the plan at its current adapter position and passes it
 * on if the listener is still reachable.
 */
package com.lorrodex.teritorio.ui.billing;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.glide.GlideApp;
import com.lorrodex.teritorio.data.models.Plan;
import com.lorrodex.teritorio.data.models.User;
import com.lorrodex.teritorio.data.util.StringUtils;
import com.lorrodex.teritorio.ui.widget.GradientShadowText;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

public class PlanAdapter extends RecyclerView.Adapter {

    /**
     * Held weakly so the adapter does not keep the listener alive; once the listener is collected,
     * clicks are ignored.
     */
    private WeakReference<PlanSelectListener> listener;
    private List<Plan> plans;
    /**
     * Stays 0 until a cached user exists, and keeps its last value if the user later reads as
     * null.
     */
    private int diamondBalance;

    public PlanAdapter(PlanSelectListener listener) {
        this.listener = new WeakReference<>(listener);
        loadDiamonds();
    }

    private void loadDiamonds() {
        User user = CacheManager.getInstance().getUser();
        if (user != null) {
            diamondBalance = user.getDiamonds();
        }
    }

    /**
     * Rebinds every row only when the balance changed, for example from 40 to 60 diamonds, so the
     * price colors match the new balance.
     */
    public void refreshDiamonds() {
        int temp = diamondBalance;
        loadDiamonds();

        if (temp != diamondBalance) {
            notifyDataSetChanged();
        }
    }

    /**
     * A null list is allowed and shows no rows.
     */
    public void setPlans(List<Plan> plans) {
        this.plans = plans;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_plan, parent, false);

        return new PlanHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Plan plan = plans.get(position);
        PlanHolder planHolder = (PlanHolder) holder;

        // For example, a value of 1500 shows as "+1,500" with English grouping.
        planHolder.valueView.setText(String.format(Locale.getDefault(), "+%s", DecimalFormat.getInstance().format(plan.getValue())));
        planHolder.valueView.setGradientType(plan.isExchangeRatePlan() ? 1 : 0);

        if (plan.isExchangeRatePlan()) {
            planHolder.priceView.setText(StringUtils.formatWithSuffix(plan.getDiamonds()));
            planHolder.priceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_diamond_small, 0, 0, 0);

            int color = Color.WHITE;
            // Highlight the price when the balance can't cover it
            if (diamondBalance < plan.getDiamonds()) {
                color = 0xFFFB4C44;
            }
            planHolder.priceView.setTextColor(color);
        } else {
            // Without a price string, the numeric price is shown with a euro sign appended.
            if (plan.getPriceString() == null) {
                planHolder.priceView.setText(String.format("%s€", plan.getPrice()));
            } else {
                planHolder.priceView.setText(plan.getPriceString());
            }
            // Holders are recycled between diamond plans and money plans, so the icon and color
            // are reset here; otherwise a reused row would keep the diamond and the highlight.
            planHolder.priceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            planHolder.priceView.setTextColor(Color.WHITE);
        }

        GlideApp.with(planHolder.imageView.getContext())
                .load(plan.getIconUrl())
                .placeholder(R.drawable.coins)
                .dontAnimate()
                .dontTransform()
                .into(planHolder.imageView);
    }

    @Override
    public int getItemCount() {
        if (plans == null) {
            return 0;
        }
        return plans.size();
    }

    interface PlanSelectListener {
        void onPlanSelected(Plan plan);
    }

    class PlanHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.plan_image)
        ImageView imageView;
        @BindView(R.id.plan_price)
        TextView priceView;
        @BindView(R.id.plan_value)
        GradientShadowText valueView;

        PlanHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.plan_price)
        void onBuyClick() {
            // NO_POSITION occurs while a row is being removed or layout is pending, and returning
            // here avoids calling plans.get(-1).
            int adapterPosition = getAdapterPosition();
            if (adapterPosition == RecyclerView.NO_POSITION) {
                return;
            }

            Plan plan = plans.get(adapterPosition);
            if (listener.get() != null) {
                listener.get().onPlanSelected(plan);
            }
        }
    }
}
