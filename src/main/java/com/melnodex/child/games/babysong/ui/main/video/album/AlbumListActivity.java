package com.melnodex.child.games.babysong.ui.main.video.album;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.VideoAlbum;
import com.melnodex.child.games.babysong.ui.base.ToolbarActivity;
import com.melnodex.child.games.babysong.ui.main.video.VideoAlbumFragment;

/**
 * The albums of one category (extra "videoAlbum") in a VideoAlbumFragment with its sub-category
 * header. A cartoon star's album (isFromStar) and a search ("isSearched" with the keyword in
 * "keys") list the albums found for that tag instead.
 */
public class AlbumListActivity extends ToolbarActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);
        Intent intent = getIntent();
        VideoAlbum album = (VideoAlbum) intent.getSerializableExtra("videoAlbum");
        boolean searched = intent.getBooleanExtra("isSearched", false);
        String keyword = intent.getStringExtra("keys");
        if (album == null && !(searched && !TextUtils.isEmpty(keyword))) {
            finish();
            return;
        }
        setToolbarTitleTextWithBack(album != null ? album.name : keyword, true);
        if (savedInstanceState != null) {
            return;
        }
        VideoAlbumFragment fragment = VideoAlbumFragment.newInstance();
        Bundle args = new Bundle();
        if (album != null) {
            args.putSerializable("videoAlbum", album);
            args.putInt("root_id", album.id);
            // Path of the opened category: its parent's path followed by its own id.
            args.putString("pathid", TextUtils.isEmpty(album.pathid) ? "" + album.id : album.pathid + "," + album.id);
            args.putString("fr", album.from);
        }
        if (searched || album.isFromStar) {
            fragment.isCartoonStar = true;
            fragment.cartoonTag = searched ? keyword : album.name;
        } else {
            fragment.showNav = true;
        }
        // Not inside a pager: load as soon as the view exists.
        args.putBoolean("is_delay", false);
        fragment.delayLoad = false;
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
    }
}
