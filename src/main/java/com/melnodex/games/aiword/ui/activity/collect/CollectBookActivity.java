/*
 * Hosts one collection's book list. It reads the BookCollect passed under the "collect" extra and
 * builds a CollectBookListFragment with that collection's id and object as arguments. On first
 * creation it adds the fragment to the container and plays the collection's audio.
 */
package com.melnodex.games.aiword.ui.activity.collect;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.BookCollect;
import com.melnodex.games.aiword.utils.SoundPlayer;

public class CollectBookActivity extends BaseActivity {

    private BookCollect book;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_book_fragment_container);
        Intent intent = getIntent();
        book = (BookCollect)intent.getSerializableExtra("collect");
        // After recreation the fragment manager restores the earlier fragment with its arguments,
        // so no second one is added and the audio is not replayed; book is still read above either
        // way.
        if (savedInstanceState != null) return;
        Fragment fragment = CollectBookListFragment.newInstance2();
        Bundle args = new Bundle();
        args.putString("book_type_id_key", "" + book.cid);
        args.putBoolean("for_collect_key", true);
        args.putBoolean("is_delay", false);
        args.putSerializable("collect",book);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragment).commit();
        SoundPlayer.getInstance().play(book.audio);
    }

    @Override
    public boolean isFullScreenAllowed() {
        return true;
    }
}
