/*
 * Picks one promotional entry from a page of beans, fills a list-header layout with it, and routes
 * taps on it. A caller first inflates the layout with createHeaderView, then passes the page to
 * showHeaderAd. showHeaderAd takes the first bean whose style and action codes are below the MAX
 * sentinels, and drops it if it is an already-tapped extra entry or an install-type entry whose
 * package is present. Otherwise bindHeaderAd fills one of three layout variants by viewStyle and
 * attaches a click handler that dispatches on extraInt7. Tapped extra entries are kept in a
 * preference string of ids joined by '|', so they stay hidden afterwards.
 */
package com.melnodex.child.story.ui.view;

import android.app.Activity;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnodex.base.utils.AppLauncher;
import com.melnodex.base.utils.PrefUtils;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.PagedList;
import com.melnodex.child.story.data.parser.JsonBundles;
import com.melnodex.child.story.messagemgr.events.FragmentEvents;
import com.melnodex.child.story.thirdparty.cocos.NativeInteraction;
import com.melnodex.child.story.thirdparty.umeng.UmengShareHelper;
import com.melnodex.child.story.ui.fragment.WebViewFrg;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.util.PageRouter;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.core.utils.StringUtils;

import java.util.HashSet;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class HeaderAdController {
    /**
     * Told when an entry is bound and when a tapped extra entry is used up; while null, neither
     * event is reported.
     */
    private HeaderAdListener listener = null;
    /**
     * Holds the inner container found by createHeaderView, not the inflated root; bindHeaderAd
     * dereferences it, so createHeaderView must run before showHeaderAd.
     */
    private View headerView;
    private Activity activity;

    public HeaderAdController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Appends the id to the stored '|'-joined list unless it is already there, so each id is
     * stored at most once. For example, a stored "12|40" with adId 7 becomes "12|40|7", and an
     * empty value becomes just "7".
     */
    private void markAdClicked(int adId) {
        final String KEY_CLICKED = "key_already_click_ad_ids";
        String clikedId = PrefUtils.getString(KEY_CLICKED, "");
        HashSet<Integer> clickedSet = parseClickedIds(clikedId);
        if (clickedSet != null && clickedSet.contains(adId)) {
            return;
        }
        clikedId = StringUtils.isEmpty(clikedId) ? String.valueOf(adId) : clikedId + "|" + String.valueOf(adId);
        PrefUtils.putString(KEY_CLICKED, clikedId);
    }

    /**
     * Reads and parses the whole stored list on every call, under the same key that markAdClicked
     * writes.
     */
    private boolean isAdClicked(int adId) {
        final String KEY_CLICKED = "key_already_click_ad_ids";
        String clikedId = PrefUtils.getString(KEY_CLICKED, "");
        HashSet<Integer> clickedSet = parseClickedIds(clikedId);
        if (clickedSet != null && clickedSet.contains(adId)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the first bean with viewStyle below 4 and extraInt7 below 6, skipping the rest. A
     * bean with viewStyle 4 or extraInt7 6 is passed over, and a null list or one with no
     * qualifying bean gives null.
     */
    private CommonBean pickFirstValidAd(PagedList<CommonBean> list) {
        if (list == null) {
            return null;
        }
        for (CommonBean bean : list) {
            if (bean.viewStyle >= HeaderAdStyle.MAX.code() || bean.extraInt7 >= HeaderAdAction.MAX.code()) {
                continue;
            }
            return bean;
        }
        return null;
    }

    /**
     * The '|' is escaped because split takes a regular expression. Pieces that do not parse as
     * integers are dropped silently, so "3|x|3" yields the set {3}.
     */
    private HashSet<Integer> parseClickedIds(String joinedIds) {
        HashSet<Integer> uniqIdSet = new HashSet<>();
        String[] ids = joinedIds.split("\\|");
        if (ids == null || ids.length == 0) {
            return uniqIdSet;
        }
        for (String id : ids) {
            try {
                int idNo = Integer.parseInt(id);
                if (!uniqIdSet.contains(idNo)) {
                    uniqIdSet.add(idNo);
                }
            } catch (Exception e) {
            }
        }
        return uniqIdSet;
    }

    private void bindHeaderAd(CommonBean parentBean, CommonBean adBean) {
        // The listener hears about the bound entry before any view is filled.
        if (listener != null) {
            listener.onAdBound(adBean);
        }

        HeaderAdClickHandler headerAdClickHandler = new HeaderAdClickHandler(parentBean, adBean);
        ImageView avaterView = headerView.findViewById(R.id.item_avater);
        // The avatar image is loaded only for styles 1 and 2 with a non-empty imageUrl, with a
        // placeholder drawable shown while it loads; every other case hides the avatar.
        if (HeaderAdStyle.Style2.code() == adBean.viewStyle || HeaderAdStyle.Style1.code() == adBean.viewStyle) {
            if (!StringUtils.isEmpty(adBean.imageUrl)) {
                ImageLoaderManager.getInstance().displayImage2(avaterView, adBean.imageUrl, ImageLoaderManager.createPlaceholderOptions(R.drawable.tdd_default_avater));
            } else {
                avaterView.setVisibility(View.GONE);
            }
        } else {
            avaterView.setVisibility(View.GONE);
        }
        // Style 3 hides both text layouts, shows a single full image, and removes the container
        // padding so the image fills the header.
        if (HeaderAdStyle.Style3.code() == adBean.viewStyle) {
            headerView.findViewById(R.id.ad_type_1_layout).setVisibility(View.GONE);
            headerView.findViewById(R.id.ad_type_2_layout).setVisibility(View.GONE);
            ImageView type3View = headerView.findViewById(R.id.ad_type_3_layout);
            type3View.setVisibility(View.VISIBLE);
            ImageLoaderManager.getInstance().displayImageDefault(type3View, adBean.imageUrl);
            headerView.setPadding(0, 0, 0, 0);
        } else if (HeaderAdStyle.Style2.code() == adBean.viewStyle) {
            headerView.findViewById(R.id.ad_type_1_layout).setVisibility(View.GONE);
            headerView.findViewById(R.id.ad_type_2_layout).setVisibility(View.VISIBLE);
            TextView itemTitle2 = headerView.findViewById(R.id.item_title_2);
            TextView itemSub2 = headerView.findViewById(R.id.item_subtitle_2);
            if (!StringUtils.isEmpty(adBean.title)) {
                itemTitle2.setText(adBean.title);
            } else {
                itemTitle2.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(adBean.extraStr5)) {
                itemSub2.setText(adBean.extraStr5);
            } else {
                itemSub2.setVisibility(View.GONE);
            }
        } else {
            // Any other style code below 4, style 1 included, uses the product-card layout: price
            // from extraInt4 and sales count from extraInt6.
            headerView.findViewById(R.id.ad_type_1_layout).setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.ad_type_2_layout).setVisibility(View.GONE);

            ImageView sourceIcon = headerView.findViewById(R.id.source_icon);
            TextView itemTitle = headerView.findViewById(R.id.item_title);
            TextView itemPrice = headerView.findViewById(R.id.item_price);
            TextView itemOrgPrice = headerView.findViewById(R.id.item_original_price);
            TextView itemSales = headerView.findViewById(R.id.item_sales);
            Button detailBtn = headerView.findViewById(R.id.button_detail);

            itemTitle.setText(adBean.title);
            itemPrice.setText("￥" + adBean.extraInt4);
            itemSales.setText(adBean.extraInt6 + "人购买");
            // A webTag of "tm" picks one source icon; any other value picks the other.
            if (adBean.webTag.equals("tm")) {
                sourceIcon.setImageResource(R.drawable.tdd_src_tmall);
            } else {
                sourceIcon.setImageResource(R.drawable.tdd_src_tb);
            }
            // The original price is shown struck through only when it is nonzero and differs from
            // the current price. For example, 59 against 39 is shown, while 39 against 39 or 0 is
            // hidden.
            if (adBean.extraInt5 != 0 && adBean.extraInt5 != adBean.extraInt4) {
                itemOrgPrice.setVisibility(View.VISIBLE);
                String org = "原价:" + adBean.extraInt5;
                SpannableString buffer = new SpannableString(org);
                StrikethroughSpan mspan = new StrikethroughSpan();
                buffer.setSpan(mspan, 0, org.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                itemOrgPrice.setText(buffer);
            } else {
                itemOrgPrice.setVisibility(View.GONE);
            }
            // The detail button shares the header's click handler, so both trigger the same
            // action.
            detailBtn.setOnClickListener(headerAdClickHandler);
        }

        // A show event with the tableId is logged on every bind, including repeated binds of the
        // same entry.
        UmengShareHelper.logEventWithValue("HeaderAdShow", "" + adBean.tableId);
        headerView.setOnClickListener(headerAdClickHandler);
    }

    public View createHeaderView() {
        // Inflated without a parent, so the caller must attach the returned root view itself.
        View headerLayout = activity.getLayoutInflater().inflate(R.layout.view_ad_header_cathome, null);
        headerView = headerLayout.findViewById(R.id.layout_container);
        return headerLayout;
    }

    public void showHeaderAd(CommonBean parentBean, PagedList<CommonBean> list) {
        CommonBean adBean = pickFirstValidAd(list);
        if (adBean == null) {
            return;
        }
        // Only extra entries are suppressed after a tap; regular entries keep showing.
        if (adBean.isExtra && isAdClicked(adBean.tableId)) {
            return;
        }
        // For the market-download action, extraStr3 is checked as an installed package name. If
        // the app is present, or there is no activity to check with, nothing is bound and the
        // header keeps its prior state.
        if (HeaderAdAction.Action5.code() == adBean.extraInt7) {
            if (activity == null) {
                return;
            }
            if (AppLauncher.isAppInstalled(activity, adBean.extraStr3)) {
                return;
            }
        }

        bindHeaderAd(parentBean, adBean);
    }

    public View getHeaderView() {
        return headerView;
    }

    public void setListener(HeaderAdListener listener) {
        this.listener = listener;
    }

    /**
     * The codes match CommonBean.viewStyle, and MAX is the exclusive upper bound that
     * pickFirstValidAd enforces.
     */
    enum HeaderAdStyle {
        Style1(1), // 有头像
        Style2(2), // 有头像，标题和副标题
        Style3(3), // 广告图
        MAX(4);

        private int mCode;

        HeaderAdStyle(int code) {
            this.mCode = code;
        }

        public int code() {
            return mCode;
        }
    }

    /**
     * The codes match CommonBean.extraInt7, which selects the tap action; MAX is the exclusive
     * upper bound.
     */
    enum HeaderAdAction {
        Action1(1),
        Action2(2),// 链接h5
        Action3(3),
        Action4(4),// 跳转app内页
        Action5(5),// 跳转应用市场下载
        MAX(6);

        private int mCode;

        HeaderAdAction(int code) {
            this.mCode = code;
        }

        public int code() {
            return mCode;
        }
    }

    public interface HeaderAdListener {
        void onAdBound(CommonBean item);

        void onAdConsumed();

        void onClick(View v);
    }

    /**
     * Keeps the beans captured at bind time, so a tap acts on the entry that was bound even if a
     * later bind replaces it.
     */
    private class HeaderAdClickHandler implements View.OnClickListener {
        private CommonBean parentBean;
        private CommonBean clickedAd;

        public HeaderAdClickHandler(CommonBean parentBean, CommonBean clickedAd) {
            this.clickedAd = clickedAd;
            this.parentBean = parentBean;
        }

        @Override
        public void onClick(View v) {
            // Action 5 opens the app market for the package in extraStr3.
            if (HeaderAdAction.Action5.code() == clickedAd.extraInt7) {
                NativeInteraction.OpenMarket(clickedAd.extraStr3);
            } else if (HeaderAdAction.Action4.code() == clickedAd.extraInt7) {
                Class fragmentCls = null;
                try {
                    // Action 4 treats title as a class name and loads it without initialising it;
                    // it is used only if it is a Fragment subclass, and lookup failures simply
                    // skip the launch.
                    Class<?> cls = Class.forName(clickedAd.title, false, HeaderAdController.class.getClassLoader());
                    if (Fragment.class.isAssignableFrom(cls)) {
                        fragmentCls = cls;
                    }
                } catch (Exception e) {
                }
                if (fragmentCls != null) {
                    Bundle args = new Bundle();
                    if (clickedAd.extraStr5 != null) {
                        try {
                            // extraStr5 is parsed as JSON into the fragment arguments; malformed
                            // JSON leaves the arguments empty rather than cancelling the launch.
                            JSONObject json = new JSONObject(clickedAd.extraStr5);
                            args = JsonBundles.toBundle(json);
                        } catch (Exception e) {
                        }
                    }
                    // The fragment is not shown here; a launch event is posted on the default
                    // EventBus for a subscriber to handle.
                    EventBus.getDefault().post(new FragmentEvents.FragmentLaunchEvent(fragmentCls, args));
                }
            } else if (HeaderAdAction.Action3.code() == clickedAd.extraInt7) {
                // Action 3 opens an in-app web view, passing searchKey and title.
                PageRouter.openWebView(HeaderAdController.this.activity, clickedAd.searchKey, clickedAd.title);
            } else if (HeaderAdAction.Action2.code() == clickedAd.extraInt7) {
                AppLauncher.openUrl(activity, clickedAd.webUrl);
            } else {
                // Action 1, or any code not matched above, replaces the main content with a
                // WebViewFrg built from the bean, tagged "navad" and given the parent's rootId, or
                // 0 when there is no parent.
                Fragment targetFrg = new WebViewFrg();
                targetFrg.setArguments(clickedAd.buildBundle("navad", parentBean == null ? 0 : parentBean.rootId));
                FragmentNavigator.replaceMainContent(R.id.app_child_layout, targetFrg);
            }
            // Only extra entries are recorded and reported as consumed, so the listener can remove
            // the header and later showHeaderAd calls skip the entry.
            if (clickedAd.isExtra) {
                markAdClicked(clickedAd.tableId);
                if (HeaderAdController.this.listener != null) {
                    HeaderAdController.this.listener.onAdConsumed();
                }
            }

            // Every tap is logged, whichever action ran.
            UmengShareHelper.logEventWithValue("HeaderAdClick", "" + clickedAd.tableId);
        }
    }
}
