/*
 * Runs the tablet home screen: a full-screen activity with a five-item tab bar and a bottom
 * playback bar. A tab-bar selection passes its index straight to TabletTabFragments, which shows
 * the matching page. The playback bar is a TabletPlayControl that receives MainPlayController
 * callbacks. onCreate builds these pieces in a fixed order and subscribes to play-state messages.
 * onDestroy removes the listener and observer, then releases the shared singletons in cleanUp. The
 * back key opens an exit popup instead of closing the screen at once.
 */
package com.melnodex.child.story.ui.tablet;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import cache.CacheStore;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.base.utils.SdCardUtils;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.data.mgr.StoryLocalManager;
import com.melnodex.child.story.media.PlaybackState;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.messagemgr.ObserverType;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.activity.PlayerHandler;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.tablet.navigation.DuoNavigator;
import com.melnodex.child.story.ui.tablet.navigation.TabItem;
import com.melnodex.child.story.ui.tablet.popup.QuitPopup;
import com.melnodex.child.games.babysong.ui.view.AgeSexPopup;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.core.utils.StringUtils;

import com.melnodex.child.story.messagemgr.observer.PlayMessage;

public class TabletMainActivity extends FragmentActivity {
    private DuoNavigator navigator;
    private RelativeLayout playControlView;
    private TabletPlayControl playControl;
    private TabletTabFragments tabFragments;
    private Handler mediaObserver;

    /**
     * Play-state subscriber attached in onCreate and detached in onDestroy. It redraws the mode
     * icon only when playback stops, and it reads the global PlaybackState.mPlayMode rather than
     * anything carried by the message.
     */
    private PlayMessage playStateListener = new PlayMessage() {
        @Override
        public void onPlayModeChanged(boolean isPlaying) {
            if (playControl != null && !isPlaying) {
                playControl.updatePlayModeIcon(PlaybackState.mPlayMode);
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The flags are set before super.onCreate and setContentView, so full-screen and
        // keep-screen-on are already in force when the first layout is drawn.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        AppEnvironment.measureScreen(this);

        UmengShareHelper.initAppContext(this);
        // The flag is written before the event is logged, so the device event goes out once per
        // install while the preference lasts. An empty brand or model is replaced by "unknow", so
        // a device with an empty model reports "Brand:unknow".
        if (!PrefUtils.getBoolean("tablet_device", false)) {
            PrefUtils.putBoolean("tablet_device", true);
            String manufacturer = Build.BRAND;
            if (StringUtils.isEmpty(manufacturer)) {
                manufacturer = "unknow";
            }
            String model = Build.MODEL;
            if (StringUtils.isEmpty(model)) {
                model = "unknow";
            }
            UmengShareHelper.logEventWithValue("tablet_device", manufacturer + ":" + model);
        }

        SdCardUtils.init(getApplicationContext(), 11);
        // Must come before initNavigator, which looks up the navigator and play-control views in
        // this layout.
        setContentView(R.layout.tablet_activity_main);
        // Order matters here: the tab listener calls tabFragments, which is only created in
        // initPlayback. playControl and its views must also exist before the play-state listener
        // is attached below.
        initNavigator();
        initTabListener();
        initPlayback();
        MessageManager.getInstance().attach(ObserverType.OBSERVER_PLAY, playStateListener);
    }

    /**
     * Also stores the play-control container that initPlayback binds to later. The order of the
     * addItem calls sets the tab indices 0 to 4, and these indices must line up with the fragment
     * tags in TabletTabFragments.
     */
    private void initNavigator() {
        playControlView = findViewById(R.id.play_control);
        navigator = findViewById(R.id.navigator);
        navigator.addItem(new TabItem(R.drawable.tablet_cartoon_normal,
                        R.drawable.tablet_cartoon_selected))
                .addItem(new TabItem(R.drawable.tablet_song_normal,
                        R.drawable.tablet_song_selected))
                .addItem(new TabItem(R.drawable.tablet_story_normal,
                        R.drawable.tablet_story_selected))
                .addItem(new TabItem(R.drawable.tablet_mine_normal,
                        R.drawable.tablet_mine_selected))
                .addItem(new TabItem(R.drawable.tablet_search_normal,
                        R.drawable.tablet_search_selected))
                .setAnimated(false)
                .setSelectedColor(getResources().getColor(R.color.tablet_album_bg))
                .buildTabs();
    }

    /**
     * Only selection acts. The index is forwarded unchanged, and selectTab ignores any index
     * outside 0 to 4.
     */
    private void initTabListener() {
        navigator.setTabSelectedListener(new DuoNavigator.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int index) {
                tabFragments.selectTab(index);
            }

            @Override
            public void onTabUnselected(int index) {
            }

            @Override
            public void onTabReselected(int index) {
            }
        });
    }

