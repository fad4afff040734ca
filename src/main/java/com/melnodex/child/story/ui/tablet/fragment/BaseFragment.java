/*
 * Abstract fragment base that puts off a subclass's loadData until its view exists and it is
 * visible to the user, then runs it at most once per instance. onCreateView inflates getLayoutId,
 * calls setupViews, marks the view as created and tries to load. setUserVisibleHint records
 * visibility and tries again through onVisible, so whichever of the two comes last starts the
 * load. onAttach keeps the host as an Activity, and setPageInfo and setPosition store a page index
 * and tag for the caller.
 */
package com.melnodex.child.story.ui.tablet.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    /**
     * Set once inflation succeeds; together with isVisibleToUser and isDataLoaded it forms the
     * three-part gate in loadDataIfReady.
     */
    public boolean isViewCreated;
    protected boolean isVisibleToUser;
    /**
     * Nothing in this class resets it, so after the first load only a subclass or caller clearing
     * it lets loadData run again.
     */
    public boolean isDataLoaded;

    protected View rootView;
    protected Activity activity;
    protected String tag = "";

    /**
     * 提交加载数据的请求，改方法保证在视图创建完成，并且可见的情况下只被调用一次
     * 1、改方法将会在onCreateView中被调用一次
     * 2、改方法将会在onVisible()中被调用一次
     */
    protected void loadDataIfReady() {
        if (!isViewCreated || !isVisibleToUser || isDataLoaded) {
            return;
        }

        // The flag is set before calling loadData, so a call back into loadDataIfReady from inside
        // loadData returns early.
        isDataLoaded = true;
        loadData();
    }

    protected abstract void loadData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other Context throws
        // ClassCastException here.
        activity = (Activity) context;
    }

    public BaseFragment setPageInfo(int position, String tag) {
        this.position = position;
        this.tag = tag;
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root gives a view with no parent, and the layout_ attributes of
        // the XML root are not applied against the container.
        rootView = inflater.inflate(getLayoutId(), null);
        if (rootView != null) {
            setupViews();
            // A freshly inflated view has no parent, so this branch only acts if setupViews
            // attached rootView somewhere.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
            isViewCreated = true;
            loadDataIfReady();
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The stored flag follows getUserVisibleHint(), not the argument passed in.
        if (getUserVisibleHint()) {
            this.isVisibleToUser = true;
            onVisible();
        } else {
            this.isVisibleToUser = false;
            onInvisible();
        }
    }

    /**
     * 可见性变化时的回调，子类可重写
     */
    protected void onVisible() {
        // The default callback only retries the load, so an override should call super to keep the
        // deferred load working.
        loadDataIfReady();
    }
    protected void onInvisible() {

    }

    protected View findView(@IdRes int id) {
        // Works only after onCreateView has set rootView; an earlier call throws
        // NullPointerException.
        return rootView.findViewById(id);
    }

    @LayoutRes
    protected abstract int getLayoutId();

    protected abstract void setupViews();

    protected int position;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setPosition(int pos) {
        this.position = pos;
    }

    public int getPosition() {
        return position;
    }

    public void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
