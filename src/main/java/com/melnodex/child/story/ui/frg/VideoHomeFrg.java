/*
 * Shows a video category list and, when the page's content bean has type 29, adds a three-column
 * header grid that mixes recently watched albums with server recommendations. Responses go to the
 * parent parser first; "navrec" items are then inserted into navList at their stated positions,
 * and "rec" items are filtered by style and added to recommendList. loadRecommendBooks reads watch
 * history on a background thread, picks at most two resumable albums, tops them up with
 * recommendations to at most three, and hands the result to the grid on the UI thread. It runs
 * again after each remote load that has recommendations and on every start-play event.
 */
package com.melnodex.child.story.ui.frg;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.base.db.AppDatabase;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.DataManager;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.media.data.AlbumSongList;
import com.melnodex.child.story.media.mgr.PlayerManager;
import com.melnodex.child.story.messagemgr.events.PlayEvents;
import com.melnodex.child.story.thirdparty.umeng.ShareUtils;
import com.melnodex.child.story.ui.adapter.BaseListAdapter;
import com.melnodex.child.story.ui.adapter.GridAdapter;
import com.melnodex.child.story.ui.adapter.RecAdapter;
import com.melnodex.child.story.ui.controller.ClickActionHelper;
import com.melnodex.child.story.ui.controller.DownloadController;
import com.melnodex.child.story.util.DensityUtils;
import com.melnodex.core.thread.TaskRunner;
import com.melnodex.ui.widget.UnScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import functions.Predicate;

public class VideoHomeFrg extends DuoHomeListViewFrg implements View.OnClickListener {
    private static final String TAG = "VideoHomeFrg";

    @Override
    protected void onListViewCreated(View rootView) {
        // The callback redraws one row by child position and resolves items from the adapter, so
        // the controller passed to ClickActionHelper.handleClick in onClick can refresh download
        // state in place.
        controller = new DownloadController(new DownloadController.Callback2() {
            @Override
            public void update(int childPos) {
                listView.refreshItem(childPos);
            }

            @Override
            public CommonBean getItem(int index) {
                return adapter.getItem(index);
            }
        });
    }

    @Override
    protected boolean shouldShowBottom(){
        return false;
    }

