/*
 * Shows the recently-read screen. It uses a toolbar layout that holds a single fragment container
 * and puts a BookHistoryFragment in it. When the activity is first created it makes a new
 * fragment; when it is recreated it takes the one the fragment manager restored into that
 * container.
 */
package com.melnodex.games.aiword.ui.activity.history;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.base.ToolbarActivity;

public class BookHistoryActivity extends ToolbarActivity {
    private FrameLayout containerView;
    private BookHistoryFragment historyFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_book_fragment_container);
        setTitle(R.string.recently_read);
        this.containerView = findViewById(R.id.fragment_container);
        // The fragment is added only when there is no saved state, and the transaction is committed
        // asynchronously.
        if (savedInstanceState == null) {
            this.historyFragment = BookHistoryFragment.newHistoryInstance();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, this.historyFragment).commit();
        } else {
            // After recreation the fragment manager has already put the old fragment back in the
            // container, so it is found by container id rather than added a second time.
            this.historyFragment = (BookHistoryFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        }
    }
}
