/*
 * Connects NumberPicker's annotated field and handlers to its views: it looks up the input and
 * both buttons, stores the input in valueView, and forwards focus, text, click and long-click
 * events to the picker's package-private methods. ButterKnife.bind locates this class by the
 * target's class name plus _ViewBinding. The views and the text watcher are kept in fields so
 * unbind can detach every listener it added.
 */
package com.lorrodex.teritorio.ui.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lorrodex.teritorio.R;

public class NumberPicker_ViewBinding implements Unbinder {
  private NumberPicker target;

  private View inputView;
  private TextWatcher textWatcher;

  private View leftButton;
  private View rightButton;

  public NumberPicker_ViewBinding(final NumberPicker target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is absent from source, with the description in its error
    // message; castView does the same when the view is not an EditText.
    view = Utils.findRequiredView(source, R.id.number_picker_input, "field 'valueView', method 'onFocusChange', and method 'onTextChanged'");
    target.valueView = Utils.castView(view, R.id.number_picker_input, "field 'valueView'", EditText.class);
    inputView = view;
    view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View p0, boolean p1) {
        target.onFocusChange(p1);
      }
    });
    // Only onTextChanged is forwarded; the other two callbacks are required by TextWatcher and do
    // nothing.
    textWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0, p1, p2, p3);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2,
                                    int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(textWatcher);
    view = Utils.findRequiredView(source, R.id.number_picker_left, "method 'onLeftClick' and method 'onLeftLongClick'");
    leftButton = view;
    // Single-step clicks go through ButterKnife's debouncing listener, while the long-click
    // listeners below are plain.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onLeftClick();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLeftLongClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.number_picker_right, "method 'onRightClick' and method 'onRightLongClick'");
    rightButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRightClick();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onRightLongClick();
      }
    });
  }

  @Override
  public void unbind() {
    NumberPicker target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.valueView = null;

    // Listeners are removed before the references are dropped; the text watcher must be removed
    // with the same instance that was added, which is why it is kept in a field.
    inputView.setOnFocusChangeListener(null);
    ((TextView) inputView).removeTextChangedListener(textWatcher);
    textWatcher = null;
    inputView = null;
    leftButton.setOnClickListener(null);
    leftButton.setOnLongClickListener(null);
    leftButton = null;
    rightButton.setOnClickListener(null);
    rightButton.setOnLongClickListener(null);
    rightButton = null;
  }
}
