/*
 * Shows a settings side menu. bindViews wires each row to onClick and sets three toggles from
 * stored values. One shared listener writes a toggle's new state back to storage. Clicking a row
 * either flips its toggle, which then fires that listener, or acts on its own. While started, the
 * fragment is registered with the EventBus, so a load acknowledgement refreshes the shown download
 * path.
 */
package com.melnodex.child.story.ui.fragment;

import com.melnodex.child.story.data.Callbacks;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.melnodex.base.utils.MarketUtils;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.App;
import com.melnodex.child.story.download.DownloadPaths;
import com.melnodex.child.story.messagemgr.events.AckEvents;
import com.melnodex.child.story.ui.controller.GradeSelectController;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.frg.MenuFragment;
import com.melnodex.child.story.util.NetworkStateUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainRightMenuFrg extends Fragment implements View.OnClickListener{
    /**
     * Shared by all three toggles and told apart by view id. The Wi-Fi toggle sets the network
     * override, the welcome-sound toggle saves its preference, and any other id is ignored.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener =
        new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.wifi_only_tbtn:
                    NetworkStateUtil.setOverride(isChecked);
                    break;

                case R.id.welcome_sound_tbtn:
                    // Stored under the same key that bindViews reads, where the default is true.
                    PrefUtils.saveBoolean("key_welcome_sound", isChecked);
                    break;
            }
        }
    };

    /**
     * Kept so that row clicks can flip the toggles and events can refresh the subtitle. Each stays
     * null if the layout lacks its view.
     */
    private ToggleButton wifiOnlyToggle;
    private ToggleButton nightModeToggle;
    private ToggleButton welcomeSoundToggle;
    private TextView cachePathSubtitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.frg_main_right_menu, container, false);

        bindViews(mView);

        return mView;
    }

    /**
     * Each row lookup is null-checked before its click listener is set, so a layout without that
     * row is skipped.
     */
    private void bindViews(View parent) {
        View mWifiOnlyBtn = parent.findViewById(R.id.btn_wifi_only);
        if (mWifiOnlyBtn != null) {
            mWifiOnlyBtn.setOnClickListener(this);
        }

        View mSettingBtn = parent.findViewById(R.id.btn_go_setting);
        if (mSettingBtn != null) {
            mSettingBtn.setOnClickListener(this);
        }

        View mExitBtn = parent.findViewById(R.id.btn_app_exit);
        if (mExitBtn != null) {
            mExitBtn.setOnClickListener(this);
        }

        View mFeedBackBtn = parent.findViewById(R.id.btn_feed_back);
        if (mFeedBackBtn != null) {
            mFeedBackBtn.setOnClickListener(this);
        }

        View mPraiseBtn = parent.findViewById(R.id.btn_praise);
        if (mPraiseBtn != null) {
            mPraiseBtn.setOnClickListener(this);
        }

        View mWelcomeSoundBtn = parent.findViewById(R.id.btn_welcome_sound);
        if (mWelcomeSoundBtn != null) {
            mWelcomeSoundBtn.setOnClickListener(this);
        }

        View mCachePathBtn = parent.findViewById(R.id.btn_cache_path);
        if (mCachePathBtn != null) {
            mCachePathBtn.setOnClickListener(this);
        }
        mCachePathBtn.setVisibility(View.GONE);

        View mNightModeBtn = parent.findViewById(R.id.btn_night_mode);
        if (mNightModeBtn != null) {
            mNightModeBtn.setOnClickListener(this);
        }

        cachePathSubtitle = parent.findViewById(R.id.tv_cache_path_subtitle);
        if (cachePathSubtitle != null) {
            // Filled here and again each time a load acknowledgement arrives.
            cachePathSubtitle.setText(DownloadPaths.getDefaultDownloadPath());
        }

        wifiOnlyToggle = parent.findViewById(R.id.wifi_only_tbtn);
        if (wifiOnlyToggle != null) {
            // The checked state is set before the listener is attached, so showing the stored
            // value does not write it back or change the override.
            wifiOnlyToggle.setChecked(NetworkStateUtil.isOverride());
            wifiOnlyToggle.setOnCheckedChangeListener(checkedChangeListener);
        }

        nightModeToggle = parent.findViewById(R.id.night_mode_tbtn);
        if (nightModeToggle != null) {
            nightModeToggle.setChecked(false);
            nightModeToggle.setOnCheckedChangeListener(checkedChangeListener);
        }

        welcomeSoundToggle = parent.findViewById(R.id.welcome_sound_tbtn);
        if (welcomeSoundToggle != null) {
            welcomeSoundToggle.setChecked(PrefUtils.loadBoolean("key_welcome_sound", true));
            welcomeSoundToggle.setOnCheckedChangeListener(checkedChangeListener);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Paired with the unregister in onStop, so path updates arrive only while the menu is
        // started. EventBus throws if the same subscriber registers twice without unregistering.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // The Wi-Fi, welcome-sound and night-mode rows call toggle(). This fires
        // checkedChangeListener just as tapping the toggle itself would, so the saved value stays
        // in step with the row.
        switch (v.getId()) {
            case R.id.btn_wifi_only:
                if (wifiOnlyToggle != null) {
                    wifiOnlyToggle.toggle();
                }
                break;

            case R.id.btn_go_setting:
                runAction(new Callbacks.ResultCallback<Object>() {
                    @Override
                    public Object onResult(Object o, Object o1) {
                        FragmentNavigator.replaceMainContent(R.id.app_child_layout, new MenuFragment());
                        return null;
                    }
                });
                break;

            case R.id.btn_app_exit:
                GradeSelectController.reset();
                break;

            case R.id.btn_feed_back:
                runAction(new Callbacks.ResultCallback<Object>() {
                    @Override
                    public Object onResult(Object o, Object o1) {
                        Fragment fragment = Fragment.instantiate(App.getInstance(), FeedbackFragment.class.getName());
                        FragmentNavigator.showMainFragment(fragment, "FeedbackFrg");
                        return null;
                    }
                });
                break;

            case R.id.btn_praise:
                runAction(new Callbacks.ResultCallback<Object>() {
                    @Override
                    public Object onResult(Object o, Object o1) {
                        MarketUtils.openAppStore(getActivity());
                        return null;
                    }
                });
                break;

            case R.id.btn_welcome_sound:
                if (welcomeSoundToggle != null) {
                    welcomeSoundToggle.toggle();
                }
                break;

            case R.id.btn_cache_path:
                // Replaces the main content area with a list screen, without going through
                // runAction.
                CommonListFragment fragment = new CommonListFragment();
                FragmentNavigator.replaceMainContent(R.id.app_child_layout, fragment);
                break;

            case R.id.btn_night_mode:
                if (nightModeToggle != null) {
                    nightModeToggle.toggle();
                }
                break;

            default:
                break;
        }
    }

    private void runAction(Callbacks.ResultCallback<Object> action) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_DloadPathChanged(AckEvents.LoadAck result) {
        if (cachePathSubtitle != null) {
            cachePathSubtitle.setText(DownloadPaths.getDefaultDownloadPath());
        }
    }

}
