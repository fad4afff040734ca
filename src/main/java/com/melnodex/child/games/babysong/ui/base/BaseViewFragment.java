/*
 * Fragment base class that wraps a subclass's content in a FrameLayout and adds empty, error and
 * loading overlays to it on demand, plus progress dialog and toast helpers. onCreateView inflates
 * the container and adds whatever createContentView returns. Each show method inflates its overlay
 * on the first call and only makes it visible again on later calls, and each hide method sets it
 * to GONE. viewContext is set in onActivityCreated, so the methods that check it do nothing before
 * then; the others check getContext() instead.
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

/**
 * 基本功能
 * 1 统计功能
 * 2 toast
 */
public class BaseViewFragment extends BaseFragment {

    /**
     * Holds only the most recently created dialog, because each show call replaces it;
     * hideProgressDialog acts on this one.
     */
    private ProgressDialog progressDialog;
    /**
     * Root view returned from onCreateView, and every overlay is added to it, so the show methods
     * expect onCreateView to have run first.
     */
    protected FrameLayout containerLayout;
    private View loadingView;
    private View errorView;

	/**
	 * Set in onActivityCreated next to BaseFragment's context, and null before that.
	 */
	protected 	Context viewContext ;
    /**
     * Shared by all three empty-view methods: whichever runs first inflates it, and later calls
     * only make it visible, so a message passed to showEmptyViewWithMessage after that first
     * inflation is not applied.
     */
    private View emptyView;

    public void hideEmptyView() {
        if(emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * On first use the view is centered and pushed down by the status bar height; the method
     * returns silently when the fragment has no context.
     */
    public void showEmptyView() {
        if (emptyView == null) {
            if (getContext() == null){
                return;
            }
            emptyView = LayoutInflater.from(getContext()).inflate(R.layout.view_book_empty, null);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = DensityUtils.getStatusBarHeight(getContext());
            lp.gravity = Gravity.CENTER;
            emptyView.setLayoutParams(lp);
            containerLayout.addView(emptyView);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same layout as the no-argument version, but it checks and inflates with viewContext, so it
     * does nothing before onActivityCreated.
     */
    public void showEmptyView(boolean isUpEmpty) {
        if (emptyView == null) {
            if (viewContext == null){
                return;
            }
            emptyView = LayoutInflater.from(viewContext).inflate(R.layout.view_book_empty, null);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = DensityUtils.getStatusBarHeight(viewContext);
            lp.gravity = Gravity.CENTER;
            emptyView.setLayoutParams(lp);
            containerLayout.addView(emptyView);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

	public void hideErrorView() {
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * The error view fills the whole container, and a tap on it calls onErrorRetry.
     */
    public void showErrorView() {
        if (errorView == null) {
            if (getContext() == null){
                return;
            }
            errorView = LayoutInflater.from(getContext()).inflate(R.layout.view_book_error, null);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            errorView.setLayoutParams(lp);
            containerLayout.addView(errorView);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onErrorRetry();
                }
            });
        } else {
            errorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Empty hook called from the error view's click listener; subclasses override it to react to
     * the tap.
     */
    protected void onErrorRetry() {

    }

    protected void onEmptyClick() {

    }

    public void hideLoadingView() {
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Overlays are added after the content view, so in the FrameLayout they draw on top of it.
     */
    public void showLoadingView() {
        if (loadingView == null) {
            if (getContext() == null){
                return;
            }
            loadingView = LayoutInflater.from(viewContext).inflate(R.layout.view_book_progress, null);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = DensityUtils.getStatusBarHeight(viewContext);
            lp.gravity = Gravity.CENTER;
            loadingView.setLayoutParams(lp);
            containerLayout.addView(loadingView);
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        containerLayout = (FrameLayout) inflater.inflate(R.layout.fragment_base_view, container, false);
        // The content is added before any overlay so that later overlays stack above it.
        View content = createContentView(inflater, containerLayout, savedInstanceState);
        containerLayout.addView(content);
        return containerLayout;
    }

    /**
     * The base version returns null; subclasses override this to supply their own layout.
     */
    public View createContentView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        return null;
    }

    public void showProgressDialog(String tip) {
        if (getContext() == null){
            return;
        }
        // A new dialog is built on every call, and only the newest one stays referenced.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(tip);
        progressDialog.show();
    }

    public void showProgressDialog(int resid) {
        if (getContext() == null){
            return;
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(resid));
        progressDialog.show();
    }

    public void showCancelableProgressDialog(String tips, boolean isCancelable) {
		if(viewContext==null){
			return;
		}
        progressDialog = new ProgressDialog(viewContext);
		// The caller decides whether the back key can dismiss the dialog.
		progressDialog.setCancelable(isCancelable);
        progressDialog.setMessage(tips);
        progressDialog.show();
    }

    public void showCancelableProgressDialog(int resid, boolean isCancelable) {
		if(viewContext==null){
			return;
		}
        progressDialog = new ProgressDialog(viewContext);
		progressDialog.setCancelable(isCancelable);
        progressDialog.setMessage(getString(resid));
        progressDialog.show();
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            // hide() only makes the dialog invisible; the instance is kept, not dismissed.
            progressDialog.hide();
        }
    }

    public void showToast(String text) {
        // Delegates to ToastUtils2 with no context check, so it does not depend on the fragment's
        // lifecycle.
        ToastUtils2.showShort(text);
    }

    public void showToast(int resId) {
        ToastUtils2.showShort(resId);
    }

    /**
     * tv_empty gets the text only when the view is inflated here for the first time.
     */
    public void showEmptyViewWithMessage(int res) {

        if(emptyView == null){
			if(viewContext==null){
				return;
			}
            emptyView = LayoutInflater.from(viewContext).inflate(R.layout.view_book_empty, null);
            TextView emptTv = emptyView.findViewById(R.id.tv_empty);
            emptTv.setText(res);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = DensityUtils.getStatusBarHeight(viewContext);
            lp.gravity = Gravity.CENTER;
            emptyView.setLayoutParams(lp);
            containerLayout.addView(emptyView);
        }else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// super runs first, so BaseFragment's context and this viewContext are both set from the
		// same getContext() result.
		viewContext = getContext();
	}

}
