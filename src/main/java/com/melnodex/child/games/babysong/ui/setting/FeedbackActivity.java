/*
 * Shows the feedback form in a toolbar screen with a fixed title and a back arrow that closes the
 * screen.
 */
package com.melnodex.child.games.babysong.ui.setting;

import android.os.Bundle;

import androidx.annotation.Nullable;

import com.melnodex.child.games.babysong.R;
import com.melnodex.child.games.babysong.ui.base.ToolbarActivity;
import com.melnodex.child.story.ui.fragment.FeedbackFragment;

/**
 * The feedback page of the "me" tab: hosts FeedbackFragment, which sends the text and contact.
 */
public class FeedbackActivity extends ToolbarActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the title call: ToolbarActivity makes its toolbar the action bar here,
        // and the title is skipped while there is none.
        setContentView(R.layout.layout_fragment_container);
        setToolbarTitleTextWithBack("意见反馈", true);
        // After recreation the fragment manager restores the fragment, so adding it again would
        // stack a second form.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, new FeedbackFragment()).commit();
        }
    }
}
