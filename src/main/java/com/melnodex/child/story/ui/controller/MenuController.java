/*
 * Wires the settings menu view: each row opens a fragment in app_child_layout, starts an external
 * intent, clears the cache after confirmation, or finishes the app. The two-argument constructor
 * keeps the view in the static mView, marks the menu as shown in AppConstants and runs initViews.
 * initViews registers this object with DataManager2 for onResult and binds three checkboxes to
 * stored preferences. onMenuHidden clears the shown flag again. The no-argument constructor leaves
 * activity null, so the click handlers need the two-argument one.
 */
package com.melnodex.child.story.ui.controller;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.melnodex.base.log.Logger;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.main.MainActivity;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.mgr.DataManager2;
import com.melnodex.child.story.data.mgr.ResultCallback;
import com.melnodex.child.story.download.DownloadPaths;
import com.melnodex.child.story.ui.fragment.AboutFragment;
import com.melnodex.child.story.ui.fragment.DownloadDirFragment;
import com.melnodex.child.story.ui.fragment.FeedbackFragment;
import com.melnodex.child.story.ui.fragment.MenuSetFragment;
import com.melnodex.child.story.ui.fragment.SleepSetFragment;
import com.melnodex.child.story.ui.fragment.WebViewFrg;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.util.AppConstants;
import com.melnodex.child.story.util.CacheCleaner;
import com.melnodex.ui.widget.duodialog.DialogButton;
import com.melnodex.ui.widget.duodialog.DuoDialog;

public class MenuController implements View.OnClickListener, ResultCallback {
    private final String logTag = "MenuController";

    private FragmentActivity activity;

    /**
     * Static, so it is shared by all instances and outlives a single controller; onResult returns
     * early while it is null.
     */
    public static View mView;

    private TextView downloadDirText;

    public MenuController() {
    }

    public MenuController(final View view, FragmentActivity activity) {
        Logger.debug(logTag, "MenuController()");
        this.activity = activity;
        mView = view;
        AppConstants.VIEW_MENU_SHOWED = true;
        initViews();
    }

