/*
 * Base frame for titled pages. onCreateView inflates a shared layout, then adds in fixed order an
 * optional header, an optional play control panel, the subclass content from createContentView,
 * edge shadows and the status strip. Subclasses turn the optional parts on through getTitleText,
 * isPlayPanelEnabled, hasTopShadow and hasBottomShadow, and handle header buttons through the
 * onLeft and onRight hooks. Arguments may carry a content bean and a flag that stops status strip
 * sizing. When the play panel is enabled, the fragment listens for play mode changes and registers
 * its panel with the shared play controller, removing both in onDestroy.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.messagemgr.ObserverType;
import com.melnodex.child.story.ui.activity.PermissionHost;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.widget.DuoImageView;

import com.melnodex.child.story.messagemgr.observer.PlayMessage;

public abstract class BaseTitleFrg extends BaseFragment {
    /**
     * Argument key read in onCreate; false stops applyStatusHeight from resizing the status strip.
     */
    public static final String KEY_BUNDLE_SHOW_STATUS = "showstatus";
    protected DuoImageView leftButton, rightButton;
    protected TextView titleView;
    protected View headerLayout;
    protected View rootView;
    /**
     * Rebuilt from the arguments in onCreate when they contain the "Rid" key; null otherwise.
     */
    protected CommonBean contentBean;
    protected boolean showStatus = true;

    /**
     * Shared by both header buttons; it dispatches on the view id to the matching hook.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_left_btn:
                    onLeftButtonClick();
                    break;
                case R.id.iv_right_btn:
                    onRightButtonClick();
                    break;
            }
        }
    };

    /**
     * Refreshes the play mode icon only once a panel exists, and only when the change is not a
     * resume.
     */
    private PlayMessage playObserver = new PlayMessage() {
        @Override
        public void onPlayModeChanged(boolean resume) {
            if (playController != null) {
                if (!resume) {
                    playController.updatePlayModeIcon();
                }
            }
        }
    };

    private com.melnodex.child.story.ui.controller.PlayControlPanel playController = null;
    private LayoutInflater inflater = null;
    private RelativeLayout contentPanel = null;
    private View statusLayout;

    protected String getTitleText() {
        return null;
    }

    /**
     * Inflates the panel stub and hides its placeholder. A panel left from an earlier view is
     * removed from the shared play controller before the new one is added, so repeated view
     * creation leaves one registered panel.
     */
    private void initPlayController(View rootView) {
        if (!isPlayPanelEnabled()) {
            return;
        }

        ((ViewStub) rootView.findViewById(R.id.play_ctr_panel)).inflate();
        View fakePanel = rootView.findViewById(R.id.play_ctr_panel_fake);
        // Invisible rather than gone, so the placeholder still takes up its space in the layout.
        fakePanel.setVisibility(View.INVISIBLE);

        if (playController != null) {
            MainPlayController.getInstanceForContext(getHostActivity()).removeListener(playController);
        }
        playController = new com.melnodex.child.story.ui.controller.PlayControlPanel(getHostActivity());
        playController.bindViews(rootView);
        MainPlayController.getInstanceForContext(getHostActivity()).addListener(playController);
    }

    protected boolean isPlayPanelEnabled() {
        return false;
    }

    protected void onLeftButtonReady() {

    }

    protected void onRightButtonReady() {

    }

    /**
     * Called once per onCreateView with the content panel as parent; the returned view goes in at
     * index 0, beneath the shadows added later.
     */
    protected abstract View createContentView(ViewGroup container);

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            if (arguments.containsKey("Rid")) {
                contentBean = CommonBean.fromBundle(arguments);
            }
            if (arguments.containsKey(KEY_BUNDLE_SHOW_STATUS)) {
                showStatus = arguments.getBoolean(KEY_BUNDLE_SHOW_STATUS);
            }
        }

        // Detached in onDestroy under the same isPlayPanelEnabled check.
        if (isPlayPanelEnabled()) {
            MessageManager.getInstance().attach(ObserverType.OBSERVER_PLAY, playObserver);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.base_title_fragment, container, false);
        contentPanel = rootView.findViewById(R.id.content_panel);
        statusLayout = rootView.findViewById(com.melnodex.games.aiword.R.id.status_layout);

        // initHeader must run before addShadows, because both shadow checks look at headerLayout,
        // which only initHeader sets.
        initHeader(rootView);
        initPlayController(rootView);
        addContentView();
        addShadows();
        setupStatusBar();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (isPlayPanelEnabled()) {
            MessageManager.getInstance().detach(ObserverType.OBSERVER_PLAY, playObserver);
        }

        MainPlayController.getInstanceForContext(getHostActivity()).removeListener(playController);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (playController != null) {
            playController.setLyricVisible(false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Created once and reused, built from the host activity.
     */
    protected LayoutInflater getInflater() {
        if (inflater == null) {
            inflater = LayoutInflater.from(getHostActivity());
        }
        return inflater;
    }

    /**
     * The header is built only when getTitleText returns non-empty text. Otherwise headerLayout,
     * titleView and both buttons stay null, and no shadows are added.
     */
    protected void initHeader(View rootView) {
        String title = getTitleText();
        if (StringUtils.isEmpty(title)) {
            return;
        }

        ((ViewStub) rootView.findViewById(R.id.header_layout_panel)).inflate();
        View fakePanel = rootView.findViewById(R.id.header_layout_panel_fake);
        // Unlike the play panel placeholder, this one is made visible.
        fakePanel.setVisibility(View.VISIBLE);
        headerLayout = rootView.findViewById(R.id.header_layout);

        titleView = rootView.findViewById(R.id.tv_fragment_title);
        titleView.setText(title);

        leftButton = rootView.findViewById(R.id.iv_left_btn);
        // Each ready hook runs only for a button found in the header layout, after its click
        // listener is set.
        if (leftButton != null) {
            leftButton.setOnClickListener(clickListener);
            onLeftButtonReady();
        }

        rightButton = rootView.findViewById(R.id.iv_right_btn);
        if (rightButton != null) {
            rightButton.setOnClickListener(clickListener);
            onRightButtonReady();
        }
    }

    protected boolean shouldUseSkin() {
        return true;
    }

    protected void onLeftButtonClick() {
        // Default back behaviour pops this fragment through FragmentNavigator.
        FragmentNavigator.popFragment(getHostActivity());
    }

    protected void onRightButtonClick() {

    }

    protected boolean hasTopShadow() {
        return headerLayout != null;
    }

    protected boolean hasBottomShadow() {
        return headerLayout != null;
    }

    protected void applyTransparentBackground() {
        if (contentPanel != null) {
            contentPanel.setBackgroundColor(0);
        }

        if (rootView != null) {
            rootView.setBackgroundColor(0);
        }
    }

    /**
     * Only a host that implements PermissionHost supplies a height, taken from its getPageId.
     */
    protected void setupStatusBar() {
        FragmentActivity activity = getHostActivity();
        if (activity == null || !(activity instanceof PermissionHost)) {
            return;
        }

        applyStatusBarHeight(((PermissionHost) activity).getPageId());
    }

    protected void applyStatusBarHeight(int height) {
        // A height of zero or less is ignored; a positive one sizes the strip with colour 0, which
        // is transparent.
        if (height > 0) {
            applyStatusHeight(0, height);
        }
    }

    protected void applyStatusHeight(int color, int height) {
        // Skipped when the arguments turned status off, when the height is zero, or when the
        // layout has no status view. The cast needs the strip's parent to be a RelativeLayout.
        if (!showStatus || height == 0 || statusLayout == null) {
            return;
        }

        RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) statusLayout.getLayoutParams();
        lps.height = height;
        statusLayout.setLayoutParams(lps);
        statusLayout.setBackgroundColor(color);

        if (getBaseActivity() != null) {
            // Action bar visibility follows shouldUseSkin, which subclasses may tie to the current
            // skin.
            getBaseActivity().setActionBarShown(shouldUseSkin());
        }
    }

    private void addShadows() {
        // 完成shadow
        if (hasBottomShadow()) {
            View bs = new View(getHostActivity());
            bs.setBackgroundResource(R.drawable.shadow_upward);
            // The 20 is in raw pixels, not density-scaled.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 20);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            contentPanel.addView(bs, lp);
        }

        if (hasTopShadow()) {
            View ts = new View(getHostActivity());
            ts.setBackgroundResource(com.melnodex.games.aiword.R.drawable.shadow_downward);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 20);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
            contentPanel.addView(ts, lp);
        }
    }

    private void addContentView() {
        View contentView = createContentView(contentPanel);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Inserted at index 0, so the shadows added afterwards are drawn over it.
        contentPanel.addView(contentView, 0, layoutParams);
    }
}
