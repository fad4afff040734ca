/*
 * Drives a sliding panel, inflated from a ViewStub, that lists videos for one tableId page by page
 * and lets the user favourite the bean it was opened for. bind sets the title and favourite icon,
 * restarts paging when the tableId changes, and animates the panel in; tapping the container
 * animates it out. Pages come from ServerApi.getVideos through a cacheable JSON request, are
 * parsed from the "list" field and appended to items. ContentAdapter shows items and asks for the
 * next page through its load-more callback. Item taps pass the loaded list to MediaManager, and
 * download taps record a play whose PlayStateListener refreshes rows.
 */
package com.melnodex.child.story.ui.tablet.fragment;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.base.log.Logger;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.NetworkRequest;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.HeaderArrayPagedParser;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.ui.controller.PlayStateListener;
import com.melnodex.child.story.ui.tablet.TabletMainActivity;
import com.melnodex.child.story.ui.tablet.adapter.ContentAdapter;

import org.json.JSONObject;

public class MoreVideoHolder {
    private static final String TAG = "MoreVideoView";

    private View container;
    private ImageView favorView;
    private TextView titleView;
    private RecyclerView recyclerView;

    /**
     * Shared with ContentAdapter by reference, so every change here must be followed by an adapter
     * notify.
     */
    private PagedList<CommonBean> items;
    private ContentAdapter adapter;
    private ViewStub viewStub;
    private Activity activity;
    /**
     * Starts at 0, and bind compares bean.tableId against it, so a first bean whose tableId is 0
     * shows the panel without loading.
     */
    private int currentId;
    private CommonBean currentBean;

    private View contentView;

    /**
     * Duration in milliseconds, shared by all four animations.
     */
    private final int animDuration = 300;
    private Animation slideInAnim;
    private Animation slideOutAnim;
    private Animation fadeInAnim;
    private Animation fadeOutAnim;

    /**
     * Set by the fade listeners; while it is true, showView and hideView return at once, so a show
     * and a hide never overlap.
     */
    private boolean isAnimating = false;

    /**
     * Holds the latest page request so the next call can cancel it before starting another.
     */
    private NetworkRequest requestTask;

    private PlayStateListener controller = null;

    private boolean isDirty = false;

    MoreVideoHolder(ViewStub stub, Activity context) {
        viewStub = stub;
        activity = context;

        items = new PagedList<>();
        adapter = new ContentAdapter(items, activity, 3);
        initViews();
    }

    private void updateFavorButton() {
        if (currentBean == null) { //只有点击某一个item后，才弹出本界面来，所以currentBean不会为null
            return;
        }

        if (StoryLocalManager.getInstance().isFavorite(currentBean)) {
            favorView.setImageResource(R.drawable.tablet_favor_btn_selected);
        } else {
            favorView.setImageResource(R.drawable.tablet_favor_btn_normal);
        }
    }

    private void handleResponse(JSONObject response) {
        HeaderArrayPagedParser<CommonBean> parser = new HeaderArrayPagedParser<>();
        PagedList<CommonBean> commonBeanList = parser.parseList(response, "list", CommonBeanParser.getInstance(), null, null);
        appendPage(commonBeanList);
    }

    private void appendPage(PagedList<CommonBean> pagedList) {
        // A null or empty page returns before loadMoreComplete, so the adapter's loading state and
        // HasMore stay unchanged.
        if (pagedList == null || pagedList.size() == 0) {
            return;
        }

        items.addAll(pagedList);
        // Page number and HasMore come from the newest page; loadNextPage passes this page value
        // straight back to ServerApi.getVideos.
        items.setCurPage(pagedList.getCurPage());
        items.setHasMore(pagedList.HasMore());

        adapter.notifyDataSetChanged();
        adapter.loadMoreComplete();
        // The adapter is marked finished once HasMore is false.
        adapter.setLoadFinished(!items.HasMore());
    }


    private PlayStateListener getController() {
        // Created on first use and reused for every download, so all recorded plays report back to
        // this list.
        if (controller == null) {
            controller = new PlayStateListener(new PlayStateListener.ListHost() {
                @Override
                public void notifyChanged(int position) {
                    if (adapter == null) {
                        return;
                    }
                    // The bounds check guards against positions from a list that bind has since
                    // cleared.
                    if (position >= 0 && position < items.size()) {
                        // A row that reaches progress 100 also makes the activity reload its mine
                        // page.
                        if (items.get(position).progress == 100) {
                            ((TabletMainActivity) activity).reloadMinePage();
                        }
                        adapter.notifyItemChanged(position);
                    }
                }

                @Override
                public CommonBean getItem(int position) {
                    if (position >= 0 && position < items.size()) {

                        return items.get(position);
                    }
                    return null;
                }
            });
        }
        return controller;
    }

