/*
 * Download-management screen on BaseMgtActivity: when rootId is 46 it shows a single
 * DownloadAudioFragment page with no tab titles; otherwise it shows a DownVideoFragment page and
 * then an audio page, titled 视频 and 音频 in that order.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.frg.down.AudioListFragment;
import com.melnodex.child.story.ui.frg.down.DownVideoFragment;
import com.melnodex.child.story.ui.frg.down.DownloadAudioFragment;

import java.util.ArrayList;

public class DownloadMgtActivity extends BaseMgtActivity {
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, DownloadMgtActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void bindFragments(ArrayList<AudioListFragment> fragments) {
        if(rootId == 46) {
            DownloadAudioFragment audioFragment = DownloadAudioFragment.newInstance();
            audioFragment.setListener(this);
            fragments.add(audioFragment);
        } else {
            DownVideoFragment videoFragment = DownVideoFragment.newInstance();
            // The video page receives the same rootId as this activity.
            videoFragment.rootId = rootId;
            videoFragment.setListener(this);
            fragments.add(videoFragment);
            // the downloaded songs on the second page, where onPageSelected hides the storage line
            DownloadAudioFragment audioFragment = DownloadAudioFragment.newInstance();
            audioFragment.setListener(this);
            fragments.add(audioFragment);
        }


    }

    @Override
    protected void onPageSelected(int position) {
        // The size text shows only on page 0, which is the audio page when rootId is 46 and the
        // video page otherwise.
        setSizeTextVisible(position == 0);
    }

    @Override
    protected void bindTitles(ArrayList<String> titles) {
        if (rootId != 46) {
            titles.add("视频");
            titles.add("音频");
        }
    }

    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.my_download);
    }

    @Override
    protected void setupViews() {
        // Shows the size text at start, matching page 0 before any page is selected.
        setSizeTextVisible(true);
    }
}
