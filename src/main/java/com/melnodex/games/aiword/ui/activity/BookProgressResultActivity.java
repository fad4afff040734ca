/*
 * Shows one text view summing up a finished book step: a heading with the step number from the
 * "step" extra, or 0 when it is absent, and, when a "new" extra is present, the number of newly
 * learnt characters followed by the characters. The "new" extra is a JSON array of character ids
 * that are looked up in HanziRepository.
 */
package com.melnodex.games.aiword.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melnodex.games.aiword.HanziRepository;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.Hanzi;

import java.util.List;

/** A book's step is done ("step", 1-based): which step, and the characters newly learnt ("new"). */
public class BookProgressResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setTextSize(20);
        setContentView(text);
        StringBuilder sb = new StringBuilder("完成第" + getIntent().getIntExtra("step", 0) + "步！");
        String json = getIntent().getStringExtra("new");
        if (json != null) {
            // The count uses every id, but only ids found in the repository add a character; for
            // "[3,7,99]" with 99 unknown, it shows 3 and then two characters.
            List<Integer> ids = JSON.parseArray(json, Integer.class);
            sb.append("\n新认识了").append(ids.size()).append("个字：");
            for (Integer id : ids) {
                Hanzi h = HanziRepository.getHanzi(id);
                if (h != null) {
                    sb.append(h.zi);
                }
            }
        }
        text.setText(sb);
    }
}
