/*
 * Binds the rows of a search results list in a RecyclerView, where each ListItemEntity's item type
 * picks both a layout (registered in the constructor) and a bind method (chosen in convert).
 * Several binders subtract the entity's sort order from getLayoutPosition to get an offset within
 * its section, and use that offset to pick column padding, margins or a display number.
 * onAttachedToRecyclerView sizes grid cells by type, and onBindViewHolder lets a progress payload
 * refresh only the download views. The keyword and search type, set through setSearchKeyword, feed
 * click handling, playback and the paged video search that appends results to a second adapter.
 */
package com.melnodex.child.story.ui.adapter.search;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.base.utils.CollectionUtil;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.main.video.album.AlbumListActivity;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.http.HttpResult;
import com.melnodex.child.story.base.network.JsonRequestFactory;
import com.melnodex.child.story.base.network.NetworkCallbacks;
import com.melnodex.child.story.base.network.RequestParams;
import com.melnodex.child.story.base.network.ServerApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.SourceType;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.ObjectPagedParser;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.pay.PayUtils;
import com.melnodex.child.story.ui.fragment.SearchPanel;
import com.melnodex.child.story.ui.util.SearchTagUtils;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.child.story.ui.view.CustomFlowLayout;
import com.melnodex.child.story.ui.view.tag.TagBuilder;
import com.melnodex.child.story.ui.view.tag.TagView;
import app.display.DensityUtils;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.widget.DuoImageView;
import app.codec.DateTextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Multi-type adapter: the int returned by ListItemEntity.getItemType selects the layout and
 * binder, so a new row kind needs an addItemType entry, a convert case and, if it is not full
 * width, a span size.
 */
public class SearchResultAdapter extends BaseMultiItemQuickAdapter<ListItemEntity, BaseViewHolder> {

    private SearchPanel.OnHotkeyClickListener callback;

    /**
     * Stays null until setSearchKeyword is called; it is then used by the paged search request, by
     * playItem and by createKeywordBean.
     */
    private String keyword = null;

    /**
     * Default search type used until setSearchKeyword replaces it; it is passed to
     * SearchTagUtils.getSearchKey and into search requests and created beans.
     */
    private int searchType = 33;

    private Activity activity;

    /**
     * Target of handleSearchResponse: parsed video pages are appended here and its load-more state
     * is set from the page.
     */
    private SearchVideoAdapter videoAdapter;

    private int selectedColor = Color.parseColor("#00d3de");
    private int normalColor = Color.parseColor("#3b424c");

    /**
     * Page number sent with each paged search request in loadMoreResults.
     */
    private int pageIndex = 0;

    /**
     * Binds a cover cell of a three-column grid; the cover uses bean.remark when it is non-empty
     * and falls back to imageUrl otherwise.
     */
    private void bindTagCoverItem(BaseViewHolder helper, ListItemEntity item) {
        CommonBean bean = item.getContent();
        ImageView iv_Cover =  helper.getView(R.id.iv_cover);

        String showUrl = TextUtils.isEmpty(bean.remark) ? bean.imageUrl : bean.remark;
        ImageLoaderManager.getInstance().displayImage2(iv_Cover, showUrl,
                ImageLoaderManager.createOptions(R.drawable.default_vertical_big, 5));
        helper.setText(R.id.tv_title, bean.title);

        // Offset within the section, taken modulo 3. With sort order 4, positions 5, 6 and 7 give
        // 1, 2 and 0, which select the left-edge, middle and right-edge padding below.
        int spanIndex = (helper.getLayoutPosition() - item.getSortOrder()) % 3;
        if (spanIndex == 1) {
            helper.itemView.setPadding(DensityUtils.dpToPx(15), DensityUtils.dpToPx(13), DensityUtils.dpToPx(1), DensityUtils.dpToPx(0));
        } else if (spanIndex == 2) {
            helper.itemView.setPadding(DensityUtils.dpToPx(8), DensityUtils.dpToPx(13), DensityUtils.dpToPx(8), DensityUtils.dpToPx(0));
        } else {
            helper.itemView.setPadding(DensityUtils.dpToPx(1), DensityUtils.dpToPx(13), DensityUtils.dpToPx(15), DensityUtils.dpToPx(0));
        }

        TagView tagView = helper.getView(R.id.v_tag);
        TagBuilder.applyTags(tagView, bean.tags, bean);

        helper.addOnClickListener(R.id.v_container);
    }

