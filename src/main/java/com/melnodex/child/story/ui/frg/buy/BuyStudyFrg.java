package com.melnodex.child.story.ui.frg.buy;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.Callbacks.ResultCallback;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.messagemgr.ObserverType;
import com.melnodex.child.story.messagemgr.events.StudyEvents;
import com.melnodex.child.story.messagemgr.observer.PayObserver;
import com.melnodex.child.story.pay.PayManager;
import com.melnodex.child.story.pay.data.PayChannelType;
import com.melnodex.child.story.ui.fragment.BaseTitleFragment;
import com.melnodex.child.story.ui.util.loadImage.ImageLoaderManager;
import com.melnodex.child.story.ui.view.popup.PayChannelPopup;

import org.greenrobot.eventbus.EventBus;

/**
 * Buys one paid course or game (the bean), opened by ContainerActivity.startBuyStudy after the
 * parents' quiz. It shows the course with its price; the buy button asks for the pay channel,
 * signs the user in when needed and orders the course through PayManager.buyAlbum. When the pay
 * result comes back paid, PayManager has already asked PurchaseLockManager to refresh the locks;
 * this page then tells the course page (StudyListEvent) and closes.
 */
public class BuyStudyFrg extends BaseTitleFragment implements View.OnClickListener {
    private static final String ARG_FROM_TYPE = "buy_from_type";

    /**
     * Where the purchase was started (3: the course's detail page); sent as the order's source.
     */
    private int fromType;

    private final PayObserver payObserver = new PayObserver() {
        @Override
        public void onBuyVip(String src, int rid) {
        }

        @Override
        public void onPayStateChanged(PayChannelType channel, boolean success) {
            // When unpaid, the page stays open so the user can pick a channel and try again.
            if (!success) {
                ToastUtils2.show("支付未完成");
                return;
            }
            ToastUtils2.show("购买成功");
            // Posted before finishing, so the course page learns of the purchase even though this
            // page closes right after.
            EventBus.getDefault().post(new StudyEvents.StudyListEvent(null));
            Activity activity = getActivity();
            // The result can arrive after the fragment is detached; getActivity() is then null,
            // and nothing is closed.
            if (activity != null) {
                activity.finish();
            }
        }
    };

    public static BuyStudyFrg newInstance(CommonBean bean, int fromType) {
        BuyStudyFrg fragment = new BuyStudyFrg();
        Bundle args = bean.toBundle();
        args.putInt(ARG_FROM_TYPE, fromType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing extra defaults to 3, the detail page. With no arguments at all, fromType
            // stays 0.
            fromType = getArguments().getInt(ARG_FROM_TYPE, 3);
        }
        // Attached for the fragment's whole life, not just while it is visible. A result that
        // arrives while another screen is on top therefore still closes this page.
        MessageManager.getInstance().attach(ObserverType.OBSERVER_PAY, payObserver);
    }

    @Override
    public void onDestroy() {
        MessageManager.getInstance().detach(ObserverType.OBSERVER_PAY, payObserver);
        super.onDestroy();
    }

    @Override
    protected String getTitle() {
        return "购买课程";
    }

    @Override
    protected View createContent(ViewGroup parent) {
        View root = getInflater().inflate(R.layout.frg_buy_study, parent, false);
        // Without a bean, the page shows only its layout and the buy button, and onClick ignores
        // that button.
        if (bean != null) {
            ((TextView) root.findViewById(R.id.tv_title)).setText(bean.title);
            ((TextView) root.findViewById(R.id.tv_desc)).setText(bean.desc);
            ((TextView) root.findViewById(R.id.tv_price)).setText("¥" + bean.price / 100.0);
            ImageLoaderManager.getInstance().displayImageDefault(
                    (ImageView) root.findViewById(R.id.iv_cover), bean.imageUrl);
        }
        root.findViewById(R.id.tv_buy).setOnClickListener(this);
        return root;
    }

    @Override
    public void onClick(View v) {
        // With no bean there is nothing to order, so the tap does nothing.
        if (v.getId() != R.id.tv_buy || bean == null) {
            return;
        }
        final Activity activity = getHostActivity();
        PayChannelPopup.getInstance(activity, new PayChannelPopup.OnChannelSelectedListener() {
            @Override
            public void onPayChannelSelected(final PayChannelType payChannel) {
                // buyAlbum needs a signed-in user; the order starts once there is one.
                UserManager.getInstance().requireLogin(activity, new ResultCallback<DuoUser>() {
                    @Override
                    public DuoUser onResult(DuoUser user, Object extras) {
                        if (user != null) {
                            // The order source is "buystudy_" plus fromType, for example
                            // "buystudy_3" from the detail page.
                            PayManager.buyAlbum(activity, payChannel, bean.tableId, "buystudy_" + fromType,
                                    bean.tableId, 0, bean.rootId, bean.gType, bean.method);
                        }
                        return user;
                    }
                });
            }
        }).show(rootView);
    }
}
