/*
 * Shows a recording's title, its author's name and its like count in one text view and starts
 * playing its audio; tapping the text plays it again. Without a "record_book" extra the screen
 * closes at once.
 */
package com.melnodex.games.aiword.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.RecordBook;
import com.melnodex.games.aiword.utils.SoundPlayer;

/** Plays a recording back ("record_book"); "is_self_record" when it is the user's own. */
public class PlayRecordBookActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecordBook record = (RecordBook) getIntent().getSerializableExtra("record_book");
        TextView text = new TextView(this);
        text.setTextSize(20);
        setContentView(text);
        // The content view is set first, so even a screen that closes at once has its text view.
        if (record == null) {
            finish();
            return;
        }
        text.setText(record.title + "\n" + record.uname + "  ♥" + record.like);
        text.setOnClickListener(v -> SoundPlayer.getInstance().play(record.audio));
        SoundPlayer.getInstance().play(record.audio);
    }
}
