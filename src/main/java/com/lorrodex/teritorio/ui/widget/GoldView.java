/*
 * Displays the user's token count in a number-formatting text view and uses that view's background
 * drawable level as a gauge of tokens against the limit.
 */
package com.lorrodex.teritorio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.models.User;

public class GoldView extends FrameLayout{

  private FormatTextView goldText;


  public GoldView(Context context) {
        super(context);
        initView();
    }

    public GoldView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public GoldView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_gold, this);
        setBackgroundResource(R.drawable.ab_gold);
        goldText = (FormatTextView) findViewById(R.id.gold_text);
    }

    public void setup(User user) {
        goldText.setText(user.getTokensString());
        // The float cast makes the division fractional, and the ratio is scaled to the 0–10000
        // drawable level range: 250 tokens of a 1000 limit give level 2500.
        float ratio = (float) user.getTokens() / user.getTokensLimit();
        goldText.getBackground().setLevel((int) (ratio * 10000));
    }

    public void setupValue(String value){
        goldText.setText(value);
    }
}
