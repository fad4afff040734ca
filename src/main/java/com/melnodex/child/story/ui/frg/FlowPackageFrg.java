/*
 * Screen for a monthly data package offer, showing a title, a colored tip, a styled price and an
 * "activate" link. Both the order button and the activate link open FlowPkgOrderFrg with an "act"
 * argument of 0 or 1. A "type" argument of 1 hides the whole offer, leaving only the page title.
 */
package com.melnodex.child.story.ui.frg;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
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

public class FlowPackageFrg extends BaseTitleFrg implements View.OnClickListener {
	private static final String TAG = "FlowPackageFrg";

	private int packageType = 0;
	private String source = "unknown";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getArguments();
		if (b != null) {
			// With no arguments the defaults stay: type 0 shows the full offer.
			packageType = b.getInt("type");
			source = b.getString("frm");
		}
	}

	@Override
	protected View createContentView(ViewGroup container) {
		Logger.debug(TAG, "onCreateView");
		View contentView = getInflater().inflate(R.layout.frg_flow_package, container, false);

		TextView titleText = ViewUtils.setText(contentView, R.id.flow_package_title, "电信包月");

		TextView tips = ViewUtils.findTextView(contentView, R.id.flow_package_tips);
		SpannableString spannableString = null;
		spannableString = new SpannableString("现在订购，即可享受播放或下载儿歌、故事等内容，流量费全免！");
		ForegroundColorSpan tipSpan = new ForegroundColorSpan(Color.parseColor("#ffa500"));
		// Colors characters 23 to 28 of the tip (end index exclusive).
		spannableString.setSpan(tipSpan, 23, 29, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tips.setText(spannableString);

		TextView price = ViewUtils.findTextView(contentView, R.id.flow_package_price);

		spannableString = new SpannableString("¥ 10/月");
		ForegroundColorSpan priceSpan = new ForegroundColorSpan(Color.parseColor("#e43f38"));
		// In "¥ 10/月" the color covers "¥ 10" (indices 0 to 3), and the 1.73x size covers only
		// "10" (indices 2 to 3), so the amount stands out from the symbol and "/月".
		spannableString.setSpan(priceSpan, 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableString.setSpan(new RelativeSizeSpan(1.73f), 2, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		price.setText(spannableString);

		TextView activateFlowPackage = ViewUtils.findTextView(contentView, R.id.activate_flow_package);

		spannableString = new SpannableString("如果您已开通畅听包，请立即激活状态 >>");
		ForegroundColorSpan activeSpan = new ForegroundColorSpan(Color.parseColor("#2bc6c8"));
		// Colors characters 11 to 19 of the link text, and the whole text is clickable.
		spannableString.setSpan(activeSpan, 11, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		activateFlowPackage.setText(spannableString);
		activateFlowPackage.setOnClickListener(this);

		// The order button gets empty text here; its label must come from the layout or elsewhere.
		TextView btn = ViewUtils.setTextAndClick(contentView, R.id.order_flow_package_tv, "", this);
		if (packageType == 1) {
			titleText.setVisibility(View.GONE);
			tips.setVisibility(View.GONE);
			price.setVisibility(View.GONE);
			activateFlowPackage.setVisibility(View.GONE);
			btn.setVisibility(View.GONE);
		}
		return contentView;
	}

	@Override
	protected String getTitleText() {
		return "流量包月";
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.order_flow_package_tv) {
			openOrderPage(0);
		} else if (id == R.id.activate_flow_package) {
			openOrderPage(1);
		}
	}

	private void openOrderPage(int act) {
		Bundle b = new Bundle();
		b.putInt("act", act);
		// The navigator is pointed at the current activity before showing the fragment, so the
		// order page opens on top of this screen. The "act" argument tells it whether the user
		// came to order (0) or to activate (1).
		FragmentNavigator.setActivity(getActivity());
		Fragment frg = Fragment.instantiate(App.getContext(), FlowPkgOrderFrg.class.getName(), b);
		FragmentNavigator.showFragment(frg, "FlowPkgOrderFrg");
	}
}