    public void onMenuHidden() {
        AppConstants.VIEW_MENU_SHOWED = false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            // Most rows go through FragmentNavigator.replaceFragment into the same container,
            // app_child_layout.
            case R.id.menu_sleep_time_set: {
                FragmentNavigator.replaceFragment(activity, R.id.app_child_layout, new SleepSetFragment());
                break;
            }
            case R.id.menu_sleep_sets_set: {
                FragmentNavigator.replaceFragment(activity, R.id.app_child_layout, new MenuSetFragment());
                break;
            }
            case R.id.menu_download_dir_layout: {
                // The directory picker opens only while external storage is MEDIA_MOUNTED; it
                // starts at the default download path and is put on the back stack so Back returns
                // to the menu.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
                    ft.replace(R.id.app_child_layout, DownloadDirFragment.newInstance(DownloadPaths.getDefaultDownloadPath()));
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.addToBackStack(null);
                    ft.commit();
                } else {
                    ToastUtils2.show(AppConstants.TIP_NO_SDCARD);
                }
                break;
            }
            case R.id.menu_praise: {
                // When no installed app handles the market link, startActivity throws, which is
                // caught here and reported with a toast.
                try {
                    // 这里的本应用的包名
                    String mAddress = "market://details?id=com.melnodex.child.story";
                    Intent marketIntent = new Intent("android.intent.action.VIEW");
                    marketIntent.setData(Uri.parse(mAddress));
                    activity.startActivity(marketIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtils2.show("未找到合适的应用商店");
                }
                break;
            }
            case R.id.menu_private_policy: {
                Fragment frg = new WebViewFrg();
                // The page address reaches WebViewFrg inside the bundle built by CommonBean with
                // "menu" and 0.
                CommonBean bean = new CommonBean();
                bean.webUrl = "http://www.kidsapp.example/privacy/policy.html";
                frg.setArguments(bean.buildBundle("menu", 0));
                FragmentNavigator.replaceFragment(activity, R.id.app_child_layout, frg);
                break;
            }
            case R.id.menu_feedback: {
                FragmentNavigator.replaceFragment(activity, R.id.app_child_layout, new FeedbackFragment());
                break;
            }
            case R.id.menu_about: {
                FragmentNavigator.replaceFragment(activity, R.id.app_child_layout, new AboutFragment());
                break;
            }
            case R.id.menu_exit: {
                // Exits the program as QuitAppPopup's 退出 does: the grade resets, the screens close.
                GradeSelectController.reset();
                activity.finish();
                // Finishes both the hosting activity and the running MainActivity instance.
                MainActivity.Instance.finish();
                break;
            }
            case R.id.menu_clear_cache: {
                // The cache is cleared only from the confirm button; the cancel button has no
                // handler.
                DuoDialog.create(activity, R.id.common_dialog).show("提示", "您确定要清除缓存吗？",
                        new DialogButton("确定", new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // Shows the summary text returned by CacheCleaner after it clears
                                // the cache.
                                ToastUtils2.showMessage(
                                        CacheCleaner.clearCacheAndSummarize(
                                                activity));
                            }
                        }),
                        new DialogButton("取消", null));
                break;
            }
            default:
                break;
        }
    }

    /**
     * Called through DataManager2 after initViews registered this object; mirrors the flag into
     * the night checkbox, or does nothing while mView is null.
     */
    @Override
    public void onResult(boolean serverIsFirst) {
        if (mView == null) {
            return;
        }
        if (serverIsFirst) {
            ((CheckBox) mView.findViewById(R.id.menu_night_check)).setChecked(true);
        } else {
            ((CheckBox) mView.findViewById(R.id.menu_night_check)).setChecked(false);
        }

    }

    /**
     * Needs mView set first; it registers the callback again each time it runs.
     */
    public void initViews() {
        DataManager2.getInstance().addCallback(this);
        downloadDirText = mView.findViewById(R.id.menu_download_dir);
        downloadDirText.setText(DownloadPaths.getDefaultDownloadPath());
        mView.findViewById(R.id.menu_private_policy).setOnClickListener(this);
        mView.findViewById(R.id.menu_sleep_time_set).setOnClickListener(this);
        mView.findViewById(R.id.menu_sleep_sets_set).setOnClickListener(this);
        mView.findViewById(R.id.menu_feedback).setOnClickListener(this);
        mView.findViewById(R.id.menu_download_dir_layout).setOnClickListener(this);
        // For one distribution channel value the rate row and its divider are hidden and get no
        // click handler.
        if ("xiaomi".equals(AppEnvironment.UMENG_CHANNEL)) {
            mView.findViewById(R.id.menu_praise).setVisibility(View.GONE);
            mView.findViewById(R.id.menue_praise_divider).setVisibility(View.GONE);
        } else {
            mView.findViewById(R.id.menu_praise).setVisibility(View.VISIBLE);
            mView.findViewById(R.id.menu_praise).setOnClickListener(this);
        }
        mView.findViewById(R.id.menu_about).setOnClickListener(this);
        mView.findViewById(R.id.menu_exit).setOnClickListener(this);
        mView.findViewById(R.id.menu_clear_cache).setOnClickListener(this);

        // The last argument is the default used when the preference is absent: earphone-pause
        // starts on, the other two start off.
        bindCheckBox(R.id.menu_night_check, "sp_night_model", false);
        bindCheckBox(R.id.menu_earphone_pull_check, "sp_headphone_pause", true);
        bindCheckBox(R.id.menu_delete_download_check, "sp_del_download_with_file", false);
    }

    /**
     * Writes back only the earphone and delete-download checkboxes; changes to the night checkbox
     * are not saved by this listener.
     */
    private CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();
            if (id == R.id.menu_earphone_pull_check) {
                PrefUtils.putBoolean("sp_headphone_pause", isChecked);
            } else if (id == R.id.menu_delete_download_check) {
                PrefUtils.putBoolean("sp_del_download_with_file", isChecked);
            }
        }
    };

    private void bindCheckBox(int id, String key, boolean defaultValue) {
        CheckBox cb = mView.findViewById(id);
        // The listener is attached before setChecked, so restoring a stored true also fires it and
        // writes the same value back for the two saved keys.
        cb.setOnCheckedChangeListener(checkListener);
        cb.setChecked(PrefUtils.getBoolean(key, defaultValue));
    }
}
