package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.base.log.Logger;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppStrings;

public class AboutFragment extends BaseTitleFrg {
    private static final String TAG = "AboutFragment";

    @Override
    protected View createContentView(ViewGroup container) {
        Logger.debug(TAG, "onCreateView");
        View v = getInflater().inflate(R.layout.fragment_about, container, false);
        TextView tv;
        tv = v.findViewById(R.id.about_app_name);
        if (tv != null) {
            // The text has the form name(versionCode_channel), so version code 12 and channel
            // "store" give "Name(12_store)".
            tv.setText(String.format("%s(%s_%s)", AppStrings.getString(com.qq.e.R.string.app_name),
                    AppStrings.VERSION_CODE, AppStrings.UMENG_CHANNEL));
        }
        tv = v.findViewById(R.id.custom_about);
        tv.setText("儿歌多多属于网络服务商平台，除已获得的正式授权作品、自行制作作品外，儿歌多多平台仅提供链接服务，平台不对链接内容进行知识产权的审查。\n如权利人发现平台有关资源涉及侵犯知识产权或者投诉、建议，可通过以下联系方式通知儿歌多多平台。\n权利人投诉或建议，应提供证明权属的资料，包括但不限于：版权文件、作品名称或网址、身份材料等。");
        ((TextView) v.findViewById(R.id.tv_content)).setText(R.string.about_content);
        return v;
    }

    @Override
    protected String getTitleText() {
        return "关于";
    }
}
