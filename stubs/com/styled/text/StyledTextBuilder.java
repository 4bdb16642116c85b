package com.styled.text;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Stands in for the unserved span-builder library: text appended with spans that cover just that
 * text.
 */
public class StyledTextBuilder extends SpannableStringBuilder {

    public StyledTextBuilder(CharSequence text, Object... spans) {
        append(text, spans);
    }

    @Override
    public StyledTextBuilder append(CharSequence text) {
        super.append(text);
        return this;
    }

    public StyledTextBuilder append(CharSequence text, Object... spans) {
        int start = length();
        super.append(text);
        for (Object span : spans) {
            setSpan(span, start, length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }
}
