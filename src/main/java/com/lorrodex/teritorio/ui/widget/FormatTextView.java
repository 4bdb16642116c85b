package com.lorrodex.teritorio.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import com.lorrodex.teritorio.data.util.StringUtils;

/**
 * A {@link TextView} subclass that formats all incoming text as a number.
 * A leading non-digit character is kept as a prefix and left unformatted.
 */
public class FormatTextView extends AppCompatTextView {

    public FormatTextView(Context context) {
        super(context);
    }

    public FormatTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FormatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null or empty text passes through unformatted.
        if (!TextUtils.isEmpty(text)) {
            char firstChar = text.charAt(0);
            // Only a single leading non-digit is kept as the prefix, e.g. "$1234" keeps "$" and
            // formats "1234".
            String prefix = Character.isDigit(firstChar) ? "" : text.subSequence(0, 1).toString();
            text = prefix + StringUtils.formatNumericString(text.toString().substring(prefix.length()));
        }
        super.setText(text, type);
    }
}