    private Animation.AnimationListener showAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            isAnimating = true;
            // Visibility is also set in showView before the animation starts, so this only matters
            // if the fade starts some other way.
            if (container.getVisibility() == View.GONE) {
                container.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            isAnimating = false;
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };
    /**
     * Only the fade animations carry listeners; the slide animations run alongside them with the
     * same duration.
     */
    private Animation.AnimationListener hideAnimListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
            isAnimating = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The container is hidden only when the fade ends, so the fade-out stays visible until
            // then.
            if (container.getVisibility() == View.VISIBLE) {
                container.setVisibility(View.GONE);
            }
            isAnimating = false;

        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    private void hideView() {
        if (isAnimating) {
            return;
        }

        if (slideOutAnim == null) {
            // Moves the content from its place to one parent width to the right while the
            // container fades out.
            slideOutAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.0f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
            slideOutAnim.setDuration(animDuration);
        }
        if (fadeOutAnim == null) {
            fadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnim.setAnimationListener(hideAnimListener);
            fadeOutAnim.setDuration(animDuration);
        }
        contentView.startAnimation(slideOutAnim);
        container.startAnimation(fadeOutAnim);
    }

    private void initViews() {
        // A ViewStub can be inflated only once, so one holder is created per stub.
        container = viewStub.inflate();
        container.setVisibility(View.GONE);
        // A tap on the container itself closes the panel.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideView();
            }
        });
        favorView = container.findViewById(R.id.module_more_collect);
        titleView = container.findViewById(R.id.module_more_title);
        recyclerView = container.findViewById(R.id.module_more_recycler_view);
        contentView = container.findViewById(R.id.module_more_video_content);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        adapter.setListener(new ContentAdapter.ContentListener() {
            @Override
            public void onItemClick(int position) {
                playItem(position);
            }

            @Override
            public void onItemLongClick(int position) {
            }

            @Override
            public void onDownloadClick(int position) {
                if (position >= 0 && position < items.size()) {
                    CommonBean bean = items.get(position);
                    // The controller becomes the bean's media source, so play-state updates reach
                    // this list through notifyChanged.
                    bean.mediaSource = getController();
                    StoryLocalManager.getInstance().recordPlay(activity, bean, null);
                }
            }

            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        favorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (currentBean == null) { //只有点击某一个item后，才弹出本界面来，所以currentBean不会为null
                    return;
                }

                if (StoryLocalManager.getInstance().isFavorite(currentBean)) {
                    StoryLocalManager.getInstance().removeFavorite(currentBean);
                } else {
                    StoryLocalManager.getInstance().addFavoriteDefault(activity, currentBean);
                }
                updateFavorButton();
                ((TabletMainActivity) activity).refreshMinePage();
            }
        });
    }

    private void loadNextPage() {
        // bind sets HasMore to true so the first page is requested; later pages stop once a parsed
        // page reports no more.
        if (!items.HasMore()) {
            return;
        }

        // currentId is sent as a String.
        RequestParams params = ServerApi.getVideos(items.getCurPage(), currentId + "");
        Logger.debug(TAG, params.getUrl());

        // Only the newest request is kept; starting a new page or a new tableId cancels the older
        // request first.
        if (requestTask != null) {
            requestTask.cancel();
        }
        requestTask = JsonRequestFactory.createJsonObjectRequest();
        // Results from the cache (onSuccess) and from the network (onRemote) both go through
        // handleResponse and appendPage.
        requestTask.enqueueCacheable(params, new NetworkCallbacks.ResultListener<JSONObject>() {
            @Override
            public void onEmpty() {
            }

            @Override
            public void onSuccess(JSONObject response) {
                handleResponse(response);
            }
        }, true, new NetworkCallbacks.RemoteListener<JSONObject>() {
            @Override
            public void onRemote(JSONObject response) {
                handleResponse(response);
            }

            @Override
            public void onRemoteEmpty() {

            }
        }, new NetworkCallbacks.ErrorListener() {
            @Override
            public void onError(HttpResult ret) {
                Logger.error(TAG, ret.getText());
            }
        });
    }

    private void showView() {
        if (isAnimating) {
            return;
        }

        if (slideInAnim == null) {
            // The reverse of slideOutAnim: the content comes in from one parent width to the
            // right.
            slideInAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0);
            slideInAnim.setDuration(animDuration);
        }
        if (fadeInAnim == null) {
            fadeInAnim = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnim.setAnimationListener(showAnimListener);
            fadeInAnim.setDuration(animDuration);
        }
        // Made visible before the animations start, because a GONE view does not draw its
        // animation.
        container.setVisibility(View.VISIBLE);
        contentView.startAnimation(slideInAnim);
        container.startAnimation(fadeInAnim);
    }

    private void playItem(int pos) {
        if (pos < 0 || pos >= items.size()) {
            return;
        }
        CommonBean commonBean = items.get(pos);

        PagedList<CommonBean> playList = new PagedList<>();
        // A fresh list with copied paging state and entries, so later clears of items by bind do
        // not change what the player was given.
        playList.setHasMore(items.HasMore());
        playList.setCurPage(items.getCurPage());
        playList.addAll(items);
        MediaManager.getController().playWithList(activity, commonBean, playList, pos);
    }

    public void bind(@NonNull CommonBean bean) {
        titleView.setText(bean.title);

        // currentBean is set before updateFavorButton, which reads it.
        currentBean = bean;
        updateFavorButton();

        // Binding the same tableId again keeps the loaded pages and only shows the panel again.
        if (bean.tableId != currentId) {
            currentId = bean.tableId;
            items.clear();
            // Paging restarts at page 0 with HasMore true, so loadNextPage sends a request.
            items.setCurPage(0);
            items.setHasMore(true);
            adapter.setLoadFinished(false);
            adapter.notifyDataSetChanged();
            loadNextPage();
        }
        showView();
    }
}
