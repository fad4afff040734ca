/*
 * Poses a random multiplication question with both factors between 4 and 9, plus a grid of eight
 * two-digit choices, one of which is the product. refreshQuestion builds the factors, answer and
 * option list and pushes them to the inner adapter, which reads the options field on every call.
 * It runs once on inflation and again after every wrong pick. Each tap reports whether it was
 * correct to the registered OnOptionClickedListener; a correct tap leaves the question on screen.
 */
package com.melnodex.games.aiword.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnodex.games.aiword.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class VerifyView extends LinearLayout {
    private GridView optionsGrid;
    private TextView questionView;
    private TextView titleView;

    private List<Integer> options;

    private OptionAdapter adapter;

    private int answer;
    private int factorA, factorB;

    private OnOptionClickedListener optionClickListener;

    public VerifyView(Context context) {
        super(context);
        initViews();
    }

    public VerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VerifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_book_parent_verify, this);
        questionView = findViewById(R.id.tv_ques);
        optionsGrid = findViewById(R.id.gv_options);
        titleView = findViewById(R.id.tv_title);

        refreshQuestion();
    }

    @SuppressLint("SetTextI18n")
    public void refreshQuestion() {
        // nextInt(6) yields 0..5, so each factor is 4..9 and the product is 16..81, always inside
        // the 10..99 pool that buildOptions draws from.
        factorA = new Random().nextInt(6) + 4;
        factorB = new Random().nextInt(6) + 4;

        //只出现4、5、6、7、8、9的乘法
        answer = factorA * factorB;
        // 7 distractors plus the answer give eight options.
        options = buildOptions(answer, 7);

        // The adapter is created once; later refreshes only replace the options field and notify,
        // since getCount and getView read that field directly.
        if (adapter == null) {
            adapter = new OptionAdapter();
            optionsGrid.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        questionView.setText(String.format(getContext().getResources().getString(R.string.verify_ques), factorA, factorB));
        optionsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (optionClickListener != null) {
                    // options holds Integer and answer is an int, so == unboxes and compares
                    // values; the listener sees the result before a wrong answer triggers the
                    // refresh below.
                    optionClickListener.onAnswered(options.get(position) == answer);
                }
                // Only a wrong pick regenerates; after a correct pick the same question and
                // options stay.
                if (options.get(position) != answer) {
                    refreshQuestion();
                }
            }
        });
    }

    private class OptionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView option = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_option, parent, false);
            option.setText("" + options.get(position));
            return option;
        }
    }

    /**
     * 生成其它选项
     */
    private List<Integer> buildOptions(int correctAnswer, int num) {
        //10~99之间的数
        LinkedList<Integer> listAll = new LinkedList<>();
        // The pool holds the 89 values from 10 to 99 other than the answer, so distractors are
        // two-digit and never equal the answer.
        for (int i = 10; i <= 99; i++) {
            if (i != correctAnswer) {
                listAll.add(i);
            }
        }

        List<Integer> results = new ArrayList<>();

        //随机抽取num个其它选项
        for (int i = 0; i < num; i++) {
            // Removing each drawn element keeps the distractors distinct; num must not exceed the
            // pool size, or nextInt(0) throws once the pool is empty.
            results.add(listAll.remove(new Random().nextInt(listAll.size())));
        }

        //将答案加入结果中
        results.add(correctAnswer);

        //乱序排列
        Collections.shuffle(results);

        return results;
    }

    public OnOptionClickedListener getOnOptionClickedListener() {
        return optionClickListener;
    }

    public void setOnOptionClickedListener(OnOptionClickedListener clickedListener) {
        this.optionClickListener = clickedListener;
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    /**
     * Called with true exactly when the tapped value equals factorA * factorB.
     */
    public interface OnOptionClickedListener {
        void onAnswered(boolean correct);
    }
}
