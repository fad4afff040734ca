/*
 * Shows a paged two-column grid of games, which can be preceded by a header of album tiles and a
 * header holding up to two videos. Each page's JSON arrives in onLoadSuccess: the first call
 * builds the adapter, headers, layout manager and spacing decoration, later calls append rows, and
 * a refresh clears the rows first. Play history is marked on the rows: up to two recent games from
 * GameDao are flagged and can be lifted to the top, and the last watched video of the album is put
 * first in the video header. EventBus subscribers on the main thread update per-row download
 * flags, reload the page, or set needRefreshHistory, which onResume then applies. The fields
 * games, videos, albums and gameAdapter are shared by all of these, and a null gameAdapter means
 * the first page has not loaded yet.
 */
package com.melnodex.child.games.babysong.ui.main.game;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.codec.DateTextUtils;

import com.bumptech.glide.Glide;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.down.GameDownloadManager;
import com.melnodex.child.games.babysong.model.BaseModel;
import com.melnodex.child.games.babysong.model.Game;
import com.melnodex.child.games.babysong.model.GameAlbum;
import com.melnodex.child.games.babysong.model.GameDownload;
import com.melnodex.child.games.babysong.model.ListModel;
import com.melnodex.child.games.babysong.model.Video;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.base.ListPageFragment;
import com.melnodex.child.games.babysong.ui.main.game.collection.GameCollectionActivity;
import app.display.DensityUtils;
import com.melnodex.child.games.babysong.utils.JsonUtils;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.base.db.greendao.GameDao;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.mgr.HistoryManager;
import com.melnodex.child.story.media.data.PlayList;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.messagemgr.events.BeanEventFlags;
import com.melnodex.child.story.messagemgr.events.BeanEventSet;
import com.melnodex.child.story.messagemgr.events.GameEvents;
import com.melnodex.child.story.messagemgr.events.ProgressEvents;
import com.melnodex.child.story.messagemgr.events.StudyEvents;
import com.melnodex.child.story.ui.activity.CocosLoadingActivity;
import com.melnodex.child.story.ui.activity.GameDetailActivity;
import com.melnodex.child.story.ui.activity.PortraitCocosLoadingActivity;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.BaseViewHolder;
import com.melnodex.child.story.util.InterstitialAdManager;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class GameListFragment extends ListPageFragment {
    /**
     * Every loaded page's games in server order; it is appended before history marking reorders
     * the page, so history never reorders this list, and a refresh replaces it with a new list.
     */
    private List<Game> games = new ArrayList<>();
    /**
     * Filled only while the adapter is first built, from the "song" object of the first page; it
     * stays null when videos are hidden or that object is absent.
     */
    private List<Video> videos = null;

    private GameAdapter gameAdapter;
    private AlbumHeadAdapter albumAdapter;
    /**
     * Replaced on refresh; AlbumHeadAdapter reads this field on every call, so
     * notifyDataSetChanged is enough to show a new album list.
     */
    private List<GameAlbum> albums;

    /**
     * Caller-set switches: showHistory is read on every load and event, hideTitle only in
     * onActivityCreated, and showVideos only when the first page builds the headers, so they must
     * be set before then.
     */
    public boolean showHistory = true;
    public boolean hideTitle = false;
    public boolean showVideos = true;
    private VideoAlbum videoAlbum = null;
    /**
     * Passed to the player's PagedList so it knows whether the video album has further pages.
     */
    protected boolean hasMoreVideos = true;
    /**
     * Set by the history events and cleared in onResume, so the video header is rebuilt once per
     * return to the screen, not on every event.
     */
    protected boolean needRefreshHistory = false;

    /**
     * Kept by bindVideoHead so onResume can rebind the same header view without going through the
     * adapter.
     */
    protected View videoHeadView = null;

    public static GameListFragment newInstance() {
        return new GameListFragment();
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container,
                          @Nullable Bundle savedInstanceState) {
        return LayoutInflater.from(getContext()).inflate(R.layout.fragment_game_list2, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (hideTitle) {
            // Hides the title bar only if hideTitle was already true when the activity was
            // created; setting it later has no effect.
            getView().findViewById(R.id.cl_title).setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onLoadSuccess(JSONObject msg, boolean refresh) {
        // On refresh both the backing list and the adapter rows are emptied, so the new first page
        // replaces the old rows instead of extending them.
        if (refresh) {
            games = new ArrayList<>();
            if (gameAdapter != null) {
                gameAdapter.clear();
            }
        }
        // The parser is given the nav item type (GameAlbum) and the list item type (Game) of the
        // page JSON.
        BaseModel baseModel = JsonUtils.parseBaseModel(msg.toString(), GameAlbum.class, Game.class);
        List<Game> moreGames = baseModel.list.data;
        games.addAll(moreGames);

        if (showHistory) {
            // addTop is true only for the first page or a refresh, so history games are lifted to
            // the top of the first page only; on later pages they are flagged in place, and only
            // if they appear on that page.
            markHistoryGames(moreGames, gameAdapter == null || refresh);
        }

        // First page only: everything inside this branch (decoration, layout manager, headers,
        // click listener) runs once per fragment, because gameAdapter is never reset to null.
        if (gameAdapter == null) {
            ListModel<GameAlbum> nav = baseModel.nav;
            if (nav != null) {
                List<GameAlbum> gameAlbums = nav.data;
                if (gameAlbums != null) {
                    albums = gameAlbums;
                }
            }
            // A stored download record with state 1 marks the game as downloaded; otherwise it
            // counts as downloading when it sits in the download queue. Games from later pages are
            // not checked here.
            for (Game game : moreGames
            ) {
                GameDownload gd = DatabaseManager.getInstance().getDaoSession().getGameDownloadDao()
                        .load(game.id);
                if (gd != null && gd.downloadState == 1) {
                    game.isDown = true;
                } else {
                    game.isDownloading =
                            GameDownloadManager.getInstance().isQueued((int) game.id);
                }
            }
            // Added only once, since this branch runs once; adding it again would stack the
            // offsets.
            recyclerView.addItemDecoration(new GridSpacingDecoration());
            gameAdapter = new GameAdapter(context, moreGames);
            GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
            recyclerView.setLayoutManager(gridLayoutManager);
            // The adapter supplies span sizes for the 2-column grid, so that header rows and game
            // rows can take different widths.
            gridLayoutManager.setSpanSizeLookup(gameAdapter.getSpanSizeLookup(2));
            // The album header is added only here, so if the first page has no albums, a later
            // refresh that brings albums updates the field but shows no header.
            if (albums != null && albums.size() > 0) {
                gameAdapter.addHeader(new RecyclerArrayAdapter.HeaderCreator() {
                    @Override
                    public View onCreateView(ViewGroup parent) {
                        return LayoutInflater.from(context).inflate(R.layout.view_game_head, parent, false);
                    }

                    @Override
                    public void onBindView(View headerView) {
                        setupAlbumGrid(headerView);
                    }
                });

            }
            // A missing "song" or "cdnhost" key throws JSONException, which is caught; then videos
            // stays null and no video header is added.
            if (showVideos) {
                try {
                    String songstr = msg.getString("song");
                    if (!TextUtils.isEmpty(songstr)) {
                        BaseModel videoModel = JsonUtils.parseBaseModel(songstr, Video.class);
                        if (videoModel != null) {
                            videoModel.setCDNHost(msg.getString("cdnhost"));
                            videoAlbum = videoModel.toVideoAlbum();
                            ListModel<Video> videoListModel = videoModel.list;
                            videos = videoListModel.data;
                            hasMoreVideos = videoListModel.hasmore;
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The album header is added before the video header, and GridSpacingDecoration relies
            // on this order when it counts positions.
            if (showVideos && videos != null && videos.size() > 0) {
                gameAdapter.addHeader(new RecyclerArrayAdapter.HeaderCreator() {
                    @Override
                    public View onCreateView(ViewGroup parent) {
                        return LayoutInflater.from(context).inflate(R.layout.view_head_video, parent, false);
                    }

                    @Override
                    public void onBindView(View headerView) {
                        bindVideoHead(headerView);
                    }
                });

            }
            bindAdapter(gameAdapter);
            recyclerView.setAdapter(gameAdapter);
            gameAdapter.setOnItemClickListener(new RecyclerArrayAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // position counts game items only, not headers, so it is checked against the
                    // item count before getItem.
                    if (position < 0 || position >= gameAdapter.getCount())
                        return;
                    Game game = gameAdapter.getItem(position);
                    playGame(game);
                }
            });

        } else {
            gameAdapter.addAll(moreGames);
        }
        // Albums are refreshed only when the new page's nav carries data; otherwise the old album
        // list stays on screen.
        if (refresh) {
            ListModel<GameAlbum> nav = baseModel.nav;
            if (nav != null) {
                List<GameAlbum> gameAlbums = nav.data;
                if (gameAlbums != null) {
                    albums = gameAlbums;
                    if (albumAdapter != null) {
                        albumAdapter.notifyDataSetChanged();
                    }
                }
            }

        }

        ListModel<Game> game = baseModel.list;
        // Once the server reports no further pages, the adapter's load-more is stopped, so no
        // further page requests come from scrolling.
        if (!game.hasmore) {
            gameAdapter.stopMore();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before rebinding, and the rebind rereads history, so the first video
        // slot shows the album's latest watched video.
        if (needRefreshHistory) {
            needRefreshHistory = false;
            if (videoHeadView != null && videos != null && videos.size() > 0) {
                bindVideoHead(videoHeadView);
            }
        }
        // The static flag is cleared right after the ad is shown, so one set flag gives at most
        // one interstitial, on the first resume of any screen that checks it.
        if (CocosLoadingActivity.canShowInter) {
            InterstitialAdManager.showAd();
            CocosLoadingActivity.canShowInter = false;
        }
    }


    /**
     * Every game row uses the item_game layout and a GameViewHolder; headers are created by the
     * HeaderCreators added in onLoadSuccess.
     */
    private class GameAdapter extends RecyclerArrayAdapter<Game> {

        public GameAdapter(Context context, List<Game> modes) {
            super(context, modes);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_game, parent, false);
            return new GameViewHolder(view);
        }
    }

    private class GameViewHolder extends BaseViewHolder<Game> {
        /**
         * The view lookups run as field initialisers, after the super constructor has received
         * itemView, so findView can resolve them.
         */
        ImageView gameIcon = findView(R.id.iv_game);
        TextView gameName = findView(R.id.tv_game_name);
        ImageView downloadIcon = findView(R.id.iv_download);
        TextView playCount = findView(R.id.tv_playcnt);
        TextView progressText = findView(R.id.tv_progress);
        TextView label1 = findView(R.id.label1);
        TextView label2 = findView(R.id.label2);
        LinearLayout labelLayout = findView(R.id.ll_label);
        ImageView historyIcon = findView(R.id.ic_his);
        ImageView payIcon = findView(R.id.iv_pay);

        public GameViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void setData(Game item) {
            super.setData(item);
            // The pay icon is hidden on every bind, whatever the game's data says.
            payIcon.setVisibility(View.GONE);
            Glide.with(context).load(item.pic)
                    .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.default_story)).into(gameIcon);
            gameName.setText(item.name);
            // The raw play count is passed to DateTextUtils.formatCount before it is shown.
            playCount.setText(DateTextUtils.formatCount(item.playcnt));
            // Tags are "|"-separated; at most the first two are shown
            if (!TextUtils.isEmpty(item.tags)) {
                // The pipe is escaped because split takes a regex. For example "new|hot|3+" shows
                // "new" and "hot", while "|" gives an empty array (trailing empty strings are
                // dropped), which takes the GONE branch.
                String[] tags = item.tags.split("\\|");
                if (tags == null || tags.length == 0)
                    labelLayout.setVisibility(View.GONE);
                else {
                    labelLayout.setVisibility(View.VISIBLE);

                    if (tags.length == 1) {
                        label1.setVisibility(View.VISIBLE);
                        label2.setVisibility(View.GONE);
                        label1.setText(tags[0]);
                    } else {
                        label1.setVisibility(View.VISIBLE);
                        label2.setVisibility(View.VISIBLE);
                        label1.setText(tags[0]);
                        label2.setText(tags[1]);
                    }
                }
            } else {
                labelLayout.setVisibility(View.GONE);
            }
            // isHis is set by markHistoryGames; rows that are no longer in the history lose the
            // icon because that method clears the flag on every game first.
            historyIcon.setVisibility(item.isHis ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Feeds the album header grid with at most 10 tiles; getItem and getItemId return
     * placeholders, so the click handler indexes albums directly.
     */
    private class AlbumHeadAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (albums == null) {
                return 0;
            }
            // Caps the grid, e.g. 14 albums show 10 tiles, 6 albums show 6.
            return albums.size() > 10 ? 10 : albums.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new tile is inflated on every call and convertView is not reused.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_game_head, parent, false);
            ImageView iv_classify = convertView.findViewById(R.id.iv_classify);
            TextView tv_classify = convertView.findViewById(R.id.tv_classify);
            tv_classify.setText(albums.get(position).name);
            Glide.with(context).load(albums.get(position).pic)
                    .apply(new com.bumptech.glide.request.RequestOptions().placeholder(R.drawable.default_album)).into(iv_classify);
            return convertView;
        }
    }

    private void setupAlbumGrid(View headerView) {
        // The header layout's root view must be a GridView, or this cast throws
        // ClassCastException.
        GridView gridView = (GridView) headerView;
        albumAdapter = new AlbumHeadAdapter();
        gridView.setAdapter(albumAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tile positions only reach 9 because of the cap in getCount, so checking against
                // the full album size is enough here.
                if (position < 0 || position >= albums.size())
                    return;
                GameAlbum gameAlbum = albums.get(position);
                Intent intent = new Intent(context, GameCollectionActivity.class);
                intent.putExtra("gameAlbum", gameAlbum);
                // pathId and rootId come from the base ListPageFragment and go along to the next
                // screen.
                intent.putExtra("pathid", pathId);
                startActivity(intent);
            }
        });
    }

    // Spacing depends on how many headers (album grid, video row) the adapter has
    public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // No headers: positions 0 and 1 form the first row and get a smaller top gap (14dp
            // with history, 8dp without); even positions are the left column (16dp outer, 7dp
            // inner), odd positions the right.
            if(gameAdapter.getHeaderCount() == 0) {
                if (parent.getChildAdapterPosition(view) == 0 || parent.getChildAdapterPosition(view) == 1) {
                    outRect.top = DensityUtils.dpToPx(context, showHistory ? 14 : 8);
                }else {
                    outRect.top = DensityUtils.dpToPx(context, 20);
                }
                if(parent.getChildAdapterPosition(view) % 2 == 0){
                    outRect.left = DensityUtils.dpToPx(context, 16);
                    outRect.right = DensityUtils.dpToPx(context, 7);
                }else {
                    outRect.left = DensityUtils.dpToPx(context, 7);
                    outRect.right = DensityUtils.dpToPx(context, 16);
                }

            }else if(gameAdapter.getHeaderCount() == 1){
                // One header at position 0 (album grid or video row, whichever exists): it gets
                // 8dp on top and no side insets, and the games start at 1, so odd positions are
                // the left column.
                if(parent.getChildAdapterPosition(view) == 0){
                    outRect.top = DensityUtils.dpToPx(context, 8);
                }else {
                    outRect.top = DensityUtils.dpToPx(context, 16);
                }
                int position = parent.getChildAdapterPosition(view);
                if(position > 0) {
                    if(position % 2 == 0){
                        outRect.left = DensityUtils.dpToPx(context, 7);
                        outRect.right = DensityUtils.dpToPx(context, 16);
                    }else {
                        outRect.left = DensityUtils.dpToPx(context, 16);
                        outRect.right = DensityUtils.dpToPx(context, 7);
                    }
                }
            }else if(gameAdapter.getHeaderCount() == 2){
                // Two headers: albums at 0 and videos at 1; the video row gets 26dp on top and
                // 16dp on each side, and the games start at 2, so even positions are the left
                // column again.
                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.top = DensityUtils.dpToPx(context, 8);
                }
                else {
                    outRect.top = DensityUtils.dpToPx(context, 16);
                }
                if (position == 1) {
                    outRect.top = DensityUtils.dpToPx(context, 26);
                    outRect.left = DensityUtils.dpToPx(context, 16);
                    outRect.right = DensityUtils.dpToPx(context, 16);
                }
                if (position > 1) {
                    if(position % 2 == 1){
                        outRect.left = DensityUtils.dpToPx(context, 7);
                        outRect.right = DensityUtils.dpToPx(context, 16);
                    }else {
                        outRect.left = DensityUtils.dpToPx(context, 16);
                        outRect.right = DensityUtils.dpToPx(context, 7);
                    }

                }
            }
        }
    }

    private void bindVideoHead(View headerView) {
        // The view is stored so onResume can rebind it after history changes.
        videoHeadView = headerView;
        // A copy, so that putting the history video first never reorders the videos field.
        final List<Video> videoList = new ArrayList<>();
        videoList.addAll(videos);
        markHistoryVideos(videoList);
        ViewGroup cl_video1 = headerView.findViewById(R.id.cl_video1);
        ViewGroup cl_video2 = headerView.findViewById(R.id.cl_video2);
        RoundedImageView iv_video1 = headerView.findViewById(R.id.iv_video1);
        RoundedImageView iv_video2 = headerView.findViewById(R.id.iv_video2);
        TextView tv_video = headerView.findViewById(R.id.tv_video_name1);
        TextView tv_video2 = headerView.findViewById(R.id.tv_video_name2);
        ImageView iv_his = headerView.findViewById(R.id.iv_his1);
        // INVISIBLE rather than GONE, so the single first video keeps its half-width slot.
        if(videoList.size() == 1){
            cl_video2.setVisibility(View.INVISIBLE);
        }
        // Both clicks play the whole reordered list; the start index 0 or 1 matches the slot that
        // was tapped.
        cl_video1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PagedList<CommonBean> playList = new PagedList<CommonBean>();
                for (int i = 0; i < videoList.size(); i++) {
                    playList.add(videoList.get(i).toCommonBean());
                }
                playList.setHasMore(hasMoreVideos);
                // videoAlbum is set in the same block that sets videos, so it is non-null whenever
                // this header exists.
                CommonBean albumBean = videoAlbum.toCommonBean();
                MediaManager.getController().playWithList(getActivity(), albumBean, playList, 0);

            }
        });
        // Callers bind only when videos is non-empty, and markHistoryVideos never shrinks the
        // copy, so index 0 exists.
        Video video = videoList.get(0);
        Glide.with(context).load(video.pic).apply(new com.bumptech.glide.request.RequestOptions()
                .placeholder(R.drawable.default_story)).into(iv_video1);
        tv_video.setText(video.name);
        if(video.isHis){
            iv_his.setVisibility(View.VISIBLE);
        }else {
            iv_his.setVisibility(View.GONE);
        }
        if (videoList.size() >= 2) {
            video = videoList.get(1);
            Glide.with(context).load(video.pic).apply(new com.bumptech.glide.request.RequestOptions()
                    .placeholder(R.drawable.default_story)).into(iv_video2);
            tv_video2.setText(video.name);
            cl_video2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PagedList<CommonBean> playList = new PagedList<CommonBean>();
                    for (int i = 0; i < videoList.size(); i++) {
                        playList.add(videoList.get(i).toCommonBean());
                    }
                    playList.setHasMore(hasMoreVideos);
                    CommonBean albumBean = videoAlbum.toCommonBean();
                    MediaManager.getController().playWithList(getActivity(), albumBean, playList, 1);
                }
            });

        }

    }

    /**
     * Only the lock, ori and getCommonBean fields of the game decide what opens; gtype is read but
     * does not change the path.
     */
    private void playGame(Game game) {
        int gtype = game.gtype;
        // A locked (paid, not bought) game opens its detail page with the purchase, never the game.
        if (game.lock == 1) {
            GameDetailActivity.start(getActivity(), game.getCommonBean());
            return;
        }
        // ori 0 opens CocosLoadingActivity, any other value opens PortraitCocosLoadingActivity.
        Intent intent = new Intent(context, game.ori == 0 ? CocosLoadingActivity.class : PortraitCocosLoadingActivity.class);
        CommonBean commonBean = game.getCommonBean();
        commonBean.rootId = rootId;
        // The source tag is "album" when the host activity is GameCollectionActivity and "list"
        // otherwise; rootId is set on the bean first so that the bundle carries it.
        Bundle bundle = commonBean.buildBundle(getActivity() instanceof GameCollectionActivity ? "album" : "list", 121);
        bundle.putString("pathid", pathId);
        intent.putExtras(bundle);
        startActivity(intent);
        // Stamps the in-memory game only after the launch has been requested.
        game.time = System.currentTimeMillis();
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayGame(GameEvents.GameEvent event) {
        if (showHistory && gameAdapter != null) {
            // The fragment's games list is copied and reordered here, so the games list itself is
            // never reordered by history. Nothing is done until the first page has loaded and
            // gameAdapter exists.
            List<Game> tmpList = new ArrayList<>(games);
            // Passing true lifts the current top-two history games to the front of the copy before
            // the adapter's rows are replaced.
            markHistoryGames(tmpList, true);
            gameAdapter.setData(tmpList);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgBuyStudy(StudyEvents.StudyListEvent event) {
        // Each of the next three handlers does the same thing: a full refresh of the first page
        // through the base class loader, skipped when no loader exists yet.
        if (pageLoader != null)
            pageLoader.loadPage(rootId, true);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogin(ProgressEvents.SeekEvent event) {
        if (pageLoader != null)
            pageLoader.loadPage(rootId, true);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogout(ProgressEvents.BufferEvent event) {
        if (pageLoader != null)
            pageLoader.loadPage(rootId, true);
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddHis(BeanEventFlags.FlaggedBeanEvent event) {
        // Only history for the album shown in the video header counts; the header is rebuilt on
        // the next onResume, not right away.
        if (gameAdapter != null && event != null && event.getBean() != null && videoAlbum != null && event.getBean().tableId == videoAlbum.id) {
            needRefreshHistory = true;

        }
    }


    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelHis(BeanEventFlags.ClosedEvent event) {
        // Any closed event marks history stale while the adapter exists, whatever bean it carries.
        if (gameAdapter != null && event != null) {
            needRefreshHistory = true;
        }
    }

    // Flags up to two recently played games; optionally moves them to the top of the list
    private void markHistoryGames(List<Game> sourceList, boolean addTop) {
        // Flags are cleared first so games that dropped out of the history lose their icon.
        // Example: source [A,B,C,D] and history [C,A] with addTop give [A,B,D], then [B,D], then
        // [C,A,B,D]; without addTop C and A are only flagged in place.
        for (int i = 0; i < sourceList.size(); i++) {
            sourceList.get(i).isHis = false;
        }
        List<Game> hisList = loadHistoryGames();
        List<Game> hisList2 = new ArrayList<>();
        if (hisList != null) {
            // A history game that is not in sourceList is flagged on the database object only and
            // is never added to the list.
            for (int i = 0; i < hisList.size() && i < 2; i++) {
                Game hisGame = hisList.get(i);
                hisGame.isHis = true;
                for (int j = 0; j < sourceList.size(); j++) {
                    if (sourceList.get(j).id == hisGame.id) {
                        hisGame = addTop ? sourceList.remove(j) : sourceList.get(j);
                        hisGame.isHis = true;
                        hisList2.add(hisGame);
                        break;
                    }
                }
            }
            if (addTop) {

                sourceList.addAll(0, hisList2);
            }
        }
    }

    // Puts the last watched video of the album first
    private void markHistoryVideos(List<Video> sourceList) {
        // Unlike the games version, the history video is inserted even when it is not in the list:
        // for example [V1,V2] with history V9 becomes [V9,V1,V2], while history V2 gives [V2,V1].
        if (sourceList == null)
            return;
        for (int i = 0; i < sourceList.size(); i++) {
            sourceList.get(i).isHis = false;
        }
        Video video = loadHistoryVideo();
        if (video != null) {
            Video history = video;
            for (int j = 0; j < sourceList.size(); j++) {
                if (sourceList.get(j).id == history.id) {
                    history = sourceList.remove(j);
                    history.isHis = true;
                    break;
                }
            }
            sourceList.add(0, history);
        }
    }

    /**
     * Returns the two games with the latest Time values, newest first, or null instead of an empty
     * list.
     */
    private List<Game> loadHistoryGames() {
        List<Game> hisList = DatabaseManager
                .getInstance()
                .getDaoSession()
                .getGameDao()
                .queryBuilder()
                .orderDesc(GameDao.Properties.Time)
                .offset(0)
                .limit(2)
                .list();
        if (hisList == null || hisList.size() < 1){
            return null;
        }
        return hisList;
    }

    private Video loadHistoryVideo() {
        // Reads beans stored under the current video album; videoAlbum must be non-null here,
        // which holds because this is reached only from bindVideoHead.
        List<CommonBean> hisList = DatabaseManager
                .getInstance()
                .getDataHelper().getBeansByRoot(videoAlbum.id, 1);
        Video video = null;
        if (hisList == null || hisList.size() <= 0) {
            return null;
        }
        // The album's saved play list decides the video: its current bean becomes a Video that is
        // already flagged as history.
        PlayList playList = HistoryManager.Ins.load(hisList.get(0).tableId);
        if (playList == null) {
            return null;
        }
        CommonBean bean = playList.getCurBean();
        if (bean != null) {
            video = Video.fromCommonBean(bean);
            video.isHis = true;
        }
        return video;
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(BeanEventSet.CourseBeanEvent event) {
        if (gameAdapter == null)
            return;
        Log.i("download ", "onDownDel : " + event.getBean().tableId);
        // Adapter item indices exclude headers, so the header count is added back for
        // notifyItemChanged; e.g. with two headers, item 3 is adapter position 5.
        for (int i = 0; i < gameAdapter.getCount(); i++) {
            Game gameMode = gameAdapter.getItem(i);
            if (gameMode.id != event.getBean().tableId)
                continue;
            gameMode.isDownloading = false;
            gameMode.isDown = false;
            gameAdapter.notifyItemChanged(gameAdapter.getHeaderCount() + i);
            break;
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownError(BeanEventSet.EpisodeBeanEvent event) {
        Log.i("download error ", event.getBean().tableId + " rid " + gameAdapter);
        if (gameAdapter == null)
            return;
        int size = gameAdapter.getCount();
        // Same lookup as onDownDel: the first row whose id matches the event's tableId is reset to
        // not downloaded and redrawn.
        for (int i = 0; i < size; i++) {
            Game gameMode = gameAdapter.getItem(i);
            Log.i("download error ", gameMode.id + "rid");
            if (gameMode.id != event.getBean().tableId)
                continue;
            gameMode.isDownloading = false;
            gameMode.isDown = false;
            gameAdapter.notifyItemChanged(gameAdapter.getHeaderCount() + i);
            break;
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownFin(BeanEventSet.AlbumBeanEvent event) {
        Log.i("download ", "finish: ");
        if (gameAdapter == null)
            return;
        int size = gameAdapter.getCount();
        // The first matching row is marked downloaded and no longer downloading.
        for (int i = 0; i < size; i++) {
            Game gameMode = gameAdapter.getItem(i);
            if (gameMode.id != event.getBean().tableId)
                continue;
            gameMode.isDownloading = false;
            gameMode.isDown = true;
            gameAdapter.notifyItemChanged(gameAdapter.getHeaderCount() + i);
            break;
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownUpdate(BeanEventSet.TopicBeanEvent event) {
        if (gameAdapter == null)
            return;
        int size = gameAdapter.getCount();
        for (int i = 0; i < size; i++) {
            Game gameMode = gameAdapter.getItem(i);
            if (gameMode.id != event.getBean().tableId)
                continue;
            // The flag and progress are stored on the model even while the list scrolls; only the
            // redraw is skipped.
            gameMode.isDownloading = true;
            gameMode.progress = event.getBean().getProgress();
            // Skip redraws while the list is scrolling
            if (recyclerView.getRecyclerView().getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                GameAdapter adapter = gameAdapter;
                adapter.notifyItemChanged(adapter.getHeaderCount() + i);
            }
            break;
        }
    }


}
