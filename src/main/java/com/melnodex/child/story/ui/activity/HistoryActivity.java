/*
 * Play-history screen on BaseMgtActivity with two pages, a HistoryVideoFragment and then a
 * HistoryAudioFragment, each using this activity as its listener.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.ui.frg.down.AudioListFragment;
import com.melnodex.child.story.ui.frg.down.HistoryAudioFragment;
import com.melnodex.child.story.ui.frg.down.HistoryVideoFragment;

import java.util.ArrayList;

public class HistoryActivity extends BaseMgtActivity {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, HistoryActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void bindFragments(ArrayList<AudioListFragment> fragments) {
        AudioListFragment videoFragment = HistoryVideoFragment.newInstance();
        videoFragment.setListener(this);
        fragments.add(videoFragment);
        AudioListFragment audioFragment = HistoryAudioFragment.newInstance();
        audioFragment.setListener(this);
        fragments.add(audioFragment);
    }

    @Override
    protected void bindTitles(ArrayList<String> titles) {
        // Titles are added in the same order as the fragments in bindFragments, so index 0 is
        // video and index 1 is audio.
        titles.add("视频");
        titles.add("音频");
    }

    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.play_history);
    }
}
