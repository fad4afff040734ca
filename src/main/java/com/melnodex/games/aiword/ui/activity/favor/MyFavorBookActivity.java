/*
 * Shows the user's favorite books in a toolbar screen, titled from the my_favor string, by hosting
 * one MyFavorBookFragment in the shared fragment container.
 */
package com.melnodex.games.aiword.ui.activity.favor;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.ToolbarActivity;

public class MyFavorBookActivity extends ToolbarActivity {

    /**
     * Set in both branches of onCreate, so it refers to whichever fragment is currently in the
     * container.
     */
    private MyFavorBookFragment favorFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_book_fragment_container);
        setTitle(R.string.my_favor);
        FrameLayout frameLayout = findViewById(R.id.fragment_container);
        // The fragment is added on first creation; after recreation the restored one is reused.
        if (savedInstanceState == null) {
            favorFragment = MyFavorBookFragment.newInstance3();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, favorFragment).commit();
        } else {
            favorFragment = (MyFavorBookFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
    }
}
