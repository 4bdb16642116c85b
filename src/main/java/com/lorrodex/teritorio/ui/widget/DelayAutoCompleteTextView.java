/*
 * Auto-complete field that waits until typing pauses for autoCompleteDelay milliseconds before
 * running the filter, and shows an optional progress view meanwhile. performFiltering is
 * intercepted: it notifies the FilterListener, then queues the text as message 100 on the handler
 * in place of any queued one. The handler later runs the superclass filtering. onFilterComplete
 * hides the progress view again. setTextWithoutFilter sets a one-shot flag that skips the
 * filtering its text change would cause.
 */
package com.lorrodex.teritorio.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

public class DelayAutoCompleteTextView extends android.support.v7.widget.AppCompatAutoCompleteTextView {
  private final Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Calls the superclass directly so the delayed run does not loop back through the overridden
      // performFiltering. arg1 is 0 here, because the message is built from what and obj only, so
      // the original keyCode is not passed on.
      DelayAutoCompleteTextView.super.performFiltering((CharSequence) msg.obj, msg.arg1);
    }
  };
  private FilterListener filterListener;
  private View progressView;
  /**
   * Delay in milliseconds, 750 by default.
   */
  private int autoCompleteDelay = 750;
  private boolean ignoreNextFilter;

  public DelayAutoCompleteTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onFilterComplete(int count) {
    if (progressView != null) {
      progressView.setVisibility(GONE);
    }
    super.onFilterComplete(count);
  }

  @Override
  protected void performFiltering(CharSequence text, int keyCode) {
    // The first call after setTextWithoutFilter clears the flag and skips both the listener and
    // the query.
    if (ignoreNextFilter) {
      ignoreNextFilter = false;
      return;
    }

    if (filterListener != null)
      filterListener.onFilterStart();

    // Text shorter than the threshold schedules nothing and leaves the progress view as it is,
    // although the listener was already told a filter started.
    if (text.length() < getThreshold()) {
      return;
    }
    if (progressView != null) {
      progressView.setVisibility(VISIBLE);
    }
    // Dropping the queued message keeps only the latest text: typing three letters 200 ms apart
    // runs one filter, for the full text, 750 ms after the last key.
    handler.removeMessages(100);
    Message msg = handler.obtainMessage(100, text);
    handler.sendMessageDelayed(msg, autoCompleteDelay);
  }

  public void setAutoCompleteDelay(int autoCompleteDelay) {
    this.autoCompleteDelay = autoCompleteDelay;
  }

  public void setFilterListener(FilterListener filterListener) {
    this.filterListener = filterListener;
  }

  public void setProgressView(View progressView) {
    this.progressView = progressView;
  }

  public void setTextWithoutFilter(String text) {
    ignoreNextFilter = true;
    replaceText(text);
  }

  public interface FilterListener {
    void onFilterStart();
  }
}
