/*
 * Parses the quiz JSON from the intent with fastjson and splits its characters into a right line
 * and a practise-again line in a single TextView.
 */
package com.melnodex.games.aiword.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.melnodex.games.aiword.ui.base.BaseActivity;
import com.melnodex.games.aiword.ui.model.TestHanzi;

import java.util.List;

/** The result of a character quiz ("test_zi_json": the characters and whether each was right). */
public class TestZiResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setTextSize(20);
        setContentView(text);
        String json = getIntent().getStringExtra("test_zi_json");
        // A missing extra parses as an empty array, leaving both lines empty.
        List<TestHanzi> list = JSON.parseArray(json == null ? "[]" : json, TestHanzi.class);
        StringBuilder right = new StringBuilder(), wrong = new StringBuilder();
        // Only test == 1 counts as right; any other value lands on the second line.
        for (TestHanzi t : list) {
            (t.test == 1 ? right : wrong).append(t.word).append(' ');
        }
        text.setText("答对：" + right.toString().trim() + "\n再练练：" + wrong.toString().trim());
    }
}
