package com.melnodex.child.games.babysong.ui.main.video.album;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.base.ToolbarActivity;
import com.melnodex.child.games.babysong.ui.main.video.VideoListFragment;

/**
 * The videos of one album (extra "videoAlbum") in a VideoListFragment, titled with the album's
 * name; a video opens PlayActivity from there.
 */
public class VideoListActivity extends ToolbarActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);
        VideoAlbum album = (VideoAlbum) getIntent().getSerializableExtra("videoAlbum");
        if (album == null) {
            finish();
            return;
        }
        setToolbarTitleTextWithBack(album.name, true);
        if (savedInstanceState != null) {
            return;
        }
        VideoListFragment fragment = VideoListFragment.newInstance();
        Bundle args = new Bundle();
        args.putSerializable("videoAlbum", album);
        args.putInt("root_id", album.id);
        args.putString("pathid", TextUtils.isEmpty(album.pathid) ? "" + album.id : album.pathid + "," + album.id);
        // Not inside a pager: load as soon as the view exists.
        args.putBoolean("is_delay", false);
        fragment.pullRefreshEnabled = false;
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
    }
}
