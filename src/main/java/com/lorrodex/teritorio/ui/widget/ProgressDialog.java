/*
 * Modal dialog with a loader icon and an optional message, configured through its Builder. The
 * builder's values are copied into the dialog at construction and applied in onCreate once the
 * layout is inflated. Unless the builder's setCancelable(true) is called, the dialog cannot be
 * dismissed by back press or an outside touch.
 */
package com.lorrodex.teritorio.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrodex.teritorio.R;

public class ProgressDialog extends AppCompatDialog {

    @BindView(R.id.progress_loader_icon)
    View progress_loader_icon;
    @BindView(R.id.progress_message)
    TextView progress_message;

    private String message;
    private boolean cancelable;

    public ProgressDialog(Builder builder) {
        super(builder.context);
        this.message = builder.message;
        this.cancelable = builder.cancelable;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        // Binding must follow setContentView, since ButterKnife looks the views up in the dialog's
        // content.
        ButterKnife.bind(this);

        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        // A null message leaves whatever text the layout defines.
        if (message != null)
            progress_message.setText(message);
    }


    /**
     * A builder API for a {@link ProgressDialog}
     */
    public static class Builder {
        private Context context;
        private String message;
        /**
         * Defaults to false, so a dialog stays non-cancelable unless set otherwise.
         */
        private boolean cancelable;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ProgressDialog create() {
            return new ProgressDialog(this);
        }
    }
}
