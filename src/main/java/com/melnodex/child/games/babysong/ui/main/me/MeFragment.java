/*
 * Builds the profile screen: a header with the signed-in user's avatar, name and UID, a horizontal
 * row of recently played items, a horizontal row of downloads, and entries for feedback, settings
 * and language. onActivityCreated looks up the views, fills both rows from DatabaseManager, wires
 * the click targets and registers with EventBus, and onDestroyView unregisters it. Download events
 * rebuild the download row at once, while history events only set needsRefresh, which onResume
 * checks before rebuilding the history row. After each rebuild, updateSectionMargins spaces the
 * sections by whether each row has items. Settings are reached only through a VerifyView popup
 * whose positive result opens SettingActivity.
 */
package com.melnodex.child.games.babysong.ui.main.me;

import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.Game;
import com.melnodex.child.games.babysong.model.GameDownload;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.base.BaseFragment;
import com.melnodex.child.games.babysong.ui.down.GameDownloadActivity;
import com.melnodex.child.games.babysong.ui.setting.FeedbackActivity;
import com.melnodex.child.games.babysong.ui.setting.SettingActivity;
import com.melnodex.child.games.babysong.ui.view.VerifyView;
import app.display.DensityUtils;
import com.melnodex.child.games.babysong.utils.Lan;
import com.melnodex.child.games.babysong.utils.LanUtils;
import com.melnodex.child.story.base.db.DatabaseManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.CommonBeanWrapper;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.media.data.PlayList;
import com.melnodex.child.story.messagemgr.events.BeanEventFlags;
import com.melnodex.child.story.messagemgr.events.BeanEvents;
import com.melnodex.child.story.messagemgr.events.ProgressEvents;
import com.melnodex.child.story.ui.activity.CocosLoadingActivity;
import com.melnodex.child.story.ui.activity.DownloadMgtActivity;
import com.melnodex.child.story.ui.activity.HistoryActivity;
import com.melnodex.child.story.ui.activity.MgtContainerActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;
import com.melnodex.child.story.ui.activity.PortraitCocosLoadingActivity;

import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import com.melnodex.child.story.data.Callbacks.ResultCallback;
import history.CollectedStory;
import history.HistoryRecord;

/**
 * Acts as its own VerifyView listener, so onOptionResult receives the answer from the popup that
 * showVerifyPopup opens.
 */
public class MeFragment extends BaseFragment implements VerifyView.OnOptionClickedListener {

    /**
     * Set by the history events and cleared in onResume once the history row has been rebuilt; it
     * stays false until one of those events arrives.
     */
    private boolean needsRefresh;
    /**
     * Holds the open verify popup; the dismiss listener sets it back to null, and onOptionResult
     * dismisses it on a positive answer.
     */
    private PopupWindow verifyPopup;
    private RecyclerView historyRecycler;
    private RecyclerView downloadRecycler;
    private ConstraintLayout headLayout;
    private ConstraintLayout feedbackLayout;
    private ConstraintLayout downloadLayout;
    private ImageView avatarView;
    private TextView nameView;
    private TextView uidView;
    private TextView languageView;

    /**
     * Passed to HistoryRecord.toItemList on each history load; loadHistory clears it first so
     * nothing from an earlier load remains in it.
     */
    private HashMap<Integer, PlayList> mediaItemCache = new HashMap<>();

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    /**
     * Raw records from the last loadHistory call; the history item click handler reads this list
     * by adapter position instead of the adapter's converted list.
     */
    private List<HistoryRecord> historyItems;
    private DownloadListAdapter downloadAdapter;
    private HistoryAdapter historyAdapter;

    /**
     * Reads the recent records, stores them in historyItems and converts them into the paged list
     * the history adapter shows. Both lists come from the same call, which keeps a click at
     * position n pointing at the record that produced item n.
     */
    private PagedList<CommonBeanWrapper> loadHistory() {
        historyItems = DatabaseManager.getInstance().getDataHelper().getRecent();
        mediaItemCache.clear();
        return HistoryRecord.toItemList(historyItems, mediaItemCache);
    }