    /**
     * Shows tab 0 as the start page and connects the shared controller. It then gives
     * StoryLocalManager a PlayerHandler and binds the play bar to the views found in
     * initNavigator. Finally it registers the play bar for callbacks; onDestroy removes that
     * registration.
     */
    private void initPlayback() {
        tabFragments = new TabletTabFragments(getSupportFragmentManager());
        tabFragments.selectTab(0);
        MainPlayController.getInstanceForContext(this).connect();
        mediaObserver = new PlayerHandler();
        StoryLocalManager.getInstance().setHandler(mediaObserver);
        playControl = new TabletPlayControl(this);
        playControl.bindViews(playControlView);
        MainPlayController.getInstanceForContext(this).addListener(playControl);
    }

    /**
     * getMineFragment returns null while the mine tab is the visible one, so this refresh runs
     * only when that page is hidden.
     */
    public void refreshMinePage() {
        if (tabFragments.getMineFragment() != null) {
            tabFragments.getMineFragment().refreshFavorites();
        }
    }

    /**
     * Same visibility rule as refreshMinePage, but this reloads the whole page content instead of
     * just the favorites.
     */
    public void reloadMinePage() {
        if (tabFragments.getMineFragment() != null) {
            tabFragments.getMineFragment().refreshContent();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Points the share helper back at this activity each time it comes to the front, then
        // forwards the resume to the controller.
        UmengShareHelper.setAppContext(this);
        MainPlayController.getInstanceForContext(this).onResume();
    }


    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The listener and observer are removed before cleanUp disconnects the controller, so no
        // callback reaches the play bar during teardown.
        super.onDestroy();
        MainPlayController.getInstanceForContext(this).removeListener(playControl);
        MessageManager.getInstance().detach(ObserverType.OBSERVER_PLAY, playStateListener);
        cleanUp();
    }

    /**
     * 离开之前做清理工作
     */
    private void cleanUp() {
        // Tears down app-wide singletons: popups, the network receiver, the cache, the controller
        // connection and the user manager.
        AgeSexPopup.getInstance(this).dismiss();
        NetworkStateUtil.unregisterReceiver2();
        CacheStore.getInstance().release();
        MainPlayController.getInstanceForContext(this).disconnect2(true);
        com.melnodex.child.story.data.user.UserManager.getInstance().unregister();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any exception thrown while handling a key falls back to the default handling, so a
        // failed popup or audio call never swallows the key.
        try {
            AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: // 退出
                    // Back never closes the activity directly. It toggles the exit popup, whose exit
                    // callback closes it (onDestroy cleans up).
                    QuitPopup exitDialog = QuitPopup.getInstance(this)
                            .setOnConfirmListener(new QuitPopup.OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    finish();
                                }
                            });
                    // Pressing back again while the popup is showing closes it, so back toggles
                    // the popup.
                    if (exitDialog.isShowing()) {
                        exitDialog.dismiss();
                    } else {
                        exitDialog.show(findViewById(R.id.tablet_root_view));
                    }
                    return true;
                // Both volume keys change the music stream with the system volume UI shown, and
                // both consume the event.
                case KeyEvent.KEYCODE_VOLUME_UP:
                    am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE,
                            AudioManager.FLAG_SHOW_UI);
                    return true;
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER,
                            AudioManager.FLAG_SHOW_UI);
                    return true;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        } catch (Exception e) {
            return super.onKeyDown(keyCode, event);
        }
    }
}
