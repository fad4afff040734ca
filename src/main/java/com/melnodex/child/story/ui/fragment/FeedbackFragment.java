/*
 * Collects a feedback message and an optional contact from two text fields. When the network is
 * connected and the message is non-empty, it sends both with app and device details as one JSON
 * string through AnalysisLogger, then leaves the page. createContent must run before a submit can
 * happen, because it binds both fields.
 */
package com.melnodex.child.story.ui.fragment;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melnodex.base.utils.ToastUtils2;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.base.analysis.AnalysisLogger;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.core.utils.StringUtils;
import com.melnodex.ui.utils.ViewUtils;

import org.json.JSONObject;

/**
 * [家长] 意见反馈页
 */
public class FeedbackFragment extends BaseTitleFragment implements
		View.OnClickListener {
	private EditText feedbackEdit = null;
	private EditText contactEdit = null;

	private void submitFeedback() {
		// The checks run in order. No connection stops before any text is read, and an empty
		// message stops before anything is sent. The contact may be empty.
		if (!NetworkStateUtil.isConnected2()) {
			ToastUtils2.show("当前网络不可用，请稍后重试。");
			return;
		}
		final String content = feedbackEdit.getText().toString();
		if (StringUtils.isEmpty(content)) {
			ToastUtils2.show("请输入反馈内容");
			return;
		}
		final String contact = contactEdit.getText().toString();
		// Only the typed message and contact go through JSONObject.quote, which adds the
		// surrounding quotes and escapes quotes, backslashes and newlines so free text keeps the
		// JSON valid.
		String logContent = "{\"AppId\":217"
				+ ",\"SVer\":\"" + AppEnvironment.VERSION_NAME + "\""
				+ ",\"Ver\":" + AppEnvironment.VERSION + ",\"OSVer\":\""
				+ Build.VERSION.RELEASE + "\"" + ",\"Brand\":\""
				+ Build.BRAND + "\"" + ",\"Network\":\""
				+ NetworkStateUtil.getNetworkName() + "\"" + ",\"YYS\":\""
				+ NetworkStateUtil.getNetworkName() + "\"" + ",\"Msg\":"
				+ JSONObject.quote(content) + ",\"Contact\":" + JSONObject.quote(contact)
				+ ",\"Device\":\"" + Build.MODEL + "\"" + ",\"Uid\":\""
				+ AppEnvironment.ANDROID_ID + "\"}";
		AnalysisLogger.sendFeedbackLog(logContent);
		ToastUtils2.show("反馈成功");
		// Success is shown and the page is popped right after the log is handed off, without
		// waiting for any delivery result.
		FragmentNavigator.popMainFragment();

	}

	@Override
	protected View createContent(ViewGroup parent) {
		View root = getInflater().inflate(R.layout.frg_feedback, parent, false);
		feedbackEdit = root.findViewById(R.id.et_fb_content);
		contactEdit = root.findViewById(R.id.et_fb_contact);
		postInputMessage(0, feedbackEdit);
		feedbackEdit.requestFocus();
		ViewUtils.bindButton(root, R.id.tv_btn_submit, "发送建议", this);
		return root;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This is the only click handled; any other id falls through and does nothing.
		case R.id.tv_btn_submit:
			submitFeedback();
			break;
		}
	}

	@Override
	protected String getTitle() {
		return "意见反馈";
	}

}
