/*
 * Shows a paged grid of videos for one root, with the last played video from history pinned first.
 * Each page arrives as JSON in onLoadSuccess, which adds it to videos and, on the first page,
 * builds the adapter, grid layout and spacing. Later pages are simply appended. The videos field
 * holds only what the server sent, while the adapter also holds the pinned history entry, so a tap
 * maps the adapter item back into videos by id. History events only raise a flag, and onResume
 * then rebuilds the adapter data from videos.
 */
package com.melnodex.child.games.babysong.ui.main.video;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.codec.DateTextUtils;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.BaseModel;
import com.melnodex.child.games.babysong.model.Video;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.base.ListPageFragment;
import app.display.DensityUtils;
import com.melnodex.child.games.babysong.utils.JsonUtils;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.HistoryManager;
import com.melnodex.child.story.media.data.PlayList;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.messagemgr.events.BeanEventFlags;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class VideoListFragment extends ListPageFragment {

    /**
     * Parent album read from the "videoAlbum" argument; when it is null, onLoadSuccess falls back
     * to rootId for the parent and root ids.
     */
    public VideoAlbum album;
    private VideoAdapter videoAdapter;
    /**
     * Every loaded page in server order, never with the pinned history copy inserted, so indexes
     * into it match the play list built on tap.
     */
    private List<Video> videos = new ArrayList<>();
    private Video historyVideo = null;
    /**
     * Set by the history event handlers and consumed once in onResume, so the list is rebuilt only
     * when the fragment comes back into view.
     */
    private boolean historyChanged = false;
    private VideoAlbum currentAlbum = null;

    public boolean pullRefreshEnabled = true;
    public boolean showPlayCount = false;

    public boolean uploadEnabled = false;

    // Puts the last played video of this root at the top of the list.
    private List<Video> prependHistory(List<Video> list) {
        // The cached entry is reused if present; a null cache triggers one database lookup, which
        // may leave it null again when no history exists.
        if (historyVideo == null) {
            loadHistoryVideo();
        }
        // Drops the server copy of the same id before inserting, so the video appears once. For
        // example, [A(1), H(7), B(2)] with history id 7 becomes [H(7), A(1), B(2)].
        removeHistory(list);
        if (historyVideo != null) {
            list.add(0, historyVideo);
        }
        return list;
    }

    private List<Video> removeHistory(List<Video> list) {
        // Removes only the first id match; the break also stops the loop before the shifted
        // indexes after remove could skip an element.
        if (historyVideo != null) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).id == historyVideo.id) {
                    list.remove(i);
                    break;
                }
            }
        }
        return list;
    }

    private void loadHistoryVideo() {
        // Cleared first so that a cleared history leaves no stale pinned entry behind.
        historyVideo = null;
        List<CommonBean> his = DatabaseManager.getInstance().getDataHelper().getBeansByRoot(rootId, 1);
        if (his != null && his.size() > 0) {
            // Only the first bean returned for this root is used; its play list's current bean
            // becomes the pinned video, marked isHis so the cell shows the history icon.
            PlayList playList = HistoryManager.Ins.load(his.get(0).tableId);
            if (playList != null) {
                CommonBean curBean = playList.getCurBean();
                if (null != curBean) {
                    Video video = Video.fromCommonBean(curBean);
                    video.isHis = true;
                    historyVideo = video;
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This branch is reachable only once the adapter exists, because both event handlers check
        // it before setting the flag.
        if (historyChanged) {
            loadHistoryVideo();
            // Works on a copy so that prependHistory never inserts into videos and shifts the
            // indexes used on tap.
            List<Video> newList = new ArrayList<>(videos);
            prependHistory(newList);
            videoAdapter.setData(newList);
            historyChanged = false;
        }
    }

    public static VideoListFragment newInstance() {
        VideoListFragment fragment = new VideoListFragment();
        fragment.loaded = false;
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws if the fragment was created without arguments, so callers must set a bundle
        // before it attaches.
        album = (VideoAlbum) getArguments().getSerializable("videoAlbum");
    }

    @Override
    public void onLoadSuccess(JSONObject json, boolean dataTop) {
        // A top load replaces everything: the adapter and videos are both emptied before the new
        // page is added.
        if (dataTop) {
            if (null != videoAdapter) {
                videoAdapter.clear();
            }
            videos.clear();
        }
        BaseModel<Object, Video> model = JsonUtils.parseBaseModel(json.toString(), Video.class);
        currentAlbum = model.toVideoAlbum();
        if (currentAlbum != null) {
            currentAlbum.pathid = pathId;
            // Copies the parent album's identity onto the page album so that playing from it keeps
            // the parent's name, picture and source.
            if (album != null) {
                currentAlbum.parentId = album.id;
                currentAlbum.rootid = album.rootid;
                currentAlbum.from = album.from;
                currentAlbum.pName = album.name;
                currentAlbum.pImgUrl = album.pic;
            } else {
                currentAlbum.parentId = rootId;
                currentAlbum.rootid = rootId;
            }
        }
        // Must run before prependHistory, which mutates the same list; otherwise videos would gain
        // the history copy and lose the duplicate.
        videos.addAll(model.list.data);
        // The history entry is pinned only on the first page or a refresh; later pages are
        // appended as they arrive.
        if (null == videoAdapter || dataTop) {
            prependHistory(model.list.data);
        }
        if (null == videoAdapter) {
            videoAdapter = new VideoAdapter(getActivity(), model.list.data);
            // Three columns on a pad and two otherwise; the same count goes to the span lookup,
            // and the spacing decoration assumes it.
            GridLayoutManager linearLayoutManager = new GridLayoutManager(context, DensityUtils.isPad() ? 3 : 2);
            recyclerView.setLayoutManager(linearLayoutManager);
            recyclerView.addItemDecoration(new VideoGridSpacingDecoration());
            linearLayoutManager.setSpanSizeLookup(videoAdapter.getSpanSizeLookup(DensityUtils.isPad() ? 3 : 2));
            recyclerView.setAdapter(videoAdapter);
            bindAdapter(videoAdapter);
            videoAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    CommonBean commonBean = null;
                    // An album with id 0 counts as missing, so a bean is built from rootId and
                    // pathId instead.
                    if (null != currentAlbum && currentAlbum.id != 0) {
                        commonBean = currentAlbum.toCommonBean();
                    } else {
                        commonBean = new CommonBean(rootId, 15, "儿歌", "");
                        commonBean.tableId = rootId;
                        commonBean.rootId = rootId;
                        commonBean.guid = rootId + "";
                        commonBean.pathId = pathId;
                    }
                    // Only for this root is frmPath set, telling a pinned history tap apart from a
                    // normal one; other roots keep the bean's own value.
                    if (rootId == 10000048) {
                        if (videoAdapter.getItem(position).isHis) {
                            commonBean.frmPath = "erge_history";
                        } else {
                            commonBean.frmPath = "erge";
                        }
                    }

                    // The play list is built from videos, not the adapter, so the pinned entry is
                    // never part of it.
                    PagedList<CommonBean> pagedList = new PagedList<>();
                    for (int i = 0; i < videos.size(); i++) {
                        pagedList.add(videos.get(i).toCommonBean());
                    }
                    // Looks up the tapped id in videos. With the adapter showing [H(7), A(1),
                    // B(2)] and videos holding [A(1), B(2)], tapping position 1 gives id 1 and
                    // index 0, while tapping position 0 gives id 7 and index -1. A pinned entry
                    // whose id is among the loaded videos plays from its place in that list.
                    int vid = videoAdapter.getAllData().get(position).id;
                    int index = -1;
                    for (int i = 0; i < videos.size(); ++i) {
                        if (vid == videos.get(i).id) {
                            index = i;
                            break;
                        }
                    }
                    // Tells the player whether more pages can follow, using the flag that the
                    // previous page set.
                    pagedList.setHasMore(autoLoad);
                    String umengId = getArguments().getString("umeng_vv");
                    if (index == -1) {//点击的是历史
                        // Reuses the page album when it has a real id; otherwise it builds one
                        // from the fallback bean.
                        if (null == currentAlbum || currentAlbum.id == 0) {
                            currentAlbum = VideoAlbum.fromCommonBean(commonBean);
                        }
                        currentAlbum.vv = umengId;
                        currentAlbum.isUploadName = uploadEnabled;
                        PlayActivity.startVideo(context, currentAlbum);
                    } else {
                        commonBean.viewNum = umengId;
                        commonBean.isUploadName = uploadEnabled;
                        MediaManager.getController().playWithList(
                                getActivity(), commonBean, pagedList, index);
                    }
                    String listUmengId = getArguments().getString("list_click_umeng_id");
                    TextUtils.isEmpty(listUmengId);
                    Log.i("umengid ", umengId + "   " + listUmengId);
                }
            });
        } else {
            videoAdapter.addAll(model.list.data);
        }

        // Stops the load-more footer on the last page; autoLoad is updated after this, so a new
        // tap reads the latest value.
        if (!model.list.hasmore) {
            videoAdapter.stopMore();
        }

        autoLoad = model.list.hasmore;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddHis(BeanEventFlags.FlaggedBeanEvent event) {
        // Only history for this fragment's root counts, matched through the bean's tableId, and
        // nothing is flagged before the first page has built the adapter.
        if (videoAdapter != null && event != null && event.getBean() != null && event.getBean().tableId == rootId) {
            historyChanged = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelHis(BeanEventFlags.ClosedEvent event) {
        // Any closed event flags a rebuild, without checking the root.
        if (videoAdapter != null && event != null) {
            historyChanged = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && null != context) {
            Bundle bundle = getArguments();
            if (null != bundle) {
                String umengId = bundle.getString("umeng_id");
                TextUtils.isEmpty(umengId);
            }
        }
    }

    @Override
    protected boolean shouldDelayLoad() {
        // Both delay hooks follow pullRefreshEnabled, so turning it off disables them together.
        return pullRefreshEnabled;
    }

    @Override
    protected boolean useDelayOnShow() {
        return pullRefreshEnabled;
    }

    private class VideoAdapter extends RecyclerArrayAdapter<Video> {
        public VideoAdapter(Context context, List<Video> list) {
            super(context, list);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int type) {
            View view = LayoutInflater.from(VideoListFragment.this.context).inflate(R.layout.item_video, parent, false);
            return new VideoViewHolder(view);
        }
    }

    private class VideoViewHolder extends BaseViewHolder<Video> {
        ImageView ivCover = (ImageView) findView(R.id.iv_video);
        TextView tvName = (TextView) findView(R.id.tv_video_name);
        ImageView ivDownload = (ImageView) findView(R.id.iv_download);
        TextView tvProgress = (TextView) findView(R.id.tv_progress);
        ImageView ivShare = (ImageView) findView(R.id.iv_share);
        FrameLayout flDownload = (FrameLayout) findView(R.id.fl_download);
        TextView tvPlayCount = (TextView) findView(R.id.tv_playcnt);
        ImageView ivHistory = (ImageView) findView(R.id.iv_his);
        TextView tvLabel1 = (TextView) findView(R.id.label1);
        TextView tvLabel2 = (TextView) findView(R.id.label2);
        LinearLayout llLabels = (LinearLayout) findView(R.id.ll_label);
        LinearLayout llPlayCount = (LinearLayout) findView(R.id.ll_playcnt);

        public VideoViewHolder(View view) {
            super(view);
        }

        @Override
        public void setData(Video video) {
            super.setData(video);
            com.bumptech.glide.Glide.with(VideoListFragment.this.context).load(video.pic)
                    .apply(new com.bumptech.glide.request.RequestOptions()
                            .placeholder(R.drawable.default_story))
                    .into(ivCover);
            tvName.setText(video.name);

            llPlayCount.setVisibility(showPlayCount ? View.VISIBLE : View.GONE);
            tvPlayCount.setText(DateTextUtils.formatCount(video.playcnt));
            ivHistory.setVisibility(video.isHis ? View.VISIBLE : View.GONE);

            // A literal "null" string is handled like an empty one, and the label row is hidden.
            if (TextUtils.isEmpty(video.tags) || "null".equals(video.tags)) {
                llLabels.setVisibility(View.GONE);
            } else {
                // Tags are separated by '|', and at most two labels are shown. For example,
                // "a|b|c" shows a and b, while "|" splits to an empty array and hides the row.
                String[] str = video.tags.split("\\|");
                if (str == null || str.length == 0) {
                    llLabels.setVisibility(View.GONE);
                } else {
                    llLabels.setVisibility(View.VISIBLE);
                    if (str.length == 1) {
                        tvLabel1.setVisibility(View.VISIBLE);
                        tvLabel2.setVisibility(View.GONE);
                        tvLabel1.setText(str[0]);
                    } else {
                        tvLabel1.setVisibility(View.VISIBLE);
                        tvLabel2.setVisibility(View.VISIBLE);
                        tvLabel1.setText(str[0]);
                        tvLabel2.setText(str[1]);
                    }
                }
            }
        }
    }

    public class VideoGridSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view,
                                   RecyclerView parent,
                                   RecyclerView.State state) {
            // Positions are adapter positions, so the pinned history entry counts as the first
            // cell. On a pad, the first three cells get 14dp at the top and the rest get 20dp.
            if (DensityUtils.isPad()) {
                if (parent.getChildAdapterPosition(view) < 3) {
                    outRect.top = DensityUtils.dpToPx(context, 14);
                } else {
                    outRect.top = DensityUtils.dpToPx(context, 20);
                }
                // Pad columns get 16/4, 10/10 and 4/16 dp on the left/right, so each inner gap is
                // 14dp and each outer edge is 16dp. For example, position 4 gives 4 % 3 = 1, which
                // is 10dp on each side.
                if (parent.getChildAdapterPosition(view) % 3 == 0) {
                    outRect.left = DensityUtils.dpToPx(context, 16);
                    outRect.right = DensityUtils.dpToPx(context, 4);
                } else if (parent.getChildAdapterPosition(view) % 3 == 1) {
                    outRect.left = DensityUtils.dpToPx(context, 10);
                    outRect.right = DensityUtils.dpToPx(context, 10);
                } else {
                    outRect.left = DensityUtils.dpToPx(context, 4);
                    outRect.right = DensityUtils.dpToPx(context, 16);
                }
            } else {
                if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1) {
                    outRect.top = DensityUtils.dpToPx(context, 14);
                } else {
                    outRect.top = DensityUtils.dpToPx(context, 20);
                }
                // Phone columns get 16/7 and 7/16 dp, giving a 14dp middle gap. For example,
                // position 3 is odd, so it gets 7dp on the left, 16dp on the right and 20dp on
                // top.
                if (parent.getChildAdapterPosition(view) % 2 == 0) {
                    outRect.left = DensityUtils.dpToPx(context, 16);
                    outRect.right = DensityUtils.dpToPx(context, 7);
                } else {
                    outRect.left = DensityUtils.dpToPx(context, 7);
                    outRect.right = DensityUtils.dpToPx(context, 16);
                }
            }
        }
    }
}