    /**
     * Rebuilds the download row from scratch: the type-2 collections come first, then the summary
     * entry from the history helper is inserted in front when it is non-null. With three
     * collections and a summary the row has four items and the summary sits at position 0. A new
     * adapter replaces the old one instead of being notified, and the margins are recomputed
     * because the row may have become empty or non-empty.
     */
    private void refreshDownloads() {
        List<CommonBeanWrapper> his = CollectedStory.toBeanList(DatabaseManager.getInstance().getDownloadHelper().getCollectionsByType(2));
        CommonBeanWrapper downloading = DatabaseManager.getInstance().getHistoryHelper().getSummary();
        if (downloading != null) {
            his.add(0, downloading);
        }
        downloadRecycler.setAdapter(downloadAdapter = new DownloadListAdapter(his));
        updateSectionMargins();
    }

    /**
     * Fills the header from UserManager. A signed-in user gets the UID line shown, and the avatar
     * is loaded with Glide only when the icon URL is non-empty; otherwise the avatar view keeps
     * its current image. With no user the name shows a login prompt, the UID line is hidden and
     * the default avatar is restored.
     */
    private void updateUserInfo() {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user != null) {
            if (!TextUtils.isEmpty(user.getIcon())) {
                Glide.with(requireActivity()).load(user.getIcon()).into(avatarView);
            }
            uidView.setVisibility(View.VISIBLE);
            nameView.setText(user.getName());
            uidView.setText("UID:" + user.getUid());
        } else {
            nameView.setText("点击登录");
            uidView.setVisibility(View.GONE);
            avatarView.setImageResource(R.drawable.default_avatar);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates with the fragment's context and attachToRoot false, since the fragment manager
        // attaches the returned view itself.
        return LayoutInflater.from(requireContext()).inflate(R.layout.fragment_me2, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and unregistered in onDestroyView, so the subscriber methods run only
        // while the view fields they touch are bound.
        EventBus.getDefault().register(this);

        historyRecycler = getView().findViewById(R.id.rv_play_his);
        downloadRecycler = getView().findViewById(R.id.rv_down);
        feedbackLayout = getView().findViewById(R.id.cl_feedback);
        avatarView = getView().findViewById(R.id.iv_avatar);
        nameView = getView().findViewById(R.id.tv_name);
        uidView = getView().findViewById(R.id.tv_uid);
        languageView = getView().findViewById(R.id.tv_lan);

        // The history adapter must exist before updateSectionMargins runs, which first happens
        // inside refreshDownloads below.
        PagedList<CommonBeanWrapper> histroyItems = loadHistory();
        historyRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        historyRecycler.setAdapter(historyAdapter = new HistoryAdapter(histroyItems));
        historyRecycler.addItemDecoration(new SpacingDecoration());

        getView().findViewById(R.id.fl_play_his).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HistoryActivity.start(requireActivity());
            }
        });

        getView().findViewById(R.id.iv_feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FeedbackActivity.class);
                startActivity(intent);
            }
        });

        // Looked up before refreshDownloads, because that call ends in updateSectionMargins, which
        // reads this layout's parameters.
        downloadLayout = getView().findViewById(R.id.cl_down);

        downloadRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        downloadRecycler.addItemDecoration(new SpacingDecoration());
        refreshDownloads();

        getView().findViewById(R.id.fl_down).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadMgtActivity.start(requireActivity());
            }
        });
        // The whole feedback section and its icon both open FeedbackActivity.
        feedbackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, FeedbackActivity.class);
                startActivity(intent);
            }
        });
        getView().findViewById(R.id.cl_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the settings open once the parent's check is passed (onOptionResult)
                showVerifyPopup();
            }
        });

        updateSectionMargins();
        headLayout = getView().findViewById(R.id.cl_head);
        headLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the login flow and refreshes the header when the callback reports a result.
                UserManager.getInstance().requireLogin(requireActivity(), new ResultCallback<DuoUser>() {
                    @Override
                    public DuoUser onResult(DuoUser o, Object tag) {
                        updateUserInfo();
                        return null;
                    }
                });
            }
        });

        getView().findViewById(R.id.cl_lan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguagePopup();
            }
        });

        // Picks the flag shown beside the language label: ZH and IN have their own icons, and any
        // other language falls back to the English one. setCompoundDrawables draws with each
        // drawable's own bounds, so each one is first given its minimum width and height; without
        // setBounds it would draw at zero size.
        if (LanUtils.getLan(requireContext()) == Lan.ZH) {
            Drawable img_zh = ContextCompat.getDrawable(requireContext(), R.drawable.icon_zh);
            img_zh.setBounds(0, 0, img_zh.getMinimumWidth(), img_zh.getMinimumHeight());
            languageView.setCompoundDrawables(img_zh, null, null, null);
        } else if (LanUtils.getLan(requireContext()) == Lan.IN) {
            Drawable img_in = ContextCompat.getDrawable(requireContext(), R.drawable.icon_in);
            img_in.setBounds(0, 0, img_in.getMinimumWidth(), img_in.getMinimumHeight());
            languageView.setCompoundDrawables(img_in, null, null, null);
        } else {
            Drawable img_en = ContextCompat.getDrawable(requireContext(), R.drawable.icon_en);
            img_en.setBounds(0, 0, img_en.getMinimumWidth(), img_en.getMinimumHeight());
            languageView.setCompoundDrawables(img_en, null, null, null);
        }


        updateUserInfo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Spaces the sections by content. The download section sits 30dp below a non-empty history row
     * and 12dp below an empty one. The feedback section sits 26dp below a non-empty download row
     * and 12dp below an empty one. Both adapters must already be set, so this runs only after
     * history and downloads have been loaded. DensityUtils.dpToPx converts each value, so the
     * pixel result depends on screen density.
     */
    private void updateSectionMargins() {
        if (historyAdapter.getItemCount() > 0) {
            ((LinearLayout.LayoutParams) downloadLayout.getLayoutParams()).topMargin = DensityUtils.dpToPx(context, 30);
        } else {
            ((LinearLayout.LayoutParams) downloadLayout.getLayoutParams()).topMargin = DensityUtils.dpToPx(context, 12);
        }

        if (downloadAdapter.getItemCount() > 0) {
            ((LinearLayout.LayoutParams) feedbackLayout.getLayoutParams()).topMargin = DensityUtils.dpToPx(context, 26);
        } else {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) feedbackLayout.getLayoutParams();
            layoutParams.topMargin = DensityUtils.dpToPx(context, 12);
            feedbackLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Shows each converted history item as a cover image and title; its list is fixed for the
     * adapter's lifetime, and a new adapter is made whenever history is reloaded.
     */
    private class HistoryAdapter extends RecyclerView.Adapter<HistoryViewHolder> {

        private PagedList<CommonBeanWrapper> historyItems;

        public HistoryAdapter(PagedList<CommonBeanWrapper> historyItems) {
            this.historyItems = historyItems;
        }

        @Override
        public void onBindViewHolder(@NonNull HistoryViewHolder holder, int position) {
            CommonBeanWrapper wrapper = historyItems.get(position);
            // The default story drawable is shown while the cover loads.
            Glide.with(context)
                    .load(wrapper.getBean().imageUrl)
                    .apply(new RequestOptions().placeholder(R.drawable.default_story))
                    .into(holder.iconView);
            holder.titleView.setText(wrapper.getDisplayName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // the album is built from the fragment's raw history records
                    VideoAlbum swetVideoAlbum = VideoAlbum.fromCommonBean(HistoryRecord.toCommonBean(MeFragment.this.historyItems.get(position)));
                    // Tags the album with its source and fixed root and path values before
                    // playback starts; startGame passes the same 8 when building its bundle.
                    swetVideoAlbum.from = "his_video";
                    swetVideoAlbum.rootid = 8;
                    swetVideoAlbum.pathid = "8";
                    swetVideoAlbum.vv = "vv_mine";
                    PlayActivity.startVideo(context, swetVideoAlbum);
                }
            });
        }

        @NonNull
        @Override
        public HistoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_play_his, parent, false);
            return new HistoryViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so updateSectionMargins treats it like a row with no
            // history.
            return historyItems == null ? 0 : historyItems.size();
        }

    }

    /**
     * Shows the download row. An entry whose getDuration() is 1 gets a fixed downloading icon and
     * opens the downloading screen. An entry with 2 opens its video. Any other value is shown but
     * ignores clicks.
     */
    private class DownloadListAdapter extends RecyclerView.Adapter<GameDownloadViewHolder> {

        private List<CommonBeanWrapper> items;

        public DownloadListAdapter(List<CommonBeanWrapper> items) {
            this.items = items;
        }

        @Override
        public void onBindViewHolder(@NonNull GameDownloadViewHolder holder, int position) {
            CommonBeanWrapper wrapper = items.get(position);
            // A duration of 1 uses the fixed downloading icon instead of loading a cover image.
            if (wrapper.getDuration() == 1) {
                holder.iconView.setImageResource(R.drawable.ic_downing);
            } else {
                Glide.with(context)
                        .load(wrapper.getBean().imageUrl)
                        .apply(new RequestOptions().placeholder(R.drawable.default_story))
                        .into(holder.iconView);
            }
            holder.titleView.setText(wrapper.getDisplayName());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-reads the item at click time from the same list the row was bound from.
                    CommonBeanWrapper wrapper = items.get(position);
                    if (wrapper.getDuration() == 2) {
                        CommonBean story = wrapper.getBean();
                        MgtContainerActivity.startVideo(requireActivity(), story);
                        return;
                    }
                    if (wrapper.getDuration() == 1) {
                        MgtContainerActivity.startDownloading(requireActivity());
                    }
                }
            });
        }

        @NonNull
        @Override
        public GameDownloadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_download, parent, false);
            return new GameDownloadViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, which gives the feedback section its smaller 12dp
            // margin.
            return items == null ? 0 : items.size();
        }
    }

    /**
     * Lists game downloads. A game with downloadState 0 opens GameDownloadActivity with that state
     * passed as an extra; any other state launches the game through startGame.
     */
    private class GameDownloadAdapter extends RecyclerView.Adapter<GameDownloadViewHolder> {

        private List<GameDownload> downloads;

        public GameDownloadAdapter(List<GameDownload> downloads) {
            this.downloads = downloads;
        }

        @Override
        public void onBindViewHolder(@NonNull GameDownloadViewHolder holder, int position) {
            GameDownload download = downloads.get(position);
            Glide.with(context)
                    .load(download.pic)
                    .apply(new RequestOptions().placeholder(R.drawable.default_story))
                    .into(holder.iconView);
            holder.titleView.setText(download.name);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (downloads.get(position).downloadState == 0) {
                        Intent intent = new Intent(context, GameDownloadActivity.class);
                        intent.putExtra("downloadState", 0);
                        startActivity(intent);
                    } else {
                        startGame(downloads.get(position).getGame());
                    }
                }
            });
        }

        @NonNull
        @Override
        public GameDownloadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_download, parent, false);
            return new GameDownloadViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return downloads == null ? 0 : downloads.size();
        }
    }

    /**
     * Caches the cover and title views of an item_play_his row so binding does not search for them
     * again.
     */
    private class HistoryViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;

        public HistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_his);
            titleView = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Shared by both download adapters, it caches the cover and title views of an item_download
     * row.
     */
    private class GameDownloadViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        TextView titleView;

        public GameDownloadViewHolder(@NonNull View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_download);
            titleView = itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * Adds horizontal gaps: the first item gets 16dp on its left, the last item 16dp on its right,
     * and every other item 10dp on its right. With three items the left/right offsets are 16/10,
     * 0/10 and 0/16. A single item gets 16dp on both sides, since it is both first and last.
     */
    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = DensityUtils.dpToPx(context, 16);
            }
            if (parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1) {
                outRect.right = DensityUtils.dpToPx(context, 16);
            } else {
                outRect.right = DensityUtils.dpToPx(context, 10);
            }
        }
    }

    /**
     * Launches a game: ori 0 selects CocosLoadingActivity and any other value the portrait loading
     * activity. The common bean gets guid "0" before its bundle is built with source "me" and id
     * 8. After the launch, the game's time is set to the current time and written back through the
     * game DAO.
     */
    private void startGame(Game game) {
        Intent intent = new Intent(context, game.ori == 0 ? CocosLoadingActivity.class : PortraitCocosLoadingActivity.class);

        CommonBean bean = game.getCommonBean();
        bean.guid = "0";

        Bundle ext = bean.buildBundle("me", 8);
        intent.putExtras(ext);
        startActivity(intent);
        game.time = System.currentTimeMillis();
        DatabaseManager.getInstance().getDaoSession().getGameDao().update(game);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only history waits for onResume; download events rebuild their row at once. The flag is
        // cleared after the rebuild, so several events while the screen is away cause a single
        // reload.
        if (needsRefresh) {
            PagedList<CommonBeanWrapper> histroyItems = loadHistory();
            historyRecycler.setAdapter(historyAdapter = new HistoryAdapter(histroyItems));
            needsRefresh = false;
            updateSectionMargins();
        }
    }

    /**
     * Dims the activity window to half opacity and shows a fresh VerifyView popup centered on the
     * fragment's view. A background drawable with outside-touchable and focusable set lets a tap
     * outside or the back key dismiss it. The dismiss listener clears the field and restores full
     * opacity, however the popup closes.
     */
    private void showVerifyPopup() {
        VerifyView view = new VerifyView(context);
        view.setOnOptionClickedListener(this);
        verifyPopup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        verifyPopup.setBackgroundDrawable(new BitmapDrawable());
        verifyPopup.setOutsideTouchable(true);
        verifyPopup.setFocusable(true);
        setWindowAlpha(0.5f);
        verifyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                verifyPopup = null;
                setWindowAlpha(1f);
            }
        });
        verifyPopup.showAtLocation(getView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Changes the alpha of the whole activity window, not only this fragment; 0.5 dims it and 1
     * restores it.
     */
    protected void setWindowAlpha(float alpha) {
        WindowManager.LayoutParams lp = requireActivity().getWindow().getAttributes();
        lp.alpha = alpha;
        requireActivity().getWindow().setAttributes(lp);
    }

    private View langPopupView;
    private PopupWindow langPopup;

    /**
     * Builds the language popup once and reuses it. The check marks and click handlers are set
     * again on every show, because each handler compares against the language read at that moment.
     * Picking a different language dismisses the popup, switches through LanUtils and recreates
     * the activity. Picking the current language does nothing and leaves the popup open.
     */
    private void showLanguagePopup() {
        if (langPopup == null) {
            langPopupView = LayoutInflater.from(requireContext()).inflate(R.layout.view_switch_lan, null);
            langPopup = new PopupWindow(requireContext());
            langPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            langPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            langPopup.setContentView(langPopupView);
            // A translucent color background, together with outside touch and focus, lets a tap
            // outside or the back key dismiss the popup.
            langPopup.setBackgroundDrawable(new ColorDrawable(0x44000000));
            langPopup.setOutsideTouchable(true);
            langPopup.setFocusable(true);
        }
        Lan currentLan = LanUtils.getLan(requireContext());
        ((ImageView) langPopupView.findViewById(R.id.iv_chinese_checked)).setVisibility(currentLan == Lan.ZH ? View.VISIBLE : View.GONE);
        ((ImageView) langPopupView.findViewById(R.id.iv_english_checked)).setVisibility(currentLan == Lan.EN ? View.VISIBLE : View.GONE);
        ((ImageView) langPopupView.findViewById(R.id.iv_indo_checked)).setVisibility(currentLan == Lan.IN ? View.VISIBLE : View.GONE);

        langPopupView.findViewById(R.id.ll_chinese).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentLan != Lan.ZH) {
                    langPopup.dismiss();
                    LanUtils.switchLanguage(requireContext(), Lan.ZH);
                    requireActivity().recreate();
                }
            }
        });
        langPopupView.findViewById(R.id.ll_english).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentLan != Lan.EN) {
                    langPopup.dismiss();
                    LanUtils.switchLanguage(requireContext(), Lan.EN);
                    requireActivity().recreate();
                }
            }
        });
        langPopupView.findViewById(R.id.ll_indonesia).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentLan != Lan.IN) {
                    langPopup.dismiss();
                    LanUtils.switchLanguage(requireContext(), Lan.IN);
                    requireActivity().recreate();
                }
            }
        });
        // With BOTTOM gravity, the y offset lifts the popup 100dp above the bottom edge of the
        // window.
        langPopup.showAtLocation(getView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, DensityUtils.dpToPx(requireContext(), 100));
    }

    /**
     * Called by VerifyView. Only a true result closes the popup and opens SettingActivity; a false
     * one leaves the popup open.
     */
    @Override
    public void onOptionResult(boolean result) {
        if (result) {
            verifyPopup.dismiss();
            Intent intent = new Intent(context, SettingActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Only passes the hint to the superclass; visibility changes refresh nothing here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Both history events only mark the history row as stale; the reload happens in onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddHis(BeanEventFlags.ClosedEvent event) {
        needsRefresh = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddHis(BeanEventFlags.FlaggedBeanEvent event) {
        needsRefresh = true;
    }

    /**
     * Each of these download events rebuilds the download row and its margins at once.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownAdd(BeanEvents.BeanEvent event) {
        refreshDownloads();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(BeanEvents.RefreshBeanEvent event) {
        refreshDownloads();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownFin(BeanEvents.SelectBeanEvent event) {
        refreshDownloads();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDelDowning(BeanEvents.ClearBeanEvent event) {
        refreshDownloads();
    }

    /**
     * Both of these progress events refresh the header from UserManager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIUserInfoChanged(ProgressEvents.SeekEvent event) {
        updateUserInfo();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIUserInfoChanged(ProgressEvents.BufferEvent event) {
        updateUserInfo();
    }

}
