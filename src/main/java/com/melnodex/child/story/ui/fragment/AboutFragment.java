/*
 * Builds the about page under a title bar. It inflates the layout and shows the app name with its
 * version code and channel. It adds a fixed three-paragraph notice on content rights and how
 * rights holders can complain, then a body text taken from a string resource.
 */
package com.melnodex.child.story.ui.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.base.log.Logger;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppEnvironment;

public class AboutFragment extends BaseTitleFragment {

    private static final String TAG = "AboutFragment";

    @Override
    protected View createContent(ViewGroup container) {
        Logger.p(TAG, "onCreateView");
        View contentView = getInflater().inflate(R.layout.fragment_about, container, false);
        TextView tv_appName = contentView.findViewById(R.id.about_app_name);
        // The name view is looked up defensively. The format gives name(version_channel): for
        // example, name "A", code 12 and channel "web" give "A(12_web)".
        if (tv_appName != null) {
            tv_appName.setText(String.format("%s(%s_%s)", AppEnvironment.getStringRes(R.string.app_name), AppEnvironment.VERSION_CODE,
                    AppEnvironment.UMENG_CHANNEL));
        }
        TextView tv_custom = contentView.findViewById(R.id.custom_about);
        StringBuilder builder = new StringBuilder();
        builder.append("童趣乐园属于网络服务商平台，除已获得的正式授权作品、自行制作作品外，童趣乐园平台仅提供链接服务，平台不对链接内容进行知识产权的审查。\n");
        builder.append("如权利人发现平台有关资源涉及侵犯知识产权或者投诉、建议，可通过以下联系方式通知童趣乐园平台。\n");
        builder.append("权利人投诉或建议，应提供证明权属的资料，包括但不限于：版权文件、作品名称或网址、身份材料等。");
        tv_custom.setText(builder.toString());
        TextView tv_content = contentView.findViewById(R.id.tv_content);
        tv_content.setText(R.string.about_content);
        return contentView;
    }

    @Override
    protected String getTitle() {
        return "关于";
    }
}
