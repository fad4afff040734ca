/*
 * Gives fragments a FrameLayout root that holds the subclass's content view plus error, empty and
 * loading overlays, along with one progress dialog and toast helpers. onCreateView builds the root
 * and adds whatever createContentView returns. Each overlay is inflated and added to that root on
 * its first show call, and afterwards is only switched between VISIBLE and GONE. Some methods
 * guard on getContext() while others guard on the context field filled in onActivityCreated, so
 * the latter do nothing until that callback has run. Any first show call needs rootLayout, so it
 * must come after onCreateView.
 */
package com.melnodex.child.games.babysong.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melnodex.child.games.babysong.R;
import app.display.DensityUtils;
import com.melnodex.base.utils.ToastUtils2;

public class BaseStateFragment extends BaseFragment {

    /**
     * Copied from getContext() in onActivityCreated and null before then; it is the guard for
     * showEmptyMessage, showEmpty and the two cancelable progress methods.
     */
    protected Context context;

    /**
     * Shared by showEmptyView, showEmptyMessage and showEmpty: whichever runs first inflates it,
     * and later calls of any of them only make it visible again.
     */
    private View emptyView;
    private View errorView;
    private View progressView;
    /**
     * Only one dialog is kept at a time; each showProgress method replaces it with a new one.
     */
    private ProgressDialog progressDialog;
    /**
     * Exposed to subclasses; the overlay methods add their views to it.
     */
    protected FrameLayout rootLayout;

    /**
     * 显示错误状态布局
     */
    public void showErrorView() {
        if (errorView == null) {
            if (null == getContext()) {
                return;
            }

            // Inflated without a parent, so the layout params are set by hand below; MATCH_PARENT
            // makes the error view cover the whole root, and a click anywhere on it calls
            // onErrorRetry.
            errorView = LayoutInflater.from(getContext()).inflate(R.layout.view_error, null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            errorView.setLayoutParams(layoutParams);
            rootLayout.addView(errorView);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onErrorRetry();
                }
            });
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * 显示空状态布局
     */

    public void showEmptyView() {
        if (emptyView == null) {
            if (null == getContext()) {
                return;
            }
            emptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_empty, null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            // Centered, and pushed down by the status bar height so it is centered in the area
            // below the status bar.
            layoutParams.topMargin = DensityUtils.getStatusBarHeight(getContext());
            layoutParams.gravity = Gravity.CENTER;
            emptyView.setLayoutParams(layoutParams);
            rootLayout.addView(emptyView);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示空状态布局
     *
     */

    public void showEmptyMessage(int resId) {
        if (emptyView == null) {

            // Checks the context cached in onActivityCreated rather than getContext(), so this does nothing if called
            // before onActivityCreated runs.
            if (null == context) {
                return;
            }
            emptyView = LayoutInflater.from(context).inflate(R.layout.view_empty, null);
            TextView tvEmpty = emptyView.findViewById(R.id.tv_empty);
            // The message is set only when the view is first inflated; if emptyView already
            // exists, resId is not applied and the earlier text stays.
            tvEmpty.setText(resId);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = DensityUtils.getStatusBarHeight(context);
            layoutParams.gravity = Gravity.CENTER;
            emptyView.setLayoutParams(layoutParams);
            rootLayout.addView(emptyView);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same layout as showEmptyView, but guarded on the context field rather than getContext().
     */
    public void showEmpty(boolean needJump) {
        if (emptyView == null) {
            if (null == context) {
                return;
            }
            emptyView = LayoutInflater.from(context).inflate(R.layout.view_empty, null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = DensityUtils.getStatusBarHeight(context);
            layoutParams.gravity = Gravity.CENTER;
            emptyView.setLayoutParams(layoutParams);
            rootLayout.addView(emptyView);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void showLoadingView() {
        if (progressView == null) {
            // Guards on and inflates with getContext(), so this works before onActivityCreated runs.
            if (null == getContext()) {
                return;
            }
            progressView = LayoutInflater.from(getContext()).inflate(R.layout.view_progress, null);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = DensityUtils.getStatusBarHeight(getContext());
            layoutParams.gravity = Gravity.CENTER;
            progressView.setLayoutParams(layoutParams);
            rootLayout.addView(progressView);
        } else {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingView() {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated against container without attaching, so the root gets container's layout
        // params; the content view is added first, so overlays added later are drawn on top of it.
        rootLayout = (FrameLayout) inflater.inflate(R.layout.fragment_base_view, container, false);
        View contentView = createContentView(inflater, rootLayout, savedInstanceState);
        rootLayout.addView(contentView);
        return rootLayout;
    }

    /**
     * Hook for subclasses; onCreateView adds its result to rootLayout.
     */
    public View createContentView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    /**
     * cancelable goes to setCancelable, so false keeps the back key from closing the dialog.
     */
    public void showProgressTextCancelable(String message, boolean cancelable) {
        if (null == context) {
            return;
        }
        // Each call makes a new dialog and keeps only the newest, dismissing any dialog from an
        // earlier call first.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void showProgressResCancelable(int resId, boolean cancelable) {
        if (null == context) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(getString(resId));
        progressDialog.show();
    }

    /**
     * Unlike the cancelable variants, this method and showProgressText guard on getContext() and
     * keep the dialog's default cancelable setting.
     */
    public void showProgressRes(int resId) {
        if (null == getContext()) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(resId));
        progressDialog.show();
    }

    public void showProgressText(String message) {
        if (null == getContext()) {
            return;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void dismissProgress() {
        // Calls hide(), not dismiss(), so the dialog object stays in progressDialog; the next show
        // call dismisses it before creating a new one.
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Cached here so the context-guarded methods only work once the host activity exists.
        context = getContext();
    }

    /**
     * Called when the error view is clicked; it does nothing here.
     */
    protected void onErrorRetry() {

    }

    protected void onPrepareContent() {

    }

    public void showToast(int resId) {
        ToastUtils2.showShort(resId);
    }

    public void showToast(String msg) {
        ToastUtils2.showShort(msg);
    }
}
