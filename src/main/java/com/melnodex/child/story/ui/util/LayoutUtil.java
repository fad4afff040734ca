/*
 * Shows a banner at the top of the main view that offers to resume the last played list, and
 * slides it away later. show builds the panel, adds it to header_layout and arms one shared
 * CountdownTimer whose callback calls dismiss. The close button, a tap on the panel and the timer
 * all end in dismiss, which animates a growing negative top margin so the panel slides up and then
 * hides. Two static fields are shared by every panel: the active timer and the last applied
 * animation value.
 */
package com.melnodex.child.story.ui.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melnodex.base.utils.CountdownTimer;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.HistoryManager;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.data.PlayList;
import com.melnodex.child.story.media.mgr.MediaManager;
import com.melnodex.child.story.media.mgr.PlayerController;
import com.melnodex.child.story.ui.fragment.AudioDetailFragment;

import java.util.Locale;

public class LayoutUtil {
    /**
     * Holds the last margin value applied by any dismiss animation, so that repeated identical
     * frames skip a layout pass. It is shared across all panels.
     */
    private static int lastAnimatedHeight;
    /**
     * Only one auto-dismiss timer exists at a time; show replaces it on every call.
     */
    private static CountdownTimer dismissTimer;

    /**
     * mainView must contain header_layout, which is made visible and receives the panel at full
     * width. Nothing is added when no panel can be built.
     */
    public static void show(final Activity activity, LayoutInflater inflater, ViewGroup mainView) {
        final View panel = createPanel(activity, inflater);
        if (panel == null) {
            return;
        }

        RelativeLayout headerLayout = mainView.findViewById(R.id.header_layout);
        headerLayout.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        headerLayout.addView(panel, rlp);
        // Cancelling the previous timer means an older panel no longer auto-dismisses once a newer
        // one is shown.
        if (dismissTimer != null) {
            dismissTimer.cancel();
        }
        dismissTimer = new CountdownTimer(new CountdownTimer.CountdownCallback() {
            @Override
            public void onTimer() {
                dismiss(panel);
                if (dismissTimer != null) {
                    dismissTimer.cancel();
                }
            }
        });
        // The timer starts with 20 * 500 = 10000 as its first argument and 0 as its second, and
        // its callback dismisses this panel.
        dismissTimer.start(20 * 500, 0);
    }

    @SuppressLint("InflateParams")
    private static View buildContinuePlayPanel(final Activity activity, LayoutInflater inflater) {
        // Without a saved history list, or with an empty one, there is no panel, and show returns
        // early.
        final PlayList playList = HistoryManager.Ins.load();
        if (playList == null || playList.size() == 0) {
            return null;
        }
        final View panel = inflater.inflate(R.layout.continue_play_panel, null);
        View closeBtn = panel.findViewById(R.id.btn_close);
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss(panel);
                }
            });
        }
        TextView text = panel.findViewById(R.id.tips_continue_play);
        String itemName = playList.getCurTitle();
        CommonBean history = playList.get(0);
        // The method code of the first history item picks the label: code 4 gets the "continue
        // listening" prefix, and every other code gets "continue watching".
        if (history.method == 4) {
            text.setText("继续收听  " + itemName);
        } else {
            text.setText("继续观看  " + itemName);
        }
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonBean history = playList.get(0);
                // The same method code picks the resume action. Codes other than 16, 4 and 1001
                // only close the panel.
                switch (history.method) {
                    case 16: // played through the player controller
                        // Before playback resumes from the saved index through the player
                        // controller, the parent book is tagged with the "history" source path and
                        // rootId 0.
                        CommonBean root = playList.mParentBook;
                        if (root != null) {
                            root.frmPath = "history";
                            root.rootId = 0;
                        }
                        PlayerController ctl = MediaManager.getController();
                        ctl.playWithList(activity, playList.mParentBook, playList, playList.getCurIndex());
                        dismiss(panel);
                        break;
                    case 4:
                    case 1001:
                    {
                        // Playback starts through PlayLauncher. When there is a parent book, a
                        // tableId of 0 or less is replaced by -2 before the audio detail page for
                        // that book replaces the main content.
                        PlayLauncher pl = PlayLauncher.getInstanceFor(activity);
                        pl.playChapter(playList, playList.mParentBook, playList.getCurIndex());
                        if (playList.mParentBook != null) {
                            if (playList.mParentBook.tableId <= 0) {
                                playList.mParentBook.tableId = -2;
                            }
                            playList.mParentBook.frmPath = "history";
                            FragmentNavigator.replaceMainContent(
                                    R.id.app_child_layout,
                                    AudioDetailFragment.newInstance(false, playList.mParentBook));
                        }
                        dismiss(panel);
                    }
                    break;
                    default:
                        dismiss(panel);
                        break;
                }

            }
        });
        return panel;
    }

    /**
     * Builds a panel in the same layout that shows the invite score. It returns null when the
     * score is 0. The message either states how many more invitations are needed or says VIP can
     * be redeemed.
     */
    @SuppressLint("InflateParams")
    private static View buildInvitePanel(final Activity activity, LayoutInflater inflater) {
        final int score = UserManager.getInstance().getScore();
        final int moreFriendCount = UserManager.getInstance().getMoreCount();
        if (score == 0) {
            return null;
        }
        final View panel = inflater.inflate(R.layout.continue_play_panel, null);
        View closeBtn = panel.findViewById(R.id.btn_close);
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss(panel);
                }
            });
        }
        TextView text = panel.findViewById(R.id.tips_continue_play);
        if (moreFriendCount > 0) {
            text.setText(String.format(Locale.getDefault(), "已成功邀请%d位好友，再邀请%d位即可兑换VIP", score, moreFriendCount));
        } else {
            text.setText(String.format(Locale.getDefault(), "已成功邀请%d位好友，可以兑换VIP啦", score));
        }
        panel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap opens the web page routed as "history" and then closes the panel.
                PageRouter.showWebPage("history");
                dismiss(panel);
            }
        });
        return panel;
    }

    /**
     * Animates a value from 0 to the panel's current height over 400 ms and applies it as a
     * negative top margin, so the panel slides up out of view. It is then set to GONE. The cast
     * requires the panel to sit in a RelativeLayout, as show arranges.
     */
    private static void dismiss(final View panel) {
        final ValueAnimator animator = ValueAnimator.ofInt(0, panel.getHeight());
        animator.setTarget(panel);
        animator.setDuration(400).start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animatedValue = (int) animation.getAnimatedValue();
                // Frames that repeat the last value skip the layout update.
                if (lastAnimatedHeight == animatedValue) {
                    return;
                }
                lastAnimatedHeight = animatedValue;
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) panel.getLayoutParams();
                layoutParams.setMargins(0, -animatedValue, 0, 0);
                panel.setLayoutParams(layoutParams);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                panel.setVisibility(View.GONE);
            }
        });
        animator.start();
    }
    /**
     * Only the continue-play panel is built here.
     */
    private static View createPanel(final Activity activity, LayoutInflater inflater) {
        return buildContinuePlayPanel(activity, inflater);
    }

}
