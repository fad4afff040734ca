/*
 * Base screen for managing lists of items in tabbed AudioListFragment pages, with an edit mode for
 * selecting and deleting items. onCreate looks up the views and then calls the subclass hooks
 * setupViews, getTitleText, bindTitles and bindFragments in a fixed order, before building the tab
 * indicator and the pager. Edit mode locks swiping and tab taps, and Back leaves edit mode before
 * it closes the screen. Selection callbacks from the current fragment update the select-all and
 * delete buttons. EventBus events refresh the text showing used and free storage.
 */
package com.melnodex.child.story.ui.activity;

import com.melnodex.child.story.messagemgr.events.BeanEvents;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melnodex.base.io.FileUtils;
import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.base.BaseActivity;
import com.melnodex.child.story.ui.frg.down.AudioListFragment;
import com.melnodex.child.story.ui.util.ActionThrottle;
import com.melnodex.child.story.ui.view.NoScrollViewPager;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseMgtActivity extends BaseActivity implements View.OnClickListener, AudioListFragment.SelectionListener {

    private TextView deleteButton;
    private TextView editButton;
    private TextView selectAllButton;
    private TextView sizeText;
    private View editBar, dividerView;

    private NoScrollViewPager viewPager;
    /**
     * Index of the page on screen, updated by the pager listener; every edit, select-all and
     * delete action goes to fragments.get(currentPage).
     */
    private int currentPage;
    private ArrayList<AudioListFragment> fragments = new ArrayList<>();

    private ArrayList<String> titles = new ArrayList<>();

    /**
     * While true, swiping is locked, tab taps are refused and Back leaves edit mode instead of
     * closing the activity.
     */
    private boolean editing = false;
    private boolean navigationEnabled = true;

    /**
     * Read from the "rootId" extra, 0 when absent, for subclasses to use.
     */
    protected int rootId;

    /**
     * Called after currentPage has been updated to position.
     */
    protected void onPageSelected(int position) {
    }

    protected String getTitleText() {
        return getResources().getString(R.string.play_history);
    }

    /**
     * Runs after the views are looked up and before the title and the tab titles are bound.
     */
    protected void setupViews() {

    }

    /**
     * Must fill titles before initIndicator runs, because the navigator adapter reads this list.
     */
    protected void bindTitles(ArrayList<String> titles) {

    }

    /**
     * Called from initViewPager before the adapter is set; list order is page order and must match
     * the titles.
     */
    protected void bindFragments(ArrayList<AudioListFragment> fragments) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_edit_activity);
        // Dark status-bar icons on a light bar need API 23 (M) or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        rootId = getIntent().getIntExtra("rootId", 0);

        viewPager = findViewById(R.id.view_pager);
        findViewById(R.id.v_back).setOnClickListener(this);

        editBar = findViewById(R.id.v_edit);
        dividerView = findViewById(R.id.divider_edit);

        editButton = findViewById(R.id.tv_edit);
        selectAllButton = findViewById(R.id.tv_all);
        deleteButton = findViewById(R.id.tv_del);
        sizeText = findViewById(R.id.tv_size);

        editButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);

        setupViews();

        ((TextView) findViewById(R.id.tv_title)).setText(getTitleText());
        bindTitles(titles);

        initIndicator();
        initViewPager();

        // Registered last and unregistered in onDestroy, so the @Subscribe methods only receive
        // events between those two points.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Filled by getTitleView; updateTitleColors recolours these views when edit mode changes.
     */
    ArrayList<ColorTransitionPagerTitleView> titleViews = new ArrayList<>();

    private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles == null ? 0 : titles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                final ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setNormalColor(getResources().getColor(R.color.edit_pager_text_normal));
                colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.btn_text_color_blue));
                colorTransitionPagerTitleView.setText(titles.get(index));
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tab taps are refused with a toast in edit mode, matching the swipe lock
                        // set by toggleEditMode.
                        if (editing) {
                            ToastUtils2.show("目前正在编辑状态，无法切换");
                            return;
                        }
                        viewPager.setCurrentItem(index);
                    }
                });
                // add(index, ...) inserts rather than replaces, so views must be created from
                // index 0 upward, and every call grows the list.
                titleViews.add(index, colorTransitionPagerTitleView);
                return colorTransitionPagerTitleView;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                indicator.setColors(getResources().getColor(R.color.btn_text_color_blue));
                return indicator;
            }
        });
        MagicIndicator magicIndicator = findViewById(R.id.magic_indicator);
        magicIndicator.setNavigator(commonNavigator);
        // Keeps the indicator in step with pager scrolling and page changes.
        ViewPagerHelper.bind(magicIndicator, viewPager);
    }

    private void initViewPager() {
        bindFragments(fragments);
        viewPager.setAdapter(new androidx.fragment.app.FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int pos) {
                return fragments.get(pos);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Stored before the subclass hook runs, so the hook already sees the new page.
                currentPage = i;
                BaseMgtActivity.this.onPageSelected(i);
            }
        });
    }

    /**
     * Showing the text refreshes it at once, because updateRemainSpace does nothing while the text
     * is hidden.
     */
    public void setSizeTextVisible(boolean visible) {
        if (visible) {
            sizeText.setVisibility(View.VISIBLE);
            updateRemainSpace();
        } else {
            sizeText.setVisibility(View.GONE);
        }
    }

    public void updateRemainSpace() {
        if (sizeText.getVisibility() != View.VISIBLE) {
            return;
        }

        // Used size is the downloaded cache plus the cache directory size; an empty formatted
        // string is shown as "0B".
        String usedSize = FileUtils.formatSize(com.melnodex.child.story.util.FileUtils.getDownloadedCacheSize()
                + com.melnodex.child.story.util.FileUtils.getCacheDirSize());
        String remainSpace = com.melnodex.child.story.util.FileUtils.getAvailableExternalSizeText();

        sizeText.setText(String.format(getResources().getString(R.string.remain_space),
                TextUtils.isEmpty(usedSize) ? "0B" : usedSize, remainSpace));
    }

    @Override
    public void onSelectionChanged(int totalCount, int selectCount) {
        // Example: 3 of 3 selected shows deselect all, and 0 of 0 also matches and shows deselect
        // all.
        if (selectCount == totalCount) {
            selectAllButton.setText(R.string.deselect_all);
        } else {
            selectAllButton.setText(R.string.select_all);
        }
        if (selectCount == 0) {
            deleteButton.setText(R.string.delete);
            // The 80 alpha prefix draws the delete label at about half opacity when nothing is
            // selected; the button itself stays clickable.
            deleteButton.setTextColor(Color.parseColor("#80ff6e6e"));
        } else {
            deleteButton.setText(String.format(getResources().getString(R.string.del_count), selectCount));
            deleteButton.setTextColor(Color.parseColor("#ff6e6e"));
        }
    }

    @Override
    public void onBackPressed() {
        if (editing) {
            toggleEditMode();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit:
                // canEdit gates the toggle in both directions, including when the button reads
                // cancel.
                if (canEdit()) {
                    toggleEditMode();
                }
                break;
            case R.id.tv_all:
                fragments.get(currentPage).toggleSelectAll();
                break;
            case R.id.tv_del:
                deleteSelected();
                break;
            case R.id.v_back:
                finish();
                break;
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownUpdateUI(BeanEvents.PlayBeanEvent event) {
        // Refreshes only when ActionThrottle.checkInterval passes for the key "DownUpdateF" with
        // 6000 ms, so frequent play events don't recompute the sizes each time.
        if (ActionThrottle.checkInterval("DownUpdateF", 6000L)) {
            updateRemainSpace();
        }
    }
    private boolean isNavigationEnabled() {
        return navigationEnabled;
    }

    /**
     * Leaves the current tab's colour alone and recolours the others. edit true restores the
     * normal colour and false dims them, which is why toggleEditMode passes false when it enters
     * edit mode.
     */
    private void updateTitleColors(boolean edit) {
        if (titleViews == null || titleViews.size() == 0) {
            return;
        }

        for (int i = 0; i < titleViews.size(); i++) {
            ColorTransitionPagerTitleView title = titleViews.get(i);

            if (title == null) {
                continue;
            }

            if (currentPage == i) {
                continue;
            }

            title.setTextColor(getResources().getColor(edit ? R.color.edit_pager_text_normal : R.color.edit_pager_text_unedit));
        }
    }

    private boolean canEdit() {
        // Edit mode is allowed only when the current fragment reports a selected count above zero;
        // otherwise a toast is shown and nothing changes.
        if (fragments.get(currentPage).getSelectedCount() <= 0) {
            ToastUtils2.show(getResources().getString(R.string.can_not_edit));
            return false;
        }
        return true;
    }

    private void toggleEditMode() {
        // Switches all parts of edit mode together: button label, edit bar and divider, the
        // fragment's edit mode, the swipe lock and the tab colours.
        editing = !editing;
        editButton.setText(getString(editing ? R.string.cancel : R.string.edit));
        editBar.setVisibility(editing ? View.VISIBLE : View.GONE);
        dividerView.setVisibility(editing ? View.VISIBLE : View.GONE);
        if (editing) {
            fragments.get(currentPage).setEditMode(true);
            viewPager.setNoScroll(true);
            updateTitleColors(false);
        } else {
            fragments.get(currentPage).setEditMode(false);
            viewPager.setNoScroll(false);
            updateTitleColors(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownDel(BeanEvents.RefreshBeanEvent event) {
        // Unlike onDownUpdateUI, every refresh event updates the size text with no throttling.
        updateRemainSpace();
    }

    private void deleteSelected() {
        fragments.get(currentPage).deleteSelected();
    }

    @Override
    public void onItemsEmpty() {
        // Toggles rather than forcing edit mode off, so it leaves edit mode only when editing is
        // on.
        toggleEditMode();
    }

    public void setNavigationEnabled(boolean actionable) {
        navigationEnabled = actionable;
    }
}