    @Override
    protected void addHeaders() {


        // The parent's headers are added first, so the grid sits below them.
        super.addHeaders();

        // 最近观看动画、绘本处理
        if (null != contentBean && contentBean.type == 29) {
            LayoutInflater inflater = getHostActivity().getLayoutInflater();
            // Inflated with no parent because the list, not a container, will own it as a header
            // view.
            gridView = (UnScrollGridView) inflater.inflate(R.layout.cat_header_grid_view, null);
            gridView.setNumColumns(3);
            int padding = DensityUtils.dpToPx(getHostActivity(), 13);
            // A transparent selector removes the pressed highlight from grid cells.
            Drawable drawable = new ColorDrawable(0x00000000); // 全透明
            gridView.setSelector(drawable);
            gridView.setHorizontalSpacing(padding);
            gridAdapter2 = new RecAdapter(getHostActivity());
            gridView.setAdapter(gridAdapter2);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CommonBean bean = (CommonBean) gridAdapter2.getItem(position);
                    if (bean == null) {
                        return;
                    }

                    // Recommended items go to the recommendation handler; history items play the
                    // album stored for their type.
                    if (bean.recommended) {

                        ShareUtils.onEvent("recommend_game", "video");
                        ClickActionHelper.handleRecommendClick(getHostActivity(), bean, "video_home_rec", 29);

                    } else {
                        // recentBooks is keyed by the current bean's type, as filled in
                        // loadRecommendBooks; a missing or empty album means the click does
                        // nothing.
                        AlbumSongList book = recentBooks.get(bean.type);
                        if (book != null && book.size() >= 1) {

                            CommonBean parent2 = book.mParentBook;
                            if (parent2 != null) {
                                parent2.parentSource = "video_recent";
                                parent2.parentType = 29;
                            }
                            PlayerManager.getInstance().playAlbum(getHostActivity(), book);
                        }

                    }
                }
            });

            listView.addHeaderView(gridView);
            //默认隐藏
            setPaddedVisibility(gridView, false);
        }
    }

    private DownloadController controller = null;


    private UnScrollGridView gridView = null;
    private RecAdapter gridAdapter2 = null;

    /**
     * Filtered "rec" items from each parsed response are appended here.
     */
    private PagedList<CommonBean> recommendList = new PagedList<>();//存储所有的推荐

    /**
     * Maps a current bean's type to its album; rebuilt on the background thread in
     * loadRecommendBooks and read by the grid click handler.
     */
    private HashMap<Integer, AlbumSongList> recentBooks = new HashMap<Integer, AlbumSongList>();

    @Override
    protected BaseListAdapter<CommonBean> createAdapter() {
        // Created once; the second argument turns on grid mode for type-29 pages.
        if (null == adapter) {
            adapter = new GridAdapter(getHostActivity(),
                null != contentBean && contentBean.type == 29);
        }
        return adapter;
    }

    @Override
    protected void loadRemote() {
        super.loadRemote();
        // Rebuilds the header from recommendations already held, without waiting for a new "rec"
        // response.
        if (recommendList != null && recommendList.size() > 0) {
            loadRecommendBooks();
        }
    }

    @Override
    protected int parseResponse(JSONObject response, boolean isReload) {
        int ret = super.parseResponse(response, isReload);
        // With no response the current state is returned instead of the parent's result.
        if (null == response)
            return getState();

        if (response.has("navrec")) {
            ArrayList<CommonBean> temp = getListParser().parseList(response, "navrec", CommonBeanParser.getInstance(), null, null);
            if (null != temp && temp.size() > 0) {
                if (null == navList)
                    navList = new PagedList<>();

                for (final CommonBean bean : temp) {
                    int index = bean.position;
                    // Positions are 1-based: with 4 items in navList, position 2 inserts at index
                    // 1, while position 0 or 7 appends. Beans are placed in order, so earlier
                    // inserts shift later targets.
                    if (index == 0 || index > navList.size()) { // 位置为0或比列表长直接加到最后
                        navList.add(bean);
                    } else {
                        navList.add(index - 1, bean);
                    }
                }
            }
        }
        if (response.has("rec")) {
            // The predicate keeps only beans whose style ClickActionHelper reports as visible.
            PagedList<CommonBean> listTem = getListParser().parseList(response, "rec", CommonBeanParser.getInstance(), new Predicate<CommonBean>() {
                @Override
                public boolean test(CommonBean commonBean) {
                    // 按类型过滤推荐项
                    return ClickActionHelper.isVisibleType(commonBean.style);
                }
            }, null);

            recommendList.addAll(listTem);

            if (recommendList != null && recommendList.size() > 0) {
                loadRecommendBooks();
            }

        }
        return ret;
    }

    public void loadRecommendBooks() {

        // Only type-29 pages create gridView and gridAdapter2, so other pages stop here.
        if (this.contentBean == null || this.contentBean.type != 29) {
            return;
        }

        TaskRunner.execute(TaskRunner.ThreadType.NORMAL, new Runnable() {

            @Override
            public void run() {
                ArrayList<CommonBean> recentPool = AppDatabase.getInstance().recentDao().queryRecent(0);
                // The grid needs at least two items in total; for example, one history entry and
                // no recommendations leaves the header unchanged.
                if (recentPool == null || recentPool.size() == 0 || recentPool.size() + recommendList.size() < 2) {
                    return;
                }

                final PagedList<CommonBean> picks = new PagedList<CommonBean>();
                recentBooks.clear();
                HashSet<Integer> skipTypesSet = new HashSet<>();
                for (CommonBean recent : recentPool) {
                    // Loads the saved album for the history entry's type; entries without a
                    // current bean cannot be resumed and are skipped.
                    AlbumSongList book = DataManager.Ins.load(recent.type);
                    if (book == null || book.getCurBean() == null) {
                        continue;
                    }

                    // 动画剧和绘本看到第五集后才显示
                    if ((recent.type == 29 || recent.type == 10000048) && book.getCurIndex() < 5) {
                        continue;
                    }

                    CommonBean tabBean = book.getCurBean();

                    // Marking the bean as not recommended routes its grid click to album playback.
                    tabBean.recommended = false;
                    recentBooks.put(tabBean.type, book);
                    // Both the history type and the current bean's type are recorded, so style-15
                    // recommendations for the same album are left out.
                    skipTypesSet.add(recent.type);
                    skipTypesSet.add(tabBean.type);
                    picks.add(tabBean);
                    // History fills at most two cells and leaves room for a recommendation.
                    if (picks.size() > 1) {
                        break;
                    }
                }

                // Entries may all have been dropped by the checks above, so the two-item minimum
                // is tested again.
                if (picks.size() == 0 || picks.size() + recommendList.size() < 2) {
                    return;
                }

                for (CommonBean rec : recommendList) {
                    // The flag is set before the skip check, so skipped recommendations are marked
                    // too.
                    rec.recommended = true;
                    if (skipTypesSet.contains(rec.type) && rec.style == 15) {
                        continue;
                    }
                    picks.add(rec);

                    // Three picks fill one row of the three-column grid.
                    if (picks.size() >= 3) {
                        break;
                    }
                }

                // View changes are posted to the UI thread; the grid gets 15dp side padding and
                // 10dp bottom padding before its list is replaced.
                TaskRunner.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int outerPadding = DensityUtils.dpToPx(getHostActivity(), 15F);
                        int innerPadding = DensityUtils.dpToPx(getHostActivity(), 10F);
                        setViewVisibility(gridView, true, outerPadding, 0, outerPadding, innerPadding);
                        gridAdapter2.setList(picks);
                    }
                });

            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Clicks on excluded rows are ignored.
        CommonBean clickedBean = adapter.getItem(position);
        if (clickedBean != null && clickedBean.excluded) {
            return;
        }

        PagedList<CommonBean> list = new PagedList<CommonBean>();

        int curIndex = -1;
        // Builds the playlist from non-excluded rows and maps the clicked position into it. For
        // [A, B excluded, C], position 2 gives list [A, C] and curIndex 1. If the position is
        // never matched, curIndex stays -1.
        for (int i = 0; i < dataList.size(); ++i) {
            CommonBean bean = dataList.get(i);
            if (bean.excluded)
                continue;

            // 根据 position 确定所播放的元素 index，而不是 list 中所有元素。大部分情况下这两个东西是一样的，
            // 除了历史观看列表。因为历史观看列表中，有些项会被过滤掉
            if (curIndex == -1 && i == position) {
                curIndex = list.size();
            }

            list.add(bean);
        }
        // Carries the paging flag over so the player knows whether more items exist.
        list.setHasMore(dataList.HasMore());
        PlayerManager.getInstance().playList(getHostActivity(), this.contentBean, list, curIndex);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The view's tag holds the row position as text; parseInt throws if the tag is not
        // numeric.
        int pos = Integer.parseInt(v.getTag().toString());
        CommonBean clickedBean = adapter.getItem(pos);
        if (clickedBean == null)
            return;

        // The sing button does nothing here once the item is confirmed to exist.
        if (id == R.id.sing_erge_btn) {
            return;
        }
        if (id == R.id.v_share) {
            ShareUtils.share(getHostActivity(), clickedBean, this.contentBean, 2);
        } else {
            ClickActionHelper.handleClick(clickedBean, this.contentBean, getHostActivity(), controller);
        }
    }

    /**
     * Every start-play event rebuilds the header, so the album just started can appear in it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_Start_Play(PlayEvents.StartEvent event) {
        loadRecommendBooks();
    }
}
