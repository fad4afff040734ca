package com.melnodex.child.games.babysong.ui.main.game.collection;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.model.GameAlbum;
import com.melnodex.child.games.babysong.ui.base.ToolbarActivity;
import com.melnodex.child.games.babysong.ui.main.game.GameListFragment;

/**
 * One game collection: the games of the "gameAlbum" extra in a GameListFragment (root = the
 * collection's id, path passed through from the "pathid" extra), titled with the collection's
 * name. GameListFragment tags games started from here with the source "album".
 */
public class GameCollectionActivity extends ToolbarActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fragment_container);
        GameAlbum gameAlbum = (GameAlbum) getIntent().getSerializableExtra("gameAlbum");
        // Without the collection there is nothing to list, so the screen closes.
        if (gameAlbum == null) {
            finish();
            return;
        }
        setToolbarTitleTextWithBack(gameAlbum.name, true);
        // After recreation the fragment manager restores the list fragment. Adding another would
        // stack a second copy.
        if (savedInstanceState != null) {
            return;
        }
        GameListFragment fragment = GameListFragment.newInstance();
        // The toolbar carries the title, and play history belongs to the main games page.
        fragment.hideTitle = true;
        fragment.showHistory = false;
        Bundle args = new Bundle();
        args.putInt("root_id", gameAlbum.id);
        String pathId = getIntent().getStringExtra("pathid");
        // With no path given, the collection's id is the whole path.
        args.putString("pathid", TextUtils.isEmpty(pathId) ? "" + gameAlbum.id : pathId);
        // Not inside a pager: load as soon as the view exists.
        args.putBoolean("is_delay", false);
        fragment.setArguments(args);
        // Added only on first creation, so the arguments above are set once.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
    }
}