    /**
     * Binds a collection row whose description is the search_video_coll_hint format filled, in
     * order, with child count, score and the formatted play count.
     */
    private void bindCollectionItem(BaseViewHolder helper, ListItemEntity item) {
        CommonBean bean = item.getContent();
        helper.setText(R.id.tv_title, bean.title);
        helper.setText(R.id.tv_des, String.format(
                mContext.getResources().getString(R.string.search_video_coll_hint),
                bean.childNum, bean.score, DateTextUtils.formatCount(bean.playCount)));

        ImageView iv_Cover =  helper.getView(R.id.iv_cover);
        ImageLoaderManager.getInstance().displayImage2(iv_Cover, bean.imageUrl,
                ImageLoaderManager.createOptions(R.drawable.default_story, 5));
        helper.addOnClickListener(R.id.v_container);
        helper.setVisible(R.id.iv_video_tag, true);
    }

    /**
     * Requests one page of search results for the current keyword, search type and pageIndex; both
     * the cached and the remote callback pass their JSON to handleSearchResponse.
     */
    private void loadMoreResults() {
        RequestParams rp = ServerApi.searchWithMethod(keyword, searchType, pageIndex, 16);

        // ServerApi.searchWithMethod may return no request, in which case nothing is sent and the
        // load-more state is not touched.
        if (rp == null) {
            return;
        }


        JsonRequestFactory.createJsonObjectRequest()
                .enqueueCacheable(rp,
                        new NetworkCallbacks.EmptyResultListener<JSONObject>() {
                            @Override
                            public void onSuccess(JSONObject jsonObj) {
                                handleSearchResponse(jsonObj);
                            }
                        }, true, new NetworkCallbacks.EmptyRemoteListener<JSONObject>() {
                            @Override
                            public void onRemote(JSONObject jsonObj) {
                                handleSearchResponse(jsonObj);
                            }
                        }, new NetworkCallbacks.ErrorListener() {
                            @Override
                            public void onError(HttpResult result) {
                            }
                        }
                );
    }

    /**
     * Finds, in the response's list array, the first entry whose method field is 16 and whose
     * nested list parses to a non-empty page, then appends that page to videoAdapter. A null
     * response or a missing list returns early with no state change.
     */
    private void handleSearchResponse(JSONObject jsonObj) {
        if (jsonObj == null) {
            return;
        }
        // CDN host prefix handed to CommonBeanParser so parsed beans get full image URLs; an empty
        // string is used when the field is absent.
        String host = JsonUtils2.getString(jsonObj, "cdnhost", "");
        PagedList pagedList = null;
        JSONArray array;
        try {
            array = JsonUtils2.getJSONArray(jsonObj, "list");
            if (array == null) {
                return;
            }
        } catch (Exception e) {
            return;
        }
        try {
            int size = array.length();
            for (int i = 0; i < size; ++i) {
                JSONObject obj = array.getJSONObject(i);
                int methodId = JsonUtils2.getInt(obj, "method", 0);
                // Entries with any other method id, or none (read as 0), are skipped.
                if (methodId != 16) {
                    continue;
                }

                pagedList = new ObjectPagedParser<CommonBean>().parseList(obj, "list", CommonBeanParser.withHost(host), null, null);
                // Stops at the first non-empty page; an empty page lets the loop try later
                // entries.
                if (pagedList != null && pagedList.size() != 0) {
                    break;
                }
            }
        } catch (Exception e) {
        }

        // A non-empty page is appended and marks loading complete when more pages exist, or ended
        // otherwise; no usable page ends loading.
        if (pagedList != null && pagedList.size() > 0) {
            videoAdapter.addData(pagedList);
            if (pagedList.HasMore()) {
                videoAdapter.loadMoreComplete();
            } else {
                videoAdapter.loadMoreEnd();
            }
        } else {
            videoAdapter.loadMoreEnd();
        }
    }


