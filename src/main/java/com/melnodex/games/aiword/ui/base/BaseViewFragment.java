/*
 * Base fragment that wraps subclass content in a FrameLayout. onCreateView inflates
 * fragment_base_view as the root, asks createContentView for the content and adds it first, so
 * overlays added later draw on top. Each loading, error and empty overlay is inflated on first use
 * and then only toggled by visibility; showContent hides all three. At most one progress dialog is
 * tracked: a new one replaces the old, and onDestroyView dismisses it.
 */
package com.melnodex.games.aiword.ui.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.utils.DisplayUtils;
import com.melnodex.games.aiword.utils.ToastUtils2;

public class BaseViewFragment extends BaseFragment {

    /**
     * The root frame from onCreateView, which the overlays are added to. The show methods must
     * therefore not run before onCreateView.
     */
    protected FrameLayout container;
    protected View loadingView;
    protected View errorView;
    protected View emptyView;
    protected View contentView;
    private ProgressDialog progressDialog;

    /**
     * Called when the error overlay is tapped; it does nothing unless a subclass overrides it.
     */
    protected void onRetry() {
    }

    public void showProgressDialog(String message, boolean cancelable) {
        if (context == null) {
            return;
        }
        // Dismissing the previous dialog first means repeated calls never leave an older dialog on
        // screen with no field pointing to it.
        releaseProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void showProgressDialogRes(int res, boolean cancelable) {
        if (context == null) {
            return;
        }
        releaseProgressDialog();
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(cancelable);
        progressDialog.setMessage(getString(res));
        progressDialog.show();

    }

    /**
     * Dismisses the dialog only if it is showing, but always clears the field so the next show
     * starts fresh.
     */
    private void releaseProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }


    public void showErrorView() {
        if (errorView == null) {
            // Without a context nothing can be inflated, so the call is dropped and errorView
            // stays null. A later call will try again.
            if (getContext() == null) {
                return;
            }
            errorView = LayoutInflater.from(getContext()).inflate(R.layout.view_book_error, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            errorView.setLayoutParams(params);
            container.addView(errorView);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRetry();
                }
            });
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    public void dismissLoading() {
        if (loadingView != null)
            loadingView.setVisibility(View.GONE);
    }

    public void hideEmptyView() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    public void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Inflates the empty view wrap-sized, centred and pushed down by DisplayUtils.getTopMargin. It
     * shares emptyView with showEmptyPlaceholder and showEmptyMessage, so whichever runs first
     * fixes its layout and text.
     */
    public void showEmptyView(boolean hasBottomView) {
        if (emptyView == null) {
            if (context == null) {
                return;
            }
            emptyView = LayoutInflater.from(context).inflate(R.layout.view_book_empty, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = DisplayUtils.getTopMargin(context);
            params.gravity = Gravity.CENTER;
            emptyView.setLayoutParams(params);
            container.addView(emptyView);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

    }

    public void showEmptyPlaceholder() {
        if (emptyView == null) {
            if (getContext() == null) {
                return;
            }
            emptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_book_empty, null);
            // Unlike the other empty-view methods, this one fills the frame and uses no top
            // margin.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            emptyView.setLayoutParams(params);
            container.addView(emptyView);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    protected void onFirstShow() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The container parameter only supplies layout params. The field this.container is the
        // inflated root that overlays are added to.
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.fragment_base_view, container, false);
        this.container = root;
        contentView = createContentView(inflater, root, savedInstanceState);
        root.addView(contentView);
        return this.container;
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view goes, so a dialog does not outlive the fragment's window.
        releaseProgressDialog();
        super.onDestroyView();
    }

    /**
     * Subclasses must override this to return a non-null view, because onCreateView adds the
     * result to the frame and a null child cannot be added.
     */
    public View createContentView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    public void showEmptyMessage(int emptyResId) {

        if (emptyView == null) {
            if (context == null) {
                return;
            }
            emptyView = LayoutInflater.from(context).inflate(R.layout.view_book_empty, null);
            TextView tvEmpty = emptyView.findViewById(R.id.tv_empty);
            tvEmpty.setText(emptyResId);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = DisplayUtils.getTopMargin(context);
            params.gravity = Gravity.CENTER;
            emptyView.setLayoutParams(params);
            container.addView(emptyView);
        } else {

            emptyView.setVisibility(View.VISIBLE);
        }

    }

    public void showLoading() {
        if (loadingView == null) {
            if (getContext() == null) {
                return;
            }
            loadingView = LayoutInflater.from(context).inflate(R.layout.view_book_progress, null);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.topMargin = DisplayUtils.getTopMargin(context);
            params.gravity = Gravity.CENTER;
            loadingView.setLayoutParams(params);
            container.addView(loadingView);
            // The empty listener consumes taps, so the content under the loading overlay cannot be
            // clicked.
            loadingView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    /** The content again, without the loading, error and empty overlays. */
    public void showContent() {
        dismissLoading();
        hideErrorView();
        hideEmptyView();
    }

    public void showEmpty() {
        showEmptyPlaceholder();
    }

    public void showError() {
        showErrorView();
    }

    public void hideError() {
        hideErrorView();
    }

    public void showToast(String text) {
        ToastUtils2.showText(text);
    }

    public void showToastResource(int resId) {
        ToastUtils2.showRes(resId);
    }
}
