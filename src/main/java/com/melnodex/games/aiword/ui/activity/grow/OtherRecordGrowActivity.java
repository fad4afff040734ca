/*
 * Shows a single text line built from the RecordBook serialized into the intent: name, level,
 * books read, days kept up and recording count.
 */
package com.melnodex.games.aiword.ui.activity.grow;

import android.os.Bundle;
import android.widget.TextView;

import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.RecordBook;

/** Another reader's growth, from one of their recordings ("record_book"): level, books, days. */
public class OtherRecordGrowActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecordBook record = (RecordBook) getIntent().getSerializableExtra("record_book");
        TextView text = new TextView(this);
        text.setTextSize(20);
        setContentView(text);
        // Without the extra the screen stays blank.
        if (record != null) {
            text.setText(record.uname + "  LV." + record.level + "\n读了" + record.read + "本  坚持" + record.days + "天  录音" + record.count + "次");
        }
    }
}
