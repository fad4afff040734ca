/*
 * Builds a page shell for fragments: a shared layout with an optional header bar, a status-bar
 * strip and a content panel that each subclass fills through createContent. onCreate reads the
 * bean and the status flag from the arguments. The final onCreateView then inflates the shell,
 * sets up the header, inserts the content, adds shadows and sizes the status strip, in that order.
 * Subclasses shape the page by overriding getTitle, the button hooks and the shadow checks; an
 * empty title means no header and, by default, no shadows.
 */
package com.melnodex.child.story.ui.fragment;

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
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.PermissionHost;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.widget.DuoImageView;

public abstract class BaseTitleFragment extends InputMethodFragment {
    /**
     * Argument key read in onCreate; false hides the status strip because applyStatusBarStyle then
     * does nothing.
     */
    public static final String KEY_BUNDLE_SHOW_STATUS = "showstatus";
    /**
     * Set from the arguments when they hold a "Rid" key, or assigned directly by factory methods
     * in subclasses; it may stay null.
     */
    public CommonBean bean;
    protected View headerLayout;
    protected TextView titleView;
    protected DuoImageView leftButton, rightButton;
    protected boolean showStatus = true;
    private View statusLayout;
    /**
     * Shared by both header buttons and routed by view id, so a click only reaches onLeftClick or
     * onRightClick from a view carrying one of these two ids.
     */
    private View.OnClickListener navClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_left_btn:
                    onLeftClick();
                    break;

                case R.id.iv_right_btn:
                    onRightClick();
                    break;
            }
        }
    };
    private LayoutInflater inflater = null;
    private RelativeLayout contentPanel = null;
    protected View rootView;

    /**
     * Each shadow is a plain view 20 pixels tall, pinned to the bottom or top of the content
     * panel; it is added after the content view, so it draws above it.
     */
    private void addShadows() {
        if (shouldShowBottomShadow()) {
            View view = new View(getHostActivity());
            view.setBackgroundResource(R.drawable.shadow_upward);
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 20);
            rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
            contentPanel.addView(view, rp);
        }

        if (shouldShowTopShadow()) {
            View view = new View(getHostActivity());
            view.setBackgroundResource(R.drawable.shadow_downward);
            RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 20);
            rp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
            contentPanel.addView(view, rp);
        }
    }

    private void addContentView() {
        View contentView = createContent(contentPanel);
        // Index 0 places the content below any children already in the panel, and MATCH_PARENT on
        // both axes makes it fill the panel.
        contentPanel.addView(contentView, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Create the content view of this fragment instance.
     *
     * @param parent The panel that will hold the content view.
     * @return The content view.
     */
    protected abstract View createContent(ViewGroup parent);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            // The whole bean is rebuilt from the bundle only when "Rid" is present; otherwise bean
            // keeps whatever a factory method set.
            if (b.containsKey("Rid"))
                bean = CommonBean.fromBundle(b);
            if (b.containsKey(KEY_BUNDLE_SHOW_STATUS))
                showStatus = b.getBoolean(KEY_BUNDLE_SHOW_STATUS);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle saved) {
        View root = inflater.inflate(R.layout.base_title_fragment, parent, false);
        rootView = root;
        contentPanel = root.findViewById(R.id.content_panel);
        statusLayout = root.findViewById(R.id.status_layout);
        // The header must be set up before addShadows, since the default shadow checks read
        // headerLayout, which initHeader assigns.
        initHeader(root);
        addContentView();
        addShadows();
        setupStatusBar();
        return rootView;
    }

    protected LayoutInflater getInflater() {
        if (inflater == null)
            inflater = LayoutInflater.from(getHostActivity());
        return inflater;
    }

    protected void initHeader(View view) {
        String title = getTitle();
        // With no title the header stub is never inflated, which leaves headerLayout, titleView
        // and both buttons null.
        if (StringUtils.isEmpty(title))
            return;

        ViewStub overlay = view.findViewById(R.id.header_layout_panel);
        overlay.inflate();
        view.findViewById(R.id.header_layout_panel_fake).setVisibility(View.VISIBLE);

        headerLayout = view.findViewById(R.id.header_layout);

        titleView = view.findViewById(R.id.tv_fragment_title);
        titleView.setText(title);
        leftButton = view.findViewById(R.id.iv_left_btn);
        // A header layout without these ids leaves the button null, and its listener and init hook
        // are then skipped.
        if (leftButton != null) {
            leftButton.setOnClickListener(navClickListener);
            onLeftButtonInit();
        }

        rightButton = view.findViewById(R.id.iv_right_btn);
        if (rightButton != null) {
            rightButton.setOnClickListener(navClickListener);
            onRightButtonInit();
        }
    }

    protected void onLeftButtonInit() {
    }

    protected void onRightButtonInit() {
    }

    /**
     * Inside a ContainerActivity the left button closes the whole activity; anywhere else it pops
     * this fragment through the navigator.
     */
    protected void onLeftClick() {
        if (getActivity() instanceof ContainerActivity) {
            getActivity().finish();
        } else
            FragmentNavigator.popFragment(getHostActivity());
    }

    protected void onRightClick() {
    }

    protected void onReload() {
    }

    protected boolean isStatusBarTranslucent() {
        return true;
    }

    protected void setupStatusBar() {
        FragmentActivity activity = getHostActivity();
        // Only hosts that implement PermissionHost supply a value; with any other host the strip
        // keeps its layout height.
        if (activity != null && activity instanceof PermissionHost) {
            int pageId = ((PermissionHost) activity).getPageId();
            applyStatusBarHeight(pageId);
        }
    }


    /**
     * Applies the given color and height to the status bar area of this fragment.
     */
    protected void applyStatusBarStyle(int color, int height) {
        // All three must hold: status shown, a non-zero height and a strip found in the layout.
        // Otherwise the call does nothing, including the action bar update.
        if (showStatus && height != 0 && statusLayout != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) statusLayout.getLayoutParams();
            lp.height = height;
            statusLayout.setLayoutParams(lp);
            statusLayout.setBackgroundColor(color);
            if (getStoryActivity() != null)
                getStoryActivity().setActionBarShown(isStatusBarTranslucent());
        }
    }

    /**
     * Return the title of this fragment.
     *
     * @return The fragment's title
     */
    protected String getTitle() {
        return null;
    }

    /**
     * @return true to add a shadow at the top of the content, otherwise false
     */
    protected boolean shouldShowTopShadow() {
        // True only when initHeader inflated a header, that is when getTitle returned a non-empty
        // string.
        return headerLayout != null;
    }

    /**
     * @return true to add a shadow at the bottom of the content, otherwise false
     */
    protected boolean shouldShowBottomShadow() {
        return headerLayout != null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    protected void applyStatusBarHeight(int pageId) {
        // The host's page id is used as the strip height, with color 0, which is fully
        // transparent; 0 or a negative value leaves the strip untouched.
        if (pageId > 0) {
            applyStatusBarStyle(0, pageId);
        }
    }
}
