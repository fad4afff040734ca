/*
 * Builds a recommended video list. A server JSON page is parsed into subjects, and any subject
 * with more than two albums is cut to two random albums not picked before, when two such albums
 * exist. The subjects feed a RecyclerView adapter, which can carry a grid header of up to five nav
 * albums and a "recently played" row built from the local history database and placed first. The
 * subjects field holds only server rows, and the history row is put back into a copy whenever
 * history changes: at once on a closed event, or at the next onResume after an add event. Clicks
 * open album list, theme, history or player screens with the album's routing fields filled in.
 */
package com.melnodex.child.games.babysong.ui.main.rec;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.ListModel;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.model.VideoSubject;
import com.melnodex.child.games.babysong.ui.base.ListPageFragment;
import com.melnodex.child.games.babysong.ui.main.theme.VideoThemeActivity;
import com.melnodex.child.games.babysong.ui.main.video.album.AlbumListActivity;
import app.display.DensityUtils;
import com.melnodex.child.games.babysong.utils.JsonUtils;
import com.melnodex.child.story.App;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.HistoryManager;
import com.melnodex.child.story.media.data.PlayList;
import com.melnodex.child.story.messagemgr.events.BeanEventFlags.ClosedEvent;
import com.melnodex.child.story.messagemgr.events.BeanEventFlags.FlaggedBeanEvent;
import com.melnodex.child.story.ui.activity.HistoryActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.view.AnimationImageView;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.BaseViewHolder;
import com.melnodex.child.story.ui.view.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.melnodex.core.utils.JsonUtils2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class SubjectListFragment extends ListPageFragment {
    /**
     * Stays null until the first successful load, and onLoadSuccess uses that null to tell the
     * first load apart from a later page.
     */
    private SubjectAdapter adapter2 = null;
    //专辑数据
    private List<VideoSubject> subjects = new ArrayList<>();
    //已加载的专辑Id，防止消息重复
    private Set<Integer> shownAlbumIds = new HashSet<>();

    /**
     * Backs the header grid; it is refilled only on a refresh or on the first load, not when a
     * further page is added.
     */
    private List<VideoAlbum> headAlbums = new ArrayList<>();
    //是否历史记录有变化
    private boolean historyChanged = false;

    /**
     * Inserts the history row at index 0 of the given list and returns that same list, so callers
     * pass a copy when the original must stay free of history rows; with no history the list comes
     * back unchanged.
     */
    private List<VideoSubject> addHistorySubject(List<VideoSubject> subjects) {
        //添加最近播放
        List hisList = DatabaseManager.getInstance().getDataHelper().getHistory(2);
        if (hisList != null && hisList.size() > 0) {
            VideoSubject hisSubject = new VideoSubject();
            hisSubject.name = App.getInstance().getString(R.string.recently_played);
            hisSubject.isHis = true;
            //最近播放最多只显示两条
            List<VideoAlbum> hisVideoList = new ArrayList<>();
            // The loop stops at two entries even when the database returns more.
            for (int i = 0; i < hisList.size() && i < 2; i++) {
                CommonBean commonBean = (CommonBean) hisList.get(i);
                PlayList playList = HistoryManager.Ins.load(commonBean.tableId);
                VideoAlbum album = VideoAlbum.fromCommonBean(commonBean);
                // When a saved play list exists, cid and cname point at the video in progress, so
                // the row can show the current episode rather than just the album.
                if (playList != null && playList.getCurBean() != null) {
                    //设置专辑中正在播放哪个视频
                    album.cid = playList.getCurBean().tableId;
                    album.cname = playList.getCurBean().title;
                }
                hisVideoList.add(album);
            }
            hisSubject.list = hisVideoList;
            subjects.add(0, hisSubject);
        }
        return subjects;
    }

    //随机选择size个未显示过的专辑
    private List pickRandomAlbums(List<VideoAlbum> albums, int size) {
        List<VideoAlbum> albumList = new ArrayList<>(albums);
        List<VideoAlbum> newAlbumList = new ArrayList<>();
        if (albums.size() <= size) {
            return albums;
        }
        Random rand = new Random();
        // Each draw removes the drawn album from the working copy, so the loop ends after at most
        // albums.size() draws even when most albums were already shown.
        while (newAlbumList.size() < size && albumList.size() > 0) {
            int index = rand.nextInt(albumList.size());
            VideoAlbum album = albumList.get(index);
            // An album that was already shown is dropped without being added; the result can
            // therefore hold fewer than size albums.
            if (!isShownAlbum(album.id)) {
                newAlbumList.add(albumList.get(index));
                shownAlbumIds.add(album.id);
            }
            albumList.remove(albumList.get(index));
        }
        return newAlbumList;
    }

    //设置顶部GridView数据
    private void setupHeadGrid(View headGridView) {
        GridView gridView = (GridView) headGridView;
        gridView.setAdapter(new AlbumGridAdapter());
        //设置点击事件
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VideoAlbum album = headAlbums.get(position);
                album.from = "selected";
                album.rootid = rootId;
                album.pathid = "" + rootId;
                // A cid of 0 opens the album list; any other cid opens the theme screen.
                Intent intent = new Intent(context, album.cid == 0? AlbumListActivity.class: VideoThemeActivity.class);
                intent.putExtra("videoAlbum", album);
                startActivity(intent);
            }
        });
    }

    private class SubjectAdapter extends RecyclerArrayAdapter<VideoSubject> {

        public SubjectAdapter(Context context, List<VideoSubject> subjects) {
            super(context, subjects);
        }

        @Override
        public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(this.getContext()).inflate(R.layout.item_video_subject, parent, false);
            return new SubjectViewHolder(view);
        }
    }

    private class SubjectViewHolder extends BaseViewHolder<VideoSubject> {
        private AnimationImageView subjectImage;
        private ImageView album1Image;
        private TextView album1Name;
        private ImageView album2Image;
        private TextView album2Name;
        private View album1Layout, album2Layout;
        private ImageView his1Image, his2Image;
        private LinearLayout videoLayout1, videoLayout2;
        private TextView videoName1, videoName2;

        public SubjectViewHolder(View itemView) {
            super(itemView);
            // Every view is looked up once here, and setData only changes visibility, text and
            // listeners on them.
            subjectImage = (AnimationImageView) findView(R.id.iv_video_subject);
            album1Image = (ImageView) findView(R.id.iv_album1);
            album1Name = (TextView) findView(R.id.tv_album_name1);
            album2Image = (ImageView) findView(R.id.iv_album2);
            album2Name = (TextView) findView(R.id.tv_album_name2);
            album1Layout = findView(R.id.cl_album1);
            album2Layout = findView(R.id.cl_album2);
            his1Image = (ImageView) findView(R.id.iv_his1);
            his2Image = (ImageView) findView(R.id.iv_his2);
            videoLayout1 = (LinearLayout) findView(R.id.ll_video1);
            videoName1 = (TextView) findView(R.id.tv_video_name1);
            videoLayout2 = (LinearLayout) findView(R.id.ll_video2);
            videoName2 = (TextView) findView(R.id.tv_video_name2);
        }

        @Override
        public void setData(final VideoSubject subject) {
            super.setData(subject);
            //根据屏幕的宽高比求出背景图高度，并设置top边距使图片居中
            int screenWidth = AppEnvironment.WIDTH;
            if (screenWidth > 0) {
                int validPixels = DensityUtils.dpToPx(context, DensityUtils.isPad() ? 92 + 92 : 57 + 57);
                // Background height is half of the width left after the fixed padding, at 16:9;
                // for example a width of 1080 and a padding of 342 px give (1080-342)/2 = 369,
                // then 369*9/16 = 207, and an image of height 150 gets a top margin of |207-150|/2
                // = 28.
                int bgHeight = (screenWidth - validPixels) / 2 * 9 / 16;
                int imageHeight = subjectImage.getLayoutParams().height;
                ((ConstraintLayout.LayoutParams) (subjectImage.getLayoutParams())).topMargin = Math.abs(bgHeight - imageHeight) / 2;
            }
            //显示专辑图片
            if (subject.isHis) {
                subjectImage.setImageResource(R.drawable.recently_played);
                his1Image.setVisibility(View.VISIBLE);
                his2Image.setVisibility(View.VISIBLE);
                videoLayout1.setVisibility(View.VISIBLE);
                videoLayout2.setVisibility(View.VISIBLE);
            } else {
                Glide.with(context).load(subject.recpic).apply(new RequestOptions().placeholder(R.drawable.default_story2)).into(subjectImage);
                his1Image.setVisibility(View.GONE);
                his2Image.setVisibility(View.GONE);
                videoLayout1.setVisibility(View.GONE);
                videoLayout2.setVisibility(View.GONE);
            }
            //设置专辑点击事件
            subjectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (subject.isHis) {
                        HistoryActivity.start(getActivity());
                    } else {
                        // The album is read from the adapter at the holder's data position, which
                        // gives it the current rootId and pathId.
                        VideoAlbum outAlbum = adapter2.getItem(getDataPosition()).toVideoAlbum(rootId, pathId);
                        outAlbum.from = "selected";
                        Intent intent = new Intent(context, AlbumListActivity.class);
                        intent.putExtra("videoAlbum", outAlbum);
                        startActivity(intent);
                    }
                }
            });
            // INVISIBLE rather than GONE in the else branch keeps the slot's space, so a row with
            // one album still lays out like a full row.
            if (subject.list != null && subject.list.size() > 0) {
                album1Layout.setVisibility(View.VISIBLE);
                final VideoAlbum album = subject.list.get(0);
                //显示专辑名称
                album1Name.setText(album.name);
                videoName1.setText(album.cname);
                //显示专辑图片
                if (!TextUtils.isEmpty(album.pic) || album.id != 10000048) {
                    Glide.with(context).load(album.pic).apply(new RequestOptions().placeholder(R.drawable.default_story)).into(album1Image);
                } else {
                    album1Image.setImageResource(R.drawable.ic_erge_coll);
                }
                //设置专辑点击事件
                album1Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Recommended albums receive their parent subject's id, picture, name and
                        // path before playback; history albums keep their stored fields and only
                        // get a path and the "selected_his" source.
                        if (!subject.isHis) {
                            album.parentId = subject.id;
                            album.rootid = 4;
                            album.from = "selected";
                            album.pImgUrl = subject.recpic;
                            album.pathid = pathId + "," + subject.id;
                            album.pName = subject.name;
                        } else {
                            album.pathid = pathId;
                            album.from = "selected_his";
                        }
                        album.vv = "vv_recommend";
                        PlayActivity.startVideo(context, album);
                    }
                });
            } else {
                album1Layout.setVisibility(View.INVISIBLE);
            }
            //显示第2个专辑
            if (subject.list != null && subject.list.size() >= 2) {
                album2Layout.setVisibility(View.VISIBLE);
                final VideoAlbum album = subject.list.get(1);
                //显示专辑名称
                album2Name.setText(album.name);
                videoName2.setText(album.cname);
                //显示专辑图片
                if (!TextUtils.isEmpty(album.pic) || album.id != 10000048) {
                    Glide.with(context).load(album.pic).apply(new RequestOptions().placeholder(R.drawable.default_story)).into(album2Image);
                } else {
                    album2Image.setImageResource(R.drawable.ic_erge_coll);
                }
                //设置专辑点击事件
                album2Layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!subject.isHis) {
                            album.parentId = subject.id;
                            album.rootid = 4;
                            album.from = "selected";
                            album.pImgUrl = subject.recpic;
                            album.pathid = pathId;
                            album.pName = subject.name;
                        } else {
                            album.pathid = pathId;
                            album.from = "selected_his";
                        }
                        album.vv = "vv_recommend";
                        PlayActivity.startVideo(context, album);
                    }
                });
            } else {
                album2Layout.setVisibility(View.INVISIBLE);
            }
        }
    }

    //方框图数量最多5个
    private class AlbumGridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            if (headAlbums == null) {
                return 0;
            } else if (headAlbums.size() <= 5) {
                return headAlbums.size();
            } else {
                return 5;
            }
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
            // No convert view is reused, so every call inflates a new cell.
            View view = LayoutInflater.from(context).inflate(R.layout.item_head2, parent, false);
            final ImageView classifyImage = view.findViewById(R.id.iv_classify);
            final TextView classifyName = view.findViewById(R.id.tv_classify);
            final ImageView hisImage = view.findViewById(R.id.iv_his);
            //获取专辑
            VideoAlbum model = headAlbums.get(position);
            //显示专辑名称
            classifyName.setText(model.name);
            //显示专辑图片
            Glide.with(context).load(model.pic).apply(new RequestOptions().placeholder(R.drawable.default_album)).into(classifyImage);
            hisImage.setVisibility(model.isHis ? View.VISIBLE : View.GONE);
            return view;
        }
    }

    public static SubjectListFragment newInstance() {
        SubjectListFragment subjectListFragment = new SubjectListFragment();
        // The root id 4 in the arguments matches the rootid that the album click handlers write.
        subjectListFragment.loaded = true;
        Bundle bundle = new Bundle();
        bundle.putInt("root_id", 4);
        subjectListFragment.setArguments(bundle);
        return subjectListFragment;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * A linear scan over the set that skips null entries; it answers whether pickRandomAlbums
     * already gave out this id on an earlier page.
     */
    private boolean isShownAlbum(int id) {
        for (Integer item : shownAlbumIds) {
            if (item != null && id == item) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLoadSuccess(JSONObject arg0, boolean refresh) {
        // A refresh clears the adapter, the stored subjects and the record of shown albums, so
        // albums from earlier pages can be picked again.
        if (refresh) {
            if (adapter2 != null) {
                adapter2.clear();
            }
            subjects.clear();
            shownAlbumIds.clear();
        }
        String host = JsonUtils2.optString(arg0, "cdnhost", "");
        ListModel<VideoAlbum> listModel = null;
        // Any failure while reading or parsing "nav" leaves listModel null, and then no header
        // albums are set.
        try {
            Object navObject = arg0.get("nav");
            if (navObject != null) {
                listModel = JsonUtils.parseNavMode(navObject.toString(), VideoAlbum.class, host);
            }
        } catch (Exception e) {
        }
        // This local list shadows the field; the history row is later inserted into it, and
        // this.subjects receives only the server rows.
        List<VideoSubject> subjects = JsonUtils.getObjects(arg0.toString(), "list", VideoSubject.class);

        for (VideoSubject item : subjects) {
            try {
                // getString throws when "cdnhost" is missing, and the catch then skips trimming
                // for that subject.
                item.setCDNHost(arg0.getString("cdnhost"));
                List<VideoAlbum> albums = item.list;
                if (albums != null && albums.size() > 2) {
                    List<VideoAlbum> randomAlbums = pickRandomAlbums(item.list, 2);
                    // If fewer than two unseen albums were found, the subject keeps its full list;
                    // for example, five albums of which four were already shown yield one pick, so
                    // all five stay and setData shows the first two.
                    if (randomAlbums != null && randomAlbums.size() >= 2) {
                        item.list = randomAlbums;
                    }
                }
            } catch (Exception e) {
            }
        }

        // The field keeps only server subjects, never the history row, so that onResume and onDelHis can
        // rebuild the history row from a clean copy.
        this.subjects.addAll(subjects);
        //设置历史记录数据到第一项
        if (refresh || adapter2 == null) {
            subjects = addHistorySubject(subjects);
            //添加顶部分类
            headAlbums.clear();
            if (listModel != null && listModel.hasData()) {
                headAlbums.addAll(listModel.data);
            }
        }
        if (adapter2 == null) {
            adapter2 = new SubjectAdapter(getContext(), subjects);
            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            // The decoration is added only here, on first creation, so later loads do not stack
            // extra top offsets.
            recyclerView.addItemDecoration(new SpaceItemDecoration());
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter2);
            bindAdapter(adapter2);
            // A header is added only on the first load and only when nav albums exist; its grid
            // reads headAlbums each time it binds.
            if (headAlbums.size() > 0) {
                //添加顶部分类
                adapter2.addHeader(new RecyclerArrayAdapter.HeaderCreator() {
                    @Override
                    public View onCreateView(ViewGroup parent) {
                        return LayoutInflater.from(context).inflate(R.layout.view_grid_head2, parent, false);
                    }

                    @Override
                    public void onBindView(View view) {
                        setupHeadGrid(view);
                    }
                });
            }

        } else {
            adapter2.addAll(subjects);
        }
        adapter2.stopMore();
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter2 is never null here, because onAddHis sets the flag only once an adapter exists.
        if (historyChanged) {
            List<VideoSubject> subjects = addHistorySubject(new ArrayList<>(this.subjects));
            adapter2.setData(subjects);
            historyChanged = false;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddHis(FlaggedBeanEvent event) {
        if (adapter2 != null && event != null && event.getBean() != null && subjects != null) {
            // This only sets a flag; the list is rebuilt in onResume, so several history adds cause one
            // rebuild.
            historyChanged = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelHis(ClosedEvent event) {
        if (adapter2 != null && event != null) {
            // A closed history event rebuilds the list at once, unlike an add, which waits for onResume.
            List<VideoSubject> subjects = addHistorySubject(new ArrayList<>(this.subjects));
            adapter2.setData(subjects);
        }
    }

    /**
     * 设置内凹边距
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                // The first adapter position gets a smaller top gap (14 dp) than every later row
                // (19 dp).
                outRect.top = DensityUtils.dpToPx(getActivity(), 14);
            } else {
                outRect.top = DensityUtils.dpToPx(getActivity(), 19);
            }
        }
    }
}
