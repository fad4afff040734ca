/*
 * Feedback screen with a message box and a contact box. Tapping submit checks the network and that
 * a message was entered, builds a JSON string from app and device details plus the user's text,
 * sends it through AnalysisLogger, shows a toast and navigates back.
 */
package com.melnodex.child.story.ui.frg;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melnodex.base.utils.ToastUtil;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppStrings;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.utils.ViewUtils;

import org.json.JSONObject;

/**
 * 用户反馈界面
 */
public class FeedbackFrg extends BaseTitleFrg implements View.OnClickListener {
	private EditText contentEdit = null;
	private EditText contactEdit = null;

	private void submitFeedback() {
		// Checked first, so with no network the typed text stays and nothing is sent.
		if (!NetworkStateUtil.isAvailable()) {
			ToastUtil.show("当前网络不可用，请稍后重试。");
			return;
		}
		String content = contentEdit.getText().toString();
		if (StringUtils.isEmpty(content)) {
			ToastUtil.show("请输入反馈内容");
			return;
		}
		String conatct = contactEdit.getText().toString();
		// The JSON is built by string concatenation. App, version and device values go in
		// unescaped, while the two user fields below go through JSONObject.quote so quotes or
		// newlines they contain stay valid JSON.
		String strFirstP = "{\"AppId\":217,\"SVer\":\"" + AppStrings.VERSION_NAME + "\",\"Ver\":" + AppStrings.VERSION
				+ ",\"OSVer\":\"" + Build.VERSION.RELEASE + "\",\"Brand\":\"" + Build.BRAND + "\",\"Network\":\""
				+ NetworkStateUtil.getNetworkType() + "\",\"YYS\":\"" + NetworkStateUtil.getNetworkType() + "\"";
		strFirstP += ",\"Msg\":" + JSONObject.quote(content);
		strFirstP += ",\"Contact\":" + JSONObject.quote(conatct);
		strFirstP += ",\"Device\":\"" + Build.MODEL + "\"";
		strFirstP += ",\"Uid\":\"" + AppStrings.ANDROID_ID + "\"}";
		AnalysisLogger.sendFeedback(strFirstP);
		// Success is shown and the screen closes right after the send call, with no result from it
		// checked.
		ToastUtil.show("反馈成功");
		FragmentNavigator.back();
	}

	@Override
	protected View createContentView(ViewGroup container) {
		View contentView = getInflater().inflate(R.layout.frg_book_feedback, container, false);
		contentEdit = contentView.findViewById(R.id.et_fb_content);
		contactEdit = contentView.findViewById(R.id.et_fb_contact);
		postInputMessage(0, contentEdit);
		// Focus goes to the message box so the user can type at once.
		contentEdit.requestFocus();
		ViewUtils.setTextAndClick(contentView, R.id.tv_btn_submit, "发送建议", this);
		return contentView;
	}

	@Override
	protected String getTitleText() {
		return "意见反馈";
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_btn_submit) {
			submitFeedback();
		}
	}

}
