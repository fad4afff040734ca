/*
 * Shows a right-side sleep-timer panel as a two-column grid of choices: stop after a number of
 * audios, stop after a number of minutes, or turn the timer off. A tap starts one of two timer
 * controllers and cancels the other, marks the matching cell and closes the panel. Meanwhile a
 * handler refreshes a countdown line once per second. The item list is copied aside on dismiss and
 * restored on show, and the dialog is registered with EventBus only while it is visible.
 */
package com.melnodex.child.story.ui.view.popup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.messagemgr.events.ContentEvent;
import com.melnodex.child.story.messagemgr.events.TypedEvents;
import com.melnodex.child.story.ui.controller.SleepTimer;
import com.melnodex.child.story.ui.controller.SleepTimer2;
import com.melnodex.child.story.ui.controller.audiotimer.SleepTimerOption;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TimerDialog extends Dialog {
    private RecyclerView recyclerView;
    private TextView hintView;
    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String hint = SleepTimer2.getInstance().getRemainingText();
            if (!TextUtils.isEmpty(hint)) {
                hintView.setText(String.format(getContext().getString(R.string.countdown), hint));
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    /**
     * Must run in onCreate before any findViewById, since it installs the layout. The width comes
     * from a dimension resource, and the height fills the screen.
     */
    protected void configureWindow() {
        setContentView(R.layout.popwindow_video_timer);
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.RIGHT;
        params.width = (int) getContext().getResources().getDimension(R.dimen.video_timer_dialog_width);
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
    }

    public TimerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureWindow();
        // Kept because `this` inside the anonymous listeners below refers to the listener, while
        // EventBus must register and unregister the dialog itself.
        TimerDialog self = this;
        recyclerView = findViewById(R.id.rv);
        hintView = findViewById(R.id.tv_hint_time);
        // Insertion order fixes the grid and syncSelection depends on these exact positions. Even
        // indices form the left column of audio counts, odd indices form the right column of
        // minutes, and index 8 is the off entry.
        timerItems.add(new TimerItem(SleepTimerOption.Audio1));
        timerItems.add(new TimerItem(SleepTimerOption.Minutes15));
        timerItems.add(new TimerItem(SleepTimerOption.Audio2));
        timerItems.add(new TimerItem(SleepTimerOption.Minutes30));
        timerItems.add(new TimerItem(SleepTimerOption.Audio5));
        timerItems.add(new TimerItem(SleepTimerOption.Minutes45));
        timerItems.add(new TimerItem(SleepTimerOption.Audio10));
        timerItems.add(new TimerItem(SleepTimerOption.Minutes60));
        timerItems.add(new TimerItem(SleepTimerOption.TypeNull));
        adapter = new TimerAdapter(timerItems);
        adapter.bindToRecyclerView(recyclerView);
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                TimerItem timerItem = (TimerItem) adapter.getItem(position);
                SleepTimerOption option = timerItem.getOption();
                // TypeNull stops both timers and posts a zero ContentEvent, so video listeners see
                // that no timer is set.
                if (option == SleepTimerOption.TypeNull) {
                    SleepTimer.getSharedInstance().cancel();
                    SleepTimer2.getInstance().cancel();
                    EventBus.getDefault().post(new ContentEvent(0, TypedEvents.MediaKind.video));
                } else {
                    // Type 1 runs the count-based SleepTimer and type 2 runs SleepTimer2. Each
                    // branch cancels the other timer first, so at most one of them is active. Only
                    // the type 1 branch posts a ContentEvent, carrying the chosen count.
                    if (option.getType() == 1) {
                        SleepTimer2.getInstance().cancel();
                        SleepTimer.getSharedInstance().start(true, timerItem.getOption().getNums());
                        EventBus.getDefault().post(new ContentEvent(timerItem.getOption().getNums(), TypedEvents.MediaKind.video));
                    } else if (option.getType() == 2) {
                        SleepTimer.getSharedInstance().cancel();
                        SleepTimer2.getInstance().start(timerItem.getOption().getValue());
                    }
                }
                // The marks are recomputed from the timers' actual state, not from the tapped
                // cell.
                syncSelection();
                TimerDialog.this.dismiss();
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The adapter's replaceData empties the list the adapter was built with, which is
                // timerItems itself. The items are therefore copied into savedItems first, and
                // restoreItems copies them back on the next show.
                EventBus.getDefault().unregister(self);
                countdownHandler.removeCallbacksAndMessages(null);
                if (timerItems != null && timerItems.size() > 0) {
                    savedItems.clear();
                    for (TimerItem item : timerItems) {
                        savedItems.add(item);
                    }
                }
                adapter.replaceData(new ArrayList<>());
            }
        });
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Registration happens on each show and is undone on each dismiss, which keeps
                // register and unregister calls balanced.
                EventBus.getDefault().register(self);
                restoreItems();
                countdownHandler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Restarts the countdown loop when a video media event arrives, so a newly started timer shows
     * its remaining time immediately. Events for other media kinds are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTimerMinutes(TypedEvents.MediaEvent event) {
        if (event.getType() != TypedEvents.MediaKind.video) {
            return;
        }
        countdownHandler.removeCallbacksAndMessages(null);
        countdownHandler.sendEmptyMessage(0);
    }

    /**
     * Clears every mark, then marks the cell matching SleepTimer2's minutes (15, 30, 45, 60 map to
     * indices 1, 3, 5, 7) and SleepTimer's total (1, 2, 5, 10 map to indices 0, 2, 4, 6). For
     * example, a running 30 minute timer with a total of 0 marks only index 3. Values outside
     * these tables mark nothing, and if no cell ends up marked, the off entry at index 8 is
     * marked.
     */
    private void syncSelection() {
        if (timerItems == null || timerItems.size() == 0) {
            return;
        }
        for (int i = 0; i < timerItems.size(); i++) {
            timerItems.get(i).selected = false;
        }
        int times = SleepTimer2.getInstance().getMinutes();
        if (times > 0) {
            switch (times) {
                case 15:
                    timerItems.get(1).selected = true;
                    break;
                case 30:
                    timerItems.get(3).selected = true;
                    break;
                case 45:
                    timerItems.get(5).selected = true;
                    break;
                case 60:
                    timerItems.get(7).selected = true;
                    break;
                default:
            }
        }
        times = SleepTimer.getSharedInstance().getTotal();
        if (times > 0) {
            switch (times) {
                case 1:
                    timerItems.get(0).selected = true;
                    break;
                case 2:
                    timerItems.get(2).selected = true;
                    break;
                case 5:
                    timerItems.get(4).selected = true;
                    break;
                case 10:
                    timerItems.get(6).selected = true;
                    break;
                default:
            }
        }
        boolean hasSelected = false;
        for (TimerItem item : timerItems) {
            if (item.selected) {
                hasSelected = true;
                break;
            }
        }
        if (!hasSelected) {
            timerItems.get(8).selected = true;
        }
        adapter.notifyDataSetChanged();
    }

    private List<TimerItem> timerItems = new ArrayList<>();
    private TimerAdapter adapter;
    /**
     * Holds the items across a dismiss, because the adapter empties timerItems at that point.
     */
    private List<TimerItem> savedItems = new ArrayList<>();

    private static class TimerAdapter extends BaseQuickAdapter<TimerItem, BaseViewHolder> {
        public TimerAdapter(@Nullable List<TimerItem> data) {
            super(R.layout.item_video_timer, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, TimerItem item) {
            helper.setText(R.id.tv, item.getOption().getDes());
            // Registers the cell with the child-click listener set in onCreate, which handles the
            // taps.
            helper.addOnClickListener(R.id.tv);
            TextView timerTextView = helper.getView(R.id.tv);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) timerTextView.getLayoutParams();
            int pos = helper.getLayoutPosition();
            if (pos % 2 == 0) {
                layoutParams.leftMargin = (int) mContext.getResources().getDimension(R.dimen.timer_dialog_left_margin_left);
                layoutParams.rightMargin = (int) mContext.getResources().getDimension(R.dimen.timer_dialog_left_margin_right);
            } else {
                layoutParams.leftMargin = (int) mContext.getResources().getDimension(R.dimen.timer_dialog_right_margin_left);
                layoutParams.rightMargin = (int) mContext.getResources().getDimension(R.dimen.timer_dialog_right_margin_right);
            }
            if (pos < 2) {
                layoutParams.topMargin = 0;
                layoutParams.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.timer_dialog_normal_margin_bottom);
            } else {
                layoutParams.topMargin = (int) mContext.getResources().getDimension(R.dimen.timer_dialog_normal_margin_top);
                layoutParams.bottomMargin = (int) mContext.getResources().getDimension(R.dimen.timer_dialog_normal_margin_bottom);
            }
            timerTextView.setLayoutParams(layoutParams);
            helper.setBackgroundRes(R.id.tv, item.selected ? R.drawable.bg_video_timer_item_selected : R.drawable.bg_video_timer_item_normal);
        }
    }

    private static class TimerItem {
        private SleepTimerOption option;
        private boolean selected;

        public TimerItem(SleepTimerOption option) {
            this.option = option;
        }

        public SleepTimerOption getOption() {
            return option;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    /**
     * Copies items back only when savedItems is non-empty, so the first show keeps the list built
     * in onCreate. In either case the marks are recomputed afterwards.
     */
    protected final void restoreItems() {
        if (savedItems != null && savedItems.size() > 0) {
            timerItems.clear();
            for (TimerItem item : savedItems) {
                timerItems.add(item);
            }
        }
        syncSelection();
    }
}