    /**
     * Registers the layout for each item type. Types 2 and 3 share one layout, as do 12 and 14,
     * and 13 and 18; convert then gives each type its own binder.
     */
    public SearchResultAdapter(List<ListItemEntity> data, Activity activity, SearchPanel.OnHotkeyClickListener callback) {
        super(data);
        this.activity = activity;
        this.callback = callback;
        addItemType(1, R.layout.item_search_star);
        addItemType(2, R.layout.item_search_rec_study);
        addItemType(3, R.layout.item_search_rec_study);
        addItemType(4, R.layout.item_search_rec_audio);
        addItemType(21, R.layout.item_search_title);
        addItemType(11, R.layout.item_study_simple_type1);
        addItemType(18, R.layout.item_search_study);
        addItemType(12, R.layout.item_gridview_rec);
        addItemType(13, R.layout.item_search_study);
        addItemType(14, R.layout.item_gridview_rec);
        addItemType(15, R.layout.item_search_video2);
        addItemType(16, R.layout.item_list_audio);
        addItemType(31, R.layout.item_search_tips);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Span sizes are set only when the RecyclerView uses a GridLayoutManager; any other layout
        // manager keeps its own sizing.
        RecyclerView.LayoutManager mgr = recyclerView.getLayoutManager();
        if (mgr instanceof GridLayoutManager) {
            ((GridLayoutManager) mgr).setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (getItemViewType(position) == 11) {
                        return 2;
                    } else if (getItemViewType(position) == 12
                            || getItemViewType(position) == 14) {
                        return 2;
                    } else if (getItemViewType(position) == 15) {
                        return 3;
                    }
                    return 6;
                }
            });
        }
    }


    /**
     * Inflates one star cell into the parent and sets its cover width to the environment width
     * divided by 3.9; for a width of 1080 that is 276 after the int cast.
     */
    private void addStarItemView(ViewGroup parent) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_search_star_item, parent, false);
        ImageView coverView = view.findViewById(R.id.iv_cover);
        ConstraintLayout.LayoutParams conLp = (ConstraintLayout.LayoutParams) coverView.getLayoutParams();
        conLp.width = (int) (AppEnvironment.WIDTH / 3.9f);
        coverView.setLayoutParams(conLp);
        parent.addView(view);
    }


    /**
     * Fills an existing star cell and replaces its click listener. A click writes rootId, frmPath
     * and pathId onto the bean itself, converts it to a VideoAlbum and opens AlbumListActivity
     * with it under the "videoAlbum" extra.
     */
    private void bindStarItem(View view, final CommonBean item) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.rootId = 7;
                item.frmPath = SearchTagUtils.getSearchKey(searchType);
                item.pathId = "7";
                VideoAlbum videoAlbum = VideoAlbum.fromCommonBean(item);
                Intent intent = new Intent(mContext, AlbumListActivity.class);
                intent.putExtra("videoAlbum", videoAlbum);
                activity.startActivity(intent);
            }
        });
        TextView tv_title = view.findViewById(R.id.iv_title);
        tv_title.setText(item.title);
        ImageView iv_Cover = view.findViewById(R.id.iv_cover);
        ImageLoaderManager.getInstance().displayImageDefault(iv_Cover, item.imageUrl);
    }


    /**
     * Stores the current keyword in SearchPanel before handing the bean, its position and the
     * search-type key to the media controller for playback.
     */
    private void playItem(int position, CommonBean bean) {
        String frmId = SearchTagUtils.getSearchKey(searchType);
        SearchPanel.setKeyword(keyword);
        MediaManager.getController().playFromSource(activity, position, bean, frmId, 7);
    }

    /**
     * Builds a bean that stands for a keyword entry: it trims the keyword (a null keyword throws),
     * uses it as both title and searchKey, sets tableId to -1, and copies the current search type
     * into method.
     */
    private CommonBean createKeywordBean(String keyword) {
        keyword = keyword.trim();
        CommonBean bean = new CommonBean();
        bean.tableId = -1;
        bean.method = searchType;
        bean.title = bean.searchKey = keyword;
        bean.frmPath = SearchTagUtils.getSearchKey(searchType);
        bean.rootId = 7;
        bean.pathId = "7";
        return bean;
    }

    /**
     * Payload value that callers pass with notifyItemChanged so onBindViewHolder refreshes only
     * progress and download views.
     */
    public static final int PAYLOAD_PROGRESS = 101;

    /**
     * Binds a numbered audio row whose playing state, colors, VIP mark and download state all come
     * from the bean and the global PlaybackState.
     */
    private void bindAudioListItem(BaseViewHolder helper, ListItemEntity item) {
        CommonBean bean = (CommonBean) item.getContent();
        helper.addOnClickListener(R.id.v_container);
        helper.addOnClickListener(R.id.iv_share);

        // The bean records its current adapter position each time it is bound.
        bean.position = helper.getLayoutPosition();
        int pos = bean.position - item.getSortOrder();
        // a tips row after the first five entries is not counted in the numbering
        if (pos > 5) {
            // Checks the row six places after the section's sort order. If that row is tips (type
            // 31), the number drops by one: with sort order 10 and tips at 16, the row at 17 shows
            // 6 rather than 7.
            if (getItem(5 + 1 + item.getSortOrder()).getItemType() == 31) {
                pos--;
            }
        }
        helper.setText(R.id.item_index, String.format(Locale.getDefault(), "%d", pos));
        helper.setText(R.id.item_title, bean.title);

        AnimationDrawable drawable = null;

        ImageView playingIcon = helper.getView(R.id.icon_playing);
        if (playingIcon.getDrawable() instanceof AnimationDrawable) {
            drawable = (AnimationDrawable) playingIcon.getDrawable();
        }
        // The row counts as current only when playback is running and the current id matches
        // tableId; it then swaps the number for the animated playing icon in the selected color.
        if (PlaybackState.mPlaying && PlaybackState.isCurrentRid(bean.tableId)) {
            playingIcon.setVisibility(View.VISIBLE);
            helper.setVisible(R.id.item_index, false);
            helper.setTextColor(R.id.item_title, selectedColor);
            if (drawable != null) {
                drawable.start();
            }
            // isFavorite is set to mirror the playing state computed here, true for the current
            // row and false for the rest.
            bean.isFavorite = true;
        } else {
            bean.isFavorite = false;
            helper.setVisible(R.id.icon_playing, false);
            helper.setVisible(R.id.item_index, true);
            helper.setTextColor(R.id.item_title, normalColor);
            if (drawable != null) {
                drawable.stop();
            }
        }

        // An empty artist is replaced with a fixed subtitle string.
        if (StringUtils.isEmpty(bean.artist)) {
            helper.setText(R.id.item_subtitle, "儿歌多多");
        } else {
            helper.setText(R.id.item_subtitle, bean.artist);
        }

        helper.setGone(R.id.item_vip_mark, PayUtils.isVipOnly(bean));
        helper.setText(R.id.tv_item_playcnt, DateTextUtils.formatCount(bean.playCount));

        // wordCount 1 shows the finished label and any positive progress shows a percentage, such
        // as "42%" for 42. In both cases the download button is hidden; otherwise the button is
        // shown and made clickable.
        if (bean.wordCount == 1 || bean.progress > 0) {
            helper.setGone(R.id.download_btn, false);
            helper.setVisible(R.id.item_dl_progress, true);
            if (bean.wordCount == 1) {
                helper.setText(R.id.item_dl_progress, "完成");
            } else {
                helper.setText(R.id.item_dl_progress, bean.progress + "%");
            }
        } else {
            DuoImageView imageView = helper.getView(R.id.download_btn);
            imageView.setStatusImage("icon_download");
            helper.setVisible(R.id.download_btn, true);
            helper.addOnClickListener(R.id.download_btn);
            helper.setVisible(R.id.item_dl_progress, false);
        }
    }

    /**
     * Binds a cell of a three-column grid used by types 12 and 14, with the same offset-based
     * column padding as the tag cover cells but no top padding.
     */
    private void bindGridRecItem(BaseViewHolder helper, ListItemEntity item) {
        CommonBean bean = item.getContent();
        helper.setText(R.id.item_title, bean.title);
        ImageView iv_Cover =  helper.getView(R.id.iv_cover);

        ImageLoaderManager.getInstance().displayImage2(iv_Cover, bean.imageUrl,
                ImageLoaderManager.createOptions(R.drawable.ic_audio_rec_default, 5));

        int spanIndex = (helper.getLayoutPosition() - item.getSortOrder()) % 3;
        if (spanIndex == 1) {
            helper.itemView.setPadding(DensityUtils.dpToPx(15), DensityUtils.dpToPx(0), DensityUtils.dpToPx(1), DensityUtils.dpToPx(0));
        } else if (spanIndex == 2) {
            helper.itemView.setPadding(DensityUtils.dpToPx(8), DensityUtils.dpToPx(0), DensityUtils.dpToPx(8), DensityUtils.dpToPx(0));
        } else {
            helper.itemView.setPadding(DensityUtils.dpToPx(1), DensityUtils.dpToPx(0), DensityUtils.dpToPx(15), DensityUtils.dpToPx(0));
        }

        // The 13dp gap is applied as the cover's top margin rather than as item padding, and the
        // title's horizontal bias of 0 pins it to the start side.
        ImageView image = helper.getView(R.id.iv_cover);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) image.getLayoutParams();
        layoutParams.topMargin = DensityUtils.dpToPx(13);

        ConstraintLayout.LayoutParams titleLp = (ConstraintLayout.LayoutParams) helper.getView(R.id.item_title).getLayoutParams();
        titleLp.horizontalBias = 0;

        TextView tv = helper.getView(R.id.tv_play_count);
        tv.setText(DateTextUtils.formatCount(bean.playCount));
        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_audio_play_count, 0, 0, 0);
        tv.setCompoundDrawablePadding(DensityUtils.dpToPx(2));

        helper.addOnClickListener(R.id.v_container);

        TagView tagView = helper.getView(R.id.v_tag);
        TagBuilder.applyTags(tagView, bean.tags, bean);
    }

    /**
     * Binds a row whose description is the formatted play count with a play-count icon drawn
     * before it.
     */
    private void bindPlayCountItem(BaseViewHolder helper, ListItemEntity item) {
        CommonBean bean = item.getContent();
        helper.setText(R.id.tv_title, bean.title);
        TextView tv = helper.getView(R.id.tv_des);

        helper.setText(R.id.tv_des, DateTextUtils.formatCount(bean.playCount));
        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_play_count, 0, 0, 0);
        tv.setCompoundDrawablePadding(DensityUtils.dpToPx(2));

        ImageView iv_Cover =  helper.getView(R.id.iv_cover);
        ImageLoaderManager.getInstance().displayImage2(iv_Cover, bean.imageUrl,
                ImageLoaderManager.createOptions(R.drawable.default_story, 5));
        helper.addOnClickListener(R.id.v_container);
    }

    /**
     * Reuses the study row binding, then replaces the cover with a fixed drawable.
     */
    private void bindRecAudioItem(BaseViewHolder helper, ListItemEntity item) {
        bindStudyBase(helper, item);
        helper.setImageResource(R.id.iv_cover, R.drawable.ic_search_rec_audio);
    }

    /**
     * Shared binding for study rows (types 2, 3 and 4): title, cover, play count, and the open and
     * download controls.
     */
    private void bindStudyBase(BaseViewHolder helper, ListItemEntity item) {
        CommonBean bean = item.getContent();
        bean.position = helper.getLayoutPosition();
        helper.setText(R.id.tv_title, bean.title);
        ImageView iv_Cover =  helper.getView(R.id.iv_cover);
        ImageLoaderManager.getInstance().displayImage2(iv_Cover, bean.imageUrl,
                ImageLoaderManager.createOptions(R.drawable.default_story, 5));

        TextView tv = helper.getView(R.id.tv_des);
        helper.setText(R.id.tv_des, DateTextUtils.formatCount(bean.playCount));
        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_play_count, 0, 0, 0);
        tv.setCompoundDrawablePadding(DensityUtils.dpToPx(2));
        helper.addOnClickListener(R.id.tv_open);

        // Finished items (wordCount 1) show the finished label and items in progress show a
        // percentage; in both cases tv_down is not made clickable, so only items that are not
        // downloaded register the click.
        if (bean.wordCount == 1 || bean.progress > 0) {
            if (bean.wordCount == 1) {
                helper.setText(R.id.tv_down, "完成");
            } else {
                helper.setText(R.id.tv_down, bean.progress + "%");
            }
        } else {
            helper.addOnClickListener(R.id.tv_down);
        }
    }

    /**
     * Binds the star row: the first bean goes into the left frame and up to three more go into the
     * right column. Child views are kept across binds and only added or removed to match the
     * count.
     */
    private void bindStarRow(BaseViewHolder helper, ListItemEntity item) {
        List<CommonBean> list = item.getBeanList();
        // An empty or missing list hides the whole row.
        if (CollectionUtil.isEmpty(list)) {
            helper.setGone(R.id.v_container, false);
            return;
        }

        helper.setVisible(R.id.v_container, true);

        LinearLayout starRight = helper.getView(R.id.v_star_right);
        FrameLayout starLeft = helper.getView(R.id.v_star_left);

        // The left cell is inflated only once per view holder and is rebound afterwards.
        if (starLeft.getChildCount() == 0) {
            addStarItemView(starLeft);
        }
        bindStarItem(starLeft, list.get(0));
        // With a single bean, the right column is cleared and hidden.
        if (list.size() == 1) {
            starRight.removeAllViews();
            helper.setGone(R.id.v_star_right, false);
            return;
        }

        helper.setVisible(R.id.v_star_right, true);
        // For example, five beans give cnt 3: a right column holding one child gets two more, and
        // one holding four children loses the last.
        int cnt = Math.min(list.size() - 1, 3);
        if (starRight.getChildCount() < cnt) {
            for (int i = starRight.getChildCount(); i < cnt; i++) {
                addStarItemView(starRight);
            }
        } else if (starRight.getChildCount() > cnt) {
            for (int i = starRight.getChildCount() - 1; i >= cnt; i--) {
                starRight.removeViewAt(i);
            }
        }
        for (int i = 1; i <= cnt; ++i) {
            CommonBean bean = list.get(i);
            bindStarItem(starRight.getChildAt(i - 1), bean);
        }
    }

    /**
     * Type 2 study row: shows the open label and the study tag and hides the download text.
     */
    private void bindOpenStudyItem(BaseViewHolder helper, ListItemEntity item) {
        bindStudyBase(helper, item);
        helper.setText(R.id.tv_open, "打开");
        helper.setGone(R.id.iv_study_tag, true);
        helper.setGone(R.id.tv_down, false);
    }

    /**
     * Type 3 study row: the same base binding with the study tag hidden.
     */
    private void bindCompletedStudyItem(BaseViewHolder helper, ListItemEntity item) {
        bindStudyBase(helper, item);
        helper.setGone(R.id.iv_study_tag, false);
    }

    /**
     * Progress-payload refresh for audio rows: it only switches visibility and text on the
     * download views, leaving the rest of the row as bound.
     */
    private void bindDownloadButton(ListItemEntity item, int position, BaseViewHolder helper) {
        CommonBean bean = item.getContent();
        // Download controls are shown only for the Melnodex source type. Every other source hides
        // all three download views.
        if (bean.resType == SourceType.Melnodex) {
            helper.setVisible(R.id.v_download, true);
            // The position is stored as a tag on the button and a click listener is added on every
            // refresh.
            helper.setTag(R.id.download_btn, position);
            helper.addOnClickListener(R.id.download_btn);

            if (bean.wordCount == 1 || bean.progress > 0) {
                if (bean.wordCount == 1) {
                    helper.setVisible(R.id.download_btn, false);
                    helper.setVisible(R.id.item_dl_progress, true);
                    helper.setText(R.id.item_dl_progress, "完成");
                } else {
                    helper.setVisible(R.id.download_btn, false);
                    helper.setVisible(R.id.item_dl_progress, true);
                    helper.setText(R.id.item_dl_progress, bean.progress + "%");
                }
            } else {
                helper.setVisible(R.id.download_btn, true);
                helper.setVisible(R.id.item_dl_progress, false);
                helper.setImageResource(R.id.download_btn,
                        R.drawable.icon_download_dvideo_selector);
            }
        } else {
            helper.setVisible(R.id.download_btn, false);
            helper.setVisible(R.id.item_dl_progress, false);
            helper.setVisible(R.id.v_download, false);
        }
    }

    /**
     * Progress-payload refresh for study rows, updating only the tv_down label: finished label,
     * percentage, or the download label.
     */
    private void bindDownloadText(ListItemEntity item, int position, BaseViewHolder helper) {
        CommonBean bean = item.getContent();
        if (bean.resType == SourceType.Melnodex) {
            // Non-Melnodex rows are left untouched here.
            if (bean.wordCount == 1 || bean.progress > 0) {
                if (bean.wordCount == 1) {
                    helper.setText(R.id.tv_down, "完成");
                } else {
                    helper.setText(R.id.tv_down, bean.progress + "%");
                }
            } else {
                helper.setText(R.id.tv_down, "下载");
            }
        }
    }

    /**
     * Rebuilds the tip chips on every bind: all flow-layout children are removed and one view is
     * inflated per tag.
     */
    private void bindSearchTips(BaseViewHolder helper, ListItemEntity item) {
        ArrayList<String> list = item.getTags();
        if (CollectionUtil.isEmpty(list)) {
            helper.setGone(R.id.v_container, false);
            return;
        }

        helper.setGone(R.id.v_container, true);
        CustomFlowLayout flowLayout = helper.getView(R.id.v_cus_flow_layout);
        // Each chip may take at most half of the screen width minus the base margin; for example,
        // 1080 px minus 60 px gives 510 px.
        int maxWidth = (int) ((double) (DensityUtils.getScreenWidth(App.getInstance()) - (int) App.getInstance().getResources().getDimension(R.dimen.search_result_base_margin))
                * 0.5);
        flowLayout.setItemMaxWidth(maxWidth);

        flowLayout.removeAllViews();
        for (String tag : list) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_flex_search_tips, null);
            TextView textView = view.findViewById(R.id.tv);
            textView.setText(tag);
            // Each tip chip gets its own click listener, and its handler does nothing.
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            flowLayout.addView(view);
        }
    }

    /**
     * Binds a row whose description is the formatted play count followed by a fixed suffix.
     */
    private void bindStudyCountItem(BaseViewHolder helper, ListItemEntity item) {
        CommonBean bean = item.getContent();
        helper.setText(R.id.tv_title, bean.title);
        helper.setText(R.id.tv_des, DateTextUtils.formatCount(bean.playCount) + "次学习");

        ImageView iv_Cover =  helper.getView(R.id.iv_cover);
        ImageLoaderManager.getInstance().displayImage2(iv_Cover, bean.imageUrl,
                ImageLoaderManager.createOptions(R.drawable.default_story, 5));
        helper.addOnClickListener(R.id.v_container);
    }

    /**
     * Binds a section header, with an optional "more" link and a top margin and divider that
     * depend on where the header sits.
     */
    private void bindSectionTitle(BaseViewHolder helper, ListItemEntity item) {
        helper.setText(R.id.tv_title, item.getHeaderTitle());

        // The "more" group and the title click are enabled only when the item has a subtitle and a
        // count above zero.
        final boolean hasMore = !TextUtils.isEmpty(item.getSubTitle()) && item.getCount() > 0;

        if (hasMore) {
            helper.setText(R.id.tv_more, item.getSubTitle());
            helper.setGone(R.id.group_more, true);
            helper.addOnClickListener(R.id.tv_title);
        } else {
            helper.setGone(R.id.group_more, false);
        }

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) helper.getView(R.id.tv_title).getLayoutParams();
        boolean showDivider = false;
        final int count = helper.getLayoutPosition();
        // The first row gets a 20dp top margin and no divider. Any later header gets 29dp, or 26dp
        // when the nearest earlier header's title contains the recommendation text, and always
        // shows the divider.
        int topMargin = DensityUtils.dpToPx(29);
        if (count == 0) {
            topMargin = DensityUtils.dpToPx(20);
        } else {
            // look back for the previous section title
            for (int i = count - 1; i >= 0; i--) {
                ListItemEntity itemEntity = getItem(i);
                if (itemEntity == null || itemEntity.getItemType() != 21) {
                    continue;
                }

                String preTitle = itemEntity.getHeaderTitle();
                if (!TextUtils.isEmpty(preTitle) && preTitle.contains("推荐")) {
                    topMargin = DensityUtils.dpToPx(26);
                }
                // Only the nearest earlier header is examined, whether or not its title matches.
                break;
            }
            showDivider = true;
        }
        lp.topMargin = topMargin;
        helper.setGone(R.id.v_divider, showDivider);
    }

    /**
     * Binds a video cell of a two-column grid, loading the thumbnail with Glide and setting
     * margins from the offset within the section.
     */
    private void bindVideoItem(BaseViewHolder helper, ListItemEntity item) {
        CommonBean bean = item.getContent();
        helper.setText(R.id.tv_video_name, bean.title);
        Glide.with(mContext).load(bean.imageUrl)
                .apply(new RequestOptions().placeholder(R.drawable.default_story))
                .into((ImageView) helper.getView(R.id.iv_video));

        int position = helper.getLayoutPosition() - item.getSortOrder();
        ConstraintLayout cl = helper.getView(R.id.cl_container);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) cl.getLayoutParams();
        // Odd offsets get a 16dp left and 7dp right margin; even offsets get the reverse, so the
        // outer edge of each column sits 16dp from the screen.
        if (position % 2 == 1) {
            lp.leftMargin = DensityUtils.dpToPx(mContext, 16);
            lp.rightMargin = DensityUtils.dpToPx(mContext, 7);
        } else {
            lp.leftMargin = DensityUtils.dpToPx(mContext, 7);
            lp.rightMargin = DensityUtils.dpToPx(mContext, 16);
        }
        lp.topMargin = DensityUtils.dpToPx(mContext, 20);
        helper.addOnClickListener(R.id.fl_item);
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, ListItemEntity item) {
        // Item types without a case keep their view exactly as inflated.
        switch (item.getItemType()) {
            case 1:
                bindStarRow(helper, item);
                break;
            case 2:
                bindOpenStudyItem(helper, item);
                break;
            case 3:
                bindCompletedStudyItem(helper, item);
                break;
            case 4:
                bindRecAudioItem(helper, item);
                break;
            case 21:
                bindSectionTitle(helper, item);
                break;
            case 11:
                bindTagCoverItem(helper, item);
                break;
            case 18:
                bindCollectionItem(helper, item);
                break;
            case 12:
                bindGridRecItem(helper, item);
                break;
            case 13:
                bindStudyCountItem(helper, item);
                break;
            case 14:
                bindGridRecItem(helper, item);
                break;
            case 15:
                bindVideoItem(helper, item);
                break;
            case 16:
                bindAudioListItem(helper, item);
                break;
            case 31:
                bindSearchTips(helper, item);
                break;
            default:
                break;
        }
    }

    /**
     * Both values are kept for later requests, click handling and playback; this call does not
     * refresh or reload the list.
     */
    public void setSearchKeyword(String keyword, int searchType) {
        this.keyword = keyword;
        this.searchType = searchType;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position,
                                 @NonNull List<Object> payloads) {
        // With no payload, the full bind path runs and reaches convert.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            // Only the first payload is read, and it is cast to int, so a payload of any other
            // type throws.
            int payload = (int) payloads.get(0);
            int type = holder.getItemViewType();
            // Types with no branch here, and any other payload value, leave the row unchanged.
            if (payload == PAYLOAD_PROGRESS) {
                if (type == 16) {
                    bindDownloadButton(getItem(position), position, holder);
                } else if (type == 15) {
                    // Video rows have no separate progress view, so the whole cell is rebound.
                    bindVideoItem(holder, getItem(position));
                } else if (type == 4
                        || type == 2
                        || type == 3) {
                    bindDownloadText(getItem(position), position, holder);
                }
            }
        }
    }
}
