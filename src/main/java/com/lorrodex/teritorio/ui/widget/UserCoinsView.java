/*
 * Shows coin-collection progress as the level of an image drawable, with a glow background added
 * once progress is full. The view is clickable and inflates its layout in the constructors. Its
 * image view is bound in onFinishInflate.
 */
package com.lorrodex.teritorio.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrodex.teritorio.R;

public class UserCoinsView extends FrameLayout {

    @BindView(R.id.coins_progress)
    ImageView coins_progress;


    public UserCoinsView(Context context) {
        super(context);
        initView(context);
    }

    public UserCoinsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public UserCoinsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setClickable(true);
        inflate(context, R.layout.user_coins_view_layout, this);
    }

    /**
     * Swaps in a new drawable, so later setLevel calls act on this new drawable.
     */
    public void resetCoinsImage(){
        coins_progress.setImageResource(R.drawable.collect_gold_disabled);
    }

    public int getLevel() {
        // Returns 0 before the image view is bound, when no drawable level can be read.
        return (coins_progress != null) ? coins_progress.getDrawable().getLevel() : 0;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
    }

    public void setLevel(float progress) {
        // Progress runs from 0 to 1 and is scaled to the drawable level range of 0 to 10000. For
        // example, 0.45 gives 4500.
        coins_progress.getDrawable().setLevel(Math.round(progress * 10000));
        // The glow appears only at exactly 1. Any other value removes the background.
        if (progress == 1) {
            setBackgroundResource(R.drawable.collect_gold_glow);
        } else {
            ViewCompat.setBackground(this, (Drawable) null);
        }
    }

}
