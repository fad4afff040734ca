/*
 * Drives the search screen's idle panel: recent keywords kept in preferences, hot keywords from a
 * server JSON object, and grids of star albums that open AlbumListActivity. init must run first.
 * It builds the hotkey RecyclerView adapter and inflates a header holding the history list, the
 * hotkey flow layout and the star grid, and it loads the saved history. parseHotkeys later fills
 * the flow layout and star grid and keeps starList for bindEmptyStars, which in turn needs
 * initEmptyStarGrid to have set hotGrid. The static keyword set by setKeyword is shared across all
 * instances and read by encodeKeyword.
 */
package com.melnodex.child.story.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melnodex.child.story.data.Callbacks.ResultCallback;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.main.video.album.AlbumListActivity;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.CommonBeanParser;
import com.melnodex.child.story.data.parser.ObjectPagedParser;
import com.melnodex.child.story.gson.GsonHelper;
import com.melnodex.child.story.ui.adapter.BaseListAdapter2;
import com.melnodex.child.story.ui.adapter.search.SearchFlexAdapter;
import com.melnodex.child.story.ui.adapter.search.SearchHotItem;
import com.melnodex.child.story.ui.adapter.search.SearchHotkeyAdapter;
import com.melnodex.child.story.ui.util.ConfirmDialogUtils;
import com.melnodex.child.story.ui.view.CustomFlowLayout;
import com.melnodex.core.utils.JsonUtils2;
import com.melnodex.core.utils.StringUtils;
import com.google.android.flexbox.AlignItems;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchPanel {
    private static final String TAG = "h0";

    /**
     * History is saved under this key as one string with entries joined by "|", newest first.
     */
    private static final String KEY_HISTORY = "key_history_keyword";

    private ArrayList<SearchHotItem> hotkeys = new ArrayList<>();
    /**
     * After addHistory this holds at most 8 entries, with the newest at index 0.
     */
    private PagedList<String> history = new PagedList<>();

    private Activity activity;
    private OnHotkeyClickListener listener;

    private Group historyGroup;
    private RecyclerView recyclerView;
    private SearchHotkeyAdapter hotkeyAdapter;
    private SearchFlexAdapter historyAdapter;
    private CustomFlowLayout flowLayout;
    private GridView starGrid;
    private GridView hotGrid;
    /**
     * Static, so one value is shared by every SearchPanel and by the static encodeKeyword.
     */
    private static String keyword;
    private List<CommonBean> starList;

    /**
     * Clears memory, the adapter and the stored preference. Visibility is left to the caller,
     * which refreshes it after confirmation.
     */
    private void clearHistory() {
        history.clear();
        historyAdapter.notifyDataSetChanged();
        PrefUtils.remove(KEY_HISTORY);
    }

    public void addHistory(String str) {
        // Removing first moves a repeated keyword to the front instead of duplicating it. For
        // example, [a, b, c] plus b gives [b, a, c].
        history.remove(str);
        history.add(0, str);
        // Only one item is added per call, so dropping index 8 trims a 9-entry list back to 8 by
        // removing the oldest.
        if (history.size() > 8 )
            history.remove(8);
        historyAdapter.setDataList(history);
        // Joins entries with "|" and no trailing separator, so [b, a, c] is stored as "b|a|c".
        // loadHistory splits on that same separator.
        String value = "";
        for (int i = 0; i < history.size(); i++) {
            if(i != history.size()-1)
                value = value + history.get(i) + "|";
            else
                value = value + history.get(i);
        }
        PrefUtils.putString(KEY_HISTORY, value);
        refreshHistoryVisibility();
    }

    /**
     * Ignores the url's own text apart from the isSearchUrl check. It returns the URL-encoded
     * static keyword (for example "a b" becomes "a+b") or "" when the url does not qualify or no
     * keyword is set.
     */
    public static String encodeKeyword(String url) {
        String temp = "";
        if (isSearchUrl(url) && !TextUtils.isEmpty(keyword)) {
            try {
                temp = URLEncoder.encode(keyword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return temp;
    }

    private void initHeader() {
        // Binds the history views and looks up the flow layout and star grid before the header is
        // handed to hotkeyAdapter, which init creates before calling this.
        View headView = LayoutInflater.from(activity).inflate(R.layout.item_search_hot_header, null);
        initViews(headView);
        flowLayout = headView.findViewById(R.id.v_cus_flow_layout);
        starGrid = headView.findViewById(R.id.gv_star);
        hotkeyAdapter.addHeaderView(headView);
    }

    //是否专辑搜索url
    private static boolean isSearchUrl(String url) {
        // Matches any url containing "search" but neither "audio" nor "video". For example,
        // ".../search?k=x" passes and ".../search/audio" does not.
        return !TextUtils.isEmpty(url) && url.contains("search") && !url.contains("audio") && !url.contains("video");
    }

    private void initViews(View root) {
        historyGroup = root.findViewById(R.id.group_his);
        // History is cleared only in onConfirm; cancelling the dialog leaves it unchanged.
        root.findViewById(R.id.iv_his_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfirmDialogUtils.show(activity, activity.getResources().getString(R.string.search_his_del),
                        activity.getResources().getString(R.string.search_his_del_cancel), activity.getResources().getString(R.string.search_his_del_confirm), false, new ConfirmDialogUtils.ConfirmCallback() {
                            @Override
                            public void onConfirm() {
                                clearHistory();
                                refreshHistoryVisibility();
                            }

                            @Override
                            public void onCancel() {
                            }
                        });

            }
        });

        RecyclerView hisList = root.findViewById(R.id.rv_his);
        // Lays history chips out left to right, vertically centered, wrapping onto new lines.
        FlexboxLayoutManager flexboxLayoutManager = new FlexboxLayoutManager(activity);
        flexboxLayoutManager.setJustifyContent(JustifyContent.FLEX_START);
        flexboxLayoutManager.setAlignItems(AlignItems.CENTER);
        flexboxLayoutManager.setFlexWrap(FlexWrap.WRAP);
        hisList.setLayoutManager(flexboxLayoutManager);

        historyAdapter = new SearchFlexAdapter(activity);
        hisList.setAdapter(historyAdapter);

        // Fills history from preferences before appendItems pushes it into the adapter.
        loadHistory();
        historyAdapter.setItemClickListener(new BaseListAdapter2.ItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                String key = historyAdapter.getItem(position);
                if (listener != null) {
                    // Passes the constant 31 as the position argument, not the tapped index; hot
                    // keyword chips pass 29.
                    listener.onHotkeyClick(key, 31, v);
                }
            }
        });
        historyAdapter.appendItems(history);
        refreshHistoryVisibility();
    }

    private void loadHistory() {
        // An empty default means no entries. The separator is escaped because split takes a regex
        // in which "|" means alternation.
        String sHistory = PrefUtils.getString(KEY_HISTORY, "");
        if (!StringUtils.isEmpty(sHistory)) {
            String[] arrays = sHistory.split("\\|");
            for (String s : arrays) {
                history.add(s);
            }
        }
    }

    private void refreshHistoryVisibility() {
        if (history == null || history.size() <= 0) {
            historyGroup.setVisibility(View.GONE);
        } else {
            historyGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each keyword gets its own inflated chip appended to flowLayout. Existing chips are not
     * removed, so repeated calls add more.
     */
    private void addHotkeyViews(ArrayList<String> keyList) {
        for (String s : keyList) {
            ViewGroup group = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.item_flex_search, null);
            TextView textView = group.findViewById(R.id.tv);
            textView.setText(s);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The key is read from the chip's text at tap time.
                    String key = textView.getText().toString();
                    if (listener != null) {
                        listener.onHotkeyClick(key, 29, v);
                    }
                }
            });
            flowLayout.addView(group);
        }
    }

    /**
     * Taps index into stars directly, in the same order StarAdapter displays them. The album is
     * opened with pathid "7", rootid 7 and from "search_star".
     */
    private void setupStarGrid(PagedList<CommonBean> stars) {
        StarAdapter adapter = new StarAdapter(stars);
        starGrid.setAdapter(adapter);
        starGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommonBean bean = stars.get(position);
                VideoAlbum videoAlbum = VideoAlbum.fromCommonBean(bean);
                Intent intent = new Intent(activity, AlbumListActivity.class);
                videoAlbum.pathid = String.valueOf(7);
                videoAlbum.rootid = 7;
                videoAlbum.from = "search_star";
                videoAlbum.isFromStar = true;
                intent.putExtra("videoAlbum", videoAlbum);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Returns 4 when the object has no "hotkey" field, 3 when Gson yields null, and 2 otherwise.
     * If parsing throws, hotkeyList keeps the empty list made here, so the method still returns 2
     * with no chips added.
     */
    public int parseHotkeys(JSONObject jobj) {
        if (!jobj.has("hotkey")) {
            return 4;
        }
        ArrayList<String> hotkeyList = new ArrayList<>();
        try {
            Gson gson = GsonHelper.getGson();
            hotkeyList = gson.fromJson(jobj.getString("hotkey"), new TypeToken<List<String>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (hotkeyList == null) {
            return 3;
        }

        // cdnhost defaults to "" and is given to the bean parser as the host for each star.
        String host = JsonUtils2.getString(jobj, "cdnhost", "");
        ObjectPagedParser parser = new ObjectPagedParser<CommonBean>();
        // The callback returns each parsed bean unchanged.
        PagedList<CommonBean> stars = parser.parseList(jobj, "star", CommonBeanParser.withHost(host), null, new ResultCallback<CommonBean>() {
            @Override
            public CommonBean onResult(CommonBean result, Object param) {
                return result;
            }
        });
        // Kept so bindEmptyStars can reuse the same stars later.
        starList = stars;

        hotkeyAdapter.notifyDataSetChanged();
        addHotkeyViews(hotkeyList);

        setupStarGrid(stars);
        return 2;
    }


    /**
     * Must run before parseHotkeys or addHistory, since those use the adapters and views built
     * here and in initHeader.
     */
    public void init(ViewGroup root, Activity activity, OnHotkeyClickListener listener) {
        this.activity = activity;
        this.listener = listener;

        recyclerView = root.findViewById(R.id.rv);

        hotkeyAdapter = new SearchHotkeyAdapter(hotkeys);
        hotkeyAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                SearchHotItem bean = (SearchHotItem) adapter.getItem(position);
            }
        });
        // The hotkey list uses a 6-column grid.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 6));
        recyclerView.setAdapter(hotkeyAdapter);

        // Runs last because the header needs activity, listener and hotkeyAdapter to be set.
        initHeader();
    }

    /**
     * Uses starList from the last parseHotkeys call; if none has run, the adapter reports zero
     * items. hotGrid must be set by initEmptyStarGrid first. Taps open the album with from set to
     * "search_empty_star".
     */
    public void bindEmptyStars() {
        StarAdapter adapter = new StarAdapter(starList);
        hotGrid.setAdapter(adapter);
        hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommonBean bean = starList.get(position);
                VideoAlbum videoAlbum = VideoAlbum.fromCommonBean(bean);
                Intent intent = new Intent(activity, AlbumListActivity.class);
                videoAlbum.pathid = String.valueOf(7);
                videoAlbum.rootid = 7;
                videoAlbum.from = "search_empty_star";
                videoAlbum.isFromStar = true;
                intent.putExtra("videoAlbum", videoAlbum);
                activity.startActivity(intent);
            }
        });
    }

    /**
     * getItem returns null and getItemId returns 0, so click handlers read the bean from the
     * backing list by position.
     */
    private class StarAdapter extends BaseAdapter {
        private List<CommonBean> items;

        public StarAdapter(List<CommonBean> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            // A null list shows as empty rather than failing.
            return items == null ? 0 : items.size();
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
            // A new row is inflated on every call; convertView is not reused.
            View v = LayoutInflater.from(activity).inflate(R.layout.item_game_head, parent, false);
            ImageView iv = v.findViewById(R.id.iv_classify);
            TextView textView = v.findViewById(R.id.tv_classify);
            textView.setText(items.get(position).title);

            // Shows default_album while the image loads.
            Glide.with(activity).load(items.get(position).imageUrl).apply(new RequestOptions().placeholder(R.drawable.default_album)).into(iv);
            return v;
        }
    }

    public static void setKeyword(String keyword) {
        SearchPanel.keyword = keyword;
    }

    public void initEmptyStarGrid(View rootView) {
        hotGrid = rootView.findViewById(R.id.gv_star);
    }

    /**
     * position receives 29 for hot keyword chips and 31 for history chips from this class.
     */
    public interface OnHotkeyClickListener {
        void onHotkeyClick(String key, int position, View v);
    }
}
