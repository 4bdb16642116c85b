/*
 * Base fragment that gives screens a progress spinner, one reusable confirm dialog and a lazily
 * created CompositeDisposable for RxJava subscriptions. It also forwards error handling, field
 * labels and click sounds to the host activity, but only when that host is a BaseActivity.
 * Everything it creates is torn down in onDestroyView: subscriptions are disposed, bound views are
 * unbound and both dialogs are dismissed.
 */
package com.lorrodex.teritorio.ui;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;

import butterknife.Unbinder;

import com.lorrodex.teritorio.R;
import com.lorrodex.teritorio.data.account.CacheManager;
import com.lorrodex.teritorio.data.models.Field;
import com.lorrodex.teritorio.ui.util.UiUtils;
import com.lorrodex.teritorio.ui.widget.ConfirmDialog;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import retrofit2.Response;

public class BaseFragment extends Fragment {
    /**
     * Not assigned in this class. If a subclass sets it, onDestroyView unbinds it.
     */
    protected Unbinder unbinder;
    protected CompositeDisposable disposables;

    private ProgressDialog progressDialog;
    private ConfirmDialog confirmDialog;

    /**
     * Returns null when the host is not a BaseActivity, so callers must handle a null label.
     */
    protected String getFieldLabel(Field field) {
        if (getActivity() instanceof BaseActivity) {
            return ((BaseActivity) getActivity()).formatFieldCenter(field);
        }
        return null;
    }

    public void showProgress() {
        showProgressDialog(getString(R.string.progress_text));
    }

    public void addDisposable(Disposable d) {
        // A disposed CompositeDisposable disposes anything added to it. A fresh container is
        // therefore made on first use and again after onDestroyView has disposed the old one.
        if (disposables == null || disposables.isDisposed()) {
            disposables = new CompositeDisposable();
        }
        disposables.add(d);
    }

    public void showProgressDialog(String message) {
        // Any earlier spinner is dismissed first, so only one is on screen. The new one ignores
        // back presses and outside touches and stays until dismissProgress runs.
        dismissProgress();
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage(message);
        UiUtils.showDialog(progressDialog);
    }

    public void showConfirmDialog(String title, String description, String confirmText, String cancelText, boolean cancelable, ConfirmDialog.ConfirmListener listener) {
        // Only one confirm dialog is kept: a new call dismisses and replaces the previous one.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        confirmDialog = new ConfirmDialog.Builder(getContext())
                .setTitle(title)
                .setDescriptionText(description)
                .setConfirmText(confirmText)
                .setCancelText(cancelText)
                .setCancelable(cancelable)
                .setListener(listener)
                .build();
        UiUtils.showDialog(confirmDialog);
    }

    /**
     * Does nothing when the host is not a BaseActivity. handleResponse and the two sound helpers
     * behave the same way.
     */
    public void handleError(Throwable error) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showNetworkError(error);
        }
    }

    public void handleResponse(Response<?> response) {
        // closeAfter defaults to true and is passed on unchanged to
        // BaseActivity.handleResponseError.
        handleResponse(response, true);
    }

    public void handleResponse(Response<?> response, boolean closeAfter) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).handleResponseError(response, closeAfter);
        }
    }

    public void dismissProgress() {
        // The reference is kept after dismissal, so a second call just dismisses the same dialog
        // again.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    protected boolean isFieldOwner(Field field) {
        // Returns false when the field has no owner. Otherwise it compares the owner with the
        // cached user using equals.
        return field.getOwner() != null && field.getOwner().equals(CacheManager.getInstance().getUser());
    }

    protected void playClickSound() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).playClickSound();
        }
    }

    protected void playBackSound() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).playBackSound();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleanup is tied to the view's lifetime rather than the fragment's. If a subscription is
        // added after this, addDisposable builds a new container.
        if (disposables != null) {
            disposables.dispose();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (confirmDialog != null){
            confirmDialog.dismiss();
        }
        if (progressDialog != null){
            progressDialog.dismiss();
        }

    }
}
