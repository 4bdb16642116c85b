/*
 * Dialog with an optional title, description, confirm button with icon, and cancel button, set up
 * through the nested Builder, whose fields are copied in at construction. onCreate inflates the
 * layout, binds the views and hides each part whose text is null, so a caller gets a one- or
 * two-button dialog just by which texts it sets. Both buttons call the listener and then dismiss.
 * The cancel callback reaches only listeners that also implement CancelListener.
 */
package com.lorrodex.teritorio.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.ui.util.UiUtils;

public class ConfirmDialog extends android.support.v7.app.AppCompatDialog {
  /**
   * Title size in pixels; only a value above 0 is applied.
   */
  private float titleSize;
  private int layoutRes = R.layout.dialog_confirm_general;
  private Spannable title;
  private Spannable description;
  private String confirmText, cancelText;
  /**
   * -1 means no icon, so the button drawable is left as the layout defines it.
   */
  private int iconRes = -1;
  /**
   * When false, back presses and outside touches do not close the dialog.
   */
  private boolean cancelable;
  private ConfirmListener listener;

  @BindView(R.id.popup_title)
  TextView popup_title;
  @BindView(R.id.popup_description)
  TextView popup_description;
  @BindView(R.id.confirm_btn)
  View confirm_btn;
  @BindView(R.id.button_text)
  TextView button_text;
  @BindView(R.id.button_drawable)
  ImageView button_drawable;
  @BindView(R.id.cancel_btn)
  Button cancel_btn;

  /**
   * Copies the builder's values, so later builder changes do not affect this dialog.
   */
  public ConfirmDialog(Builder builder) {
    super(builder.context, R.style.DialogTheme);
    this.layoutRes = builder.layoutRes;
    this.title = builder.title;
    this.titleSize = builder.titleSize;
    this.description = builder.description;
    this.confirmText = builder.confirmText;
    this.iconRes = builder.iconRes;
    this.cancelText = builder.cancelText;
    this.cancelable = builder.cancelable;
    this.listener = builder.listener;
  }

  /**
   * Only a CancelListener hears about the cancel button. A plain ConfirmListener is skipped, but
   * the dialog is still dismissed.
   */
  @OnClick(R.id.cancel_btn) void onCancelClicked() {
    if (listener != null && listener instanceof CancelListener) {
      ((CancelListener) listener).onCancel();
    }
    dismiss();
  }

  /**
   * The listener runs before dismiss.
   */
  @OnClick(R.id.confirm_btn) void onConfirmClicked() {
    if (listener != null) {
      listener.onConfirm();
    }
    dismiss();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The content view must be set before binding, because binding looks the views up in it.
    this.setContentView(layoutRes);
    ButterKnife.bind(this);

    if (popup_title != null) {
      if (title != null) {
        // The size is in pixels, not sp. The 1.2 line spacing multiplier is applied only together
        // with a custom size.
        if (titleSize > 0) {
          popup_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
          popup_title.setLineSpacing(0, 1.2f);
        }

        popup_title.setText(title);
        popup_title.setVisibility(View.VISIBLE);
      } else {
        popup_title.setVisibility(View.GONE);
      }
    }

    if (description != null) {
      popup_description.setText(description);
      popup_description.setVisibility(View.VISIBLE);
    } else {
      popup_description.setVisibility(View.GONE);
    }

    if (confirmText != null) {
      button_text.setText(confirmText);
      confirm_btn.setVisibility(View.VISIBLE);

      // The icon is applied only when there is a confirm text; with iconRes -1 the layout's own
      // drawable stays.
      if (iconRes != -1) {
        button_drawable.setImageResource(iconRes);
      }
    } else {
      confirm_btn.setVisibility(View.GONE);
    }

    if (cancelText != null) {
      cancel_btn.setText(cancelText);
      cancel_btn.setVisibility(View.VISIBLE);
    } else {
      cancel_btn.setVisibility(View.GONE);
    }

    // Closing by back press or outside touch does not go through onCancelClicked, so the
    // listener's onCancel is not called on that path.
    setCancelable(cancelable);
    setCanceledOnTouchOutside(cancelable);
  }

  /**
   * Collects options for the dialog. Each setter returns the builder for chaining. build and show
   * each create a new dialog from the current values.
   */
  public static class Builder {
    private Context context;
    private float titleSize;
    private int layoutRes;
    private Spannable title;
    private Spannable description;
    private String confirmText, cancelText;
    private int iconRes = -1;
    private boolean cancelable;
    private ConfirmListener listener;

    /**
     * Starts with the general confirm layout, no icon and not cancelable.
     */
    public Builder(Context context) {
      this.context = context;
      this.layoutRes = R.layout.dialog_confirm_general;
    }

    public Builder setDescription(Spannable description) {
      this.description = description;
      return this;
    }

    public Builder setListener(ConfirmListener listener) {
      this.listener = listener;
      return this;
    }

    /**
     * A null title leaves any earlier title in place instead of clearing it.
     */
    public Builder setTitle(String title) {
      if (title != null)
        this.title = new SpannableString(title);
      return this;
    }

    /**
     * iconResId -1 means no icon. setConfirmText alone keeps whatever icon was set before.
     */
    public Builder setConfirmButton(String text, int iconResId) {
      this.confirmText = text;
      this.iconRes = iconResId;
      return this;
    }

    public Builder setCancelable(boolean cancel) {
      this.cancelable = cancel;
      return this;
    }

    public ConfirmDialog build() {
      return new ConfirmDialog(this);
    }

    public Builder setDescriptionText(String text) {
      if (text != null)
        this.description = new SpannableString(text);
      return this;
    }

    /**
     * Builds a new dialog from the current settings and passes it to UiUtils.showDialog instead of
     * returning it.
     */
    public void show() {
      UiUtils.showDialog(new ConfirmDialog(this));
    }

    public Builder setConfirmText(String confirmText) {
      this.confirmText = confirmText;
      return this;
    }

    public Builder setCancelText(String cancelText) {
      this.cancelText = cancelText;
      return this;
    }
  }

  /**
   * Extends ConfirmListener so that one object passed to setListener can receive both callbacks.
   */
  public interface CancelListener extends ConfirmListener {
    void onCancel();
  }

  public interface ConfirmListener {
    void onConfirm();
  }
}
