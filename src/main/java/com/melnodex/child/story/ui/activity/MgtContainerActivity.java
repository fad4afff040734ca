/*
 * Single-page management screen whose content is chosen by a type sent in the start intent:
 * MGT_TYPE_AUDIO shows a DownloadPlayFragment, MGT_TYPE_VIDEO a DownAlbumFragment and
 * MGT_TYPE_VIDEO_ING a DownListFragment. The static starters put the optional bean, the title and
 * the type in the intent. setupViews reads them back into fields, and bindFragments and
 * getTitleText use those fields.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.frg.down.AudioListFragment;
import com.melnodex.child.story.ui.frg.down.DownAlbumFragment;
import com.melnodex.child.story.ui.frg.down.DownListFragment;
import com.melnodex.child.story.ui.frg.down.DownloadPlayFragment;

import java.util.ArrayList;

public class MgtContainerActivity extends BaseMgtActivity {

    public static final String PARAM_BEAN = "PARAM_BEAN";
    public static final String PARAM_TITLE = "PARAM_TITLE";
    public static final String PARAM_TYPE = "PARAM_TYPE";

    public static final int MGT_TYPE_AUDIO = 101;
    public static final int MGT_TYPE_VIDEO = 102;
    public static final int MGT_TYPE_VIDEO_ING = 103;

    private int type;
    private String title;
    private CommonBean commonBean;

    public static void start(Activity activity, CommonBean bean, String title, int type) {
        Intent intent = new Intent(activity, MgtContainerActivity.class);
        // A null bean adds no extra, which is what startDownloading sends.
        if(bean != null) {
            intent.putExtra(PARAM_BEAN, bean.toBundle());
        }
        intent.putExtra(PARAM_TITLE, title);
        intent.putExtra(PARAM_TYPE, type);
        activity.startActivity(intent);
    }

    @Override
    protected void setupViews() {
        commonBean = CommonBean.fromBundle(getIntent().getBundleExtra(PARAM_BEAN));
        title = getIntent().getStringExtra(PARAM_TITLE);
        // A missing type reads as 0, which matches no case in bindFragments, so no page is added.
        type = getIntent().getIntExtra(PARAM_TYPE, 0);
        setNavigationEnabled(false);
        // Only the two video types show the size text.
        if(type == MGT_TYPE_VIDEO || type == MGT_TYPE_VIDEO_ING) {
            setSizeTextVisible(true);
        }
    }

    @Override
    protected void bindFragments(ArrayList<AudioListFragment> fragments) {
        AudioListFragment audioFragment = null;
        switch (type) {
            case MGT_TYPE_AUDIO:
                audioFragment = DownloadPlayFragment.newInstance();
                // The audio and video types pass the bean's Bundle to the fragment as its
                // arguments, so they need a non-null commonBean; the downloading type takes no
                // arguments.
                audioFragment.setArguments(commonBean.toBundle());
                break;
            case MGT_TYPE_VIDEO: {
                DownAlbumFragment albumFragment = DownAlbumFragment.newInstance();
                audioFragment = albumFragment;
                // The album and list fragments receive this activity's rootId.
                albumFragment.rootId = rootId;
                audioFragment.setArguments(commonBean.toBundle());
                break;
            }
            case MGT_TYPE_VIDEO_ING: {
                DownListFragment listFragment = DownListFragment.newInstance();
                audioFragment = listFragment;
                listFragment.rootId = rootId;
                break;
            }
        }
        if(audioFragment == null) {
            return;
        }
        audioFragment.setListener(this);
        fragments.add(audioFragment);
    }

    public static void startAudio(Activity activity, CommonBean bean) {
        // Without a bean the title falls back to 音频; startVideo does the same with 视频.
        String title = bean == null ? "音频" : bean.title;
        start(activity, bean, title, MGT_TYPE_AUDIO);
    }

    public static void startDownloading(Activity activity) {
        // The title comes from R.string.downloading, and no bean is sent.
        String title = activity.getString(R.string.downloading);
        start(activity, null, title, MGT_TYPE_VIDEO_ING);
    }

    public static void startVideo(Activity activity, CommonBean bean) {
        String title = bean == null ? "视频" : bean.title;
        start(activity, bean, title, MGT_TYPE_VIDEO);
    }

    @Override
    protected String getTitleText() {
        return this.title;
    }
}
