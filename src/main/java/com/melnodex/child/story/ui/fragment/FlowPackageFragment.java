/*
 * Shows a monthly data-plan offer page built from coloured and resized text spans, with two
 * actions: one activates an existing plan and one orders it. Both actions go through openOrder,
 * which clears the back stack and opens FlowPackageOrderFragment with an act argument of 1 or 0.
 * Arguments read in onCreate set packageType, and createContent uses it to decide whether every
 * offer view is hidden.
 */
package com.melnodex.child.story.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.melnodex.base.log.Logger;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.App;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.ui.utils.ViewUtils;

public class FlowPackageFragment extends BaseTitleFragment implements
        View.OnClickListener {
    private static final String TAG = "FlowPackageFrg";

    /**
     * Read from the type argument. A value of 1 hides the title, tips, price, activate link and
     * order button, and any other value leaves them shown.
     */
    private int packageType = 0;
    private String source = "unknown";

    private void openOrder(int act) {
        Bundle args = new Bundle();
        // act tells the order page which flow to run: 1 comes from the activate link and 0 from
        // the order button.
        args.putInt("act", act);
        FragmentNavigator.clearBackStack(getActivity());
        FragmentNavigator.showMainFragment(Fragment.instantiate(App
                .getInstance(), FlowPackageOrderFragment.class.getName(),
                args), "FlowPkgOrderFrg");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 for a missing key, so a missing type keeps the offer
            // visible.
            packageType = bundle.getInt("type");
            source = bundle.getString("frm");
        }
    }

    @Override
    protected View createContent(ViewGroup parent) {
        Logger.debug(TAG, "onCreateView");
        View root = getInflater().inflate(R.layout.frg_flow_package, parent,
                false);
        TextView title = ViewUtils.setText(root, R.id.flow_package_title,
                "电信包月");
        TextView tips = ViewUtils.findTextView(root, R.id.flow_package_tips);
        SpannableString stips = new SpannableString(
                "现在订购，即可享受播放或下载儿歌、故事等内容，流量费全免！");
        // Span offsets are character indices with an exclusive end. Here 23 to 29 colours the last
        // six characters of the tip, the no-data-charge clause and its closing mark.
        stips.setSpan(new ForegroundColorSpan(Color.parseColor("#ffa500")),
                23, 29, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        tips.setText(stips);

        TextView price = ViewUtils.findTextView(root,
                R.id.flow_package_price);
        // The text is the currency sign, a space, 10, a slash and the month character, six
        // characters in all.
        SpannableString sprice = new SpannableString("\u00A5 10/月");
        // Offsets 0 to 4 colour the sign, the space and 10. The next span, 2 to 4, enlarges only
        // the digits 10 by 1.73 times.
        sprice.setSpan(new ForegroundColorSpan(Color.parseColor("#e43f38")),
                0, 4, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        sprice.setSpan(new RelativeSizeSpan(1.73f), 2, 4,
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        price.setText(sprice);

        TextView activeTv = ViewUtils.findTextView(root,
                R.id.activate_flow_package);
        SpannableString sactiveTv = new SpannableString(
                "如果您已开通畅听包，请立即激活状态 >>");
        // Offsets 11 to 20 colour everything from the activate-now phrase to the end, including
        // the trailing >> marks.
        sactiveTv
                .setSpan(
                        new ForegroundColorSpan(Color
                                .parseColor("#2bc6c8")),
                        11,
                        20,
                        SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        activeTv.setText(sactiveTv);
        activeTv.setOnClickListener(this);

        TextView packageOrderTv = ViewUtils.bindButton(root,
                R.id.order_flow_package_tv, "", this);
        // Views are created and bound first and only hidden afterwards, so the click listeners
        // exist either way.
        if (packageType == 1) {
            title.setVisibility(View.GONE);
            tips.setVisibility(View.GONE);
            price.setVisibility(View.GONE);
            activeTv.setVisibility(View.GONE);
            packageOrderTv.setVisibility(View.GONE);
        }
        return root;
    }

    @Override
    public void onClick(View v) {
        // Both clickable views share this listener; ids other than these two are ignored.
        switch (v.getId()) {
            case R.id.activate_flow_package:
                openOrder(1);
                break;
            case R.id.order_flow_package_tv:
                openOrder(0);
                break;
        }
    }

    @Override
    protected String getTitle() {
        return "流量包月";
    }

}
