package com.melnodex.child.games.babysong.ui.view;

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

import com.melnodex.child.games.babysong.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

/**
 * Multiplication quiz: two factors from 4 to 9 are drawn, and their product is mixed with seven
 * distinct wrong two-digit numbers to make eight shuffled choices in a grid. Each tap reports
 * right or wrong to an optional listener. A wrong tap draws a new question, while a right one
 * leaves the current question in place.
 */
public class VerifyView extends LinearLayout {

    private OptionAdapter optionAdapter;
    private int leftFactor;
    private int rightFactor;
    private List<Integer> options;
    private int answer;
    private GridView optionGrid;
    private TextView questionText;
    private TextView titleText;
    private OnOptionClickedListener optionListener;

    public VerifyView(Context context) {
        super(context);
        initView();
    }

    public VerifyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public VerifyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    // Picks distinct two-digit wrong answers, adds the right one and shuffles them
    private List<Integer> generateOptions(int answer, int optionSize) {
        // The pool is 10 to 99 without the answer, and products from 16 to 81 always fall inside
        // it, leaving 89 candidates. Removing each pick from the pool keeps the wrong answers
        // distinct, and optionSize may not exceed the pool size.
        List<Integer> l = new LinkedList<>();
        for (int i = 10; i <= 99; i++) {
            if (i != answer) {
                l.add(i);
            }
        }
        List<Integer> options = new ArrayList<>();
        for (int i = 0; i < optionSize; i++) {
            // remove takes an index here, since nextInt returns an int, and it yields the removed
            // number.
            options.add(l.remove(new Random().nextInt(l.size())));
        }
        options.add(answer);
        Collections.shuffle(options);
        return options;
    }

    public OnOptionClickedListener getOnOptionClickedListener() {
        return optionListener;
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_parent_verify, this);
        questionText = findViewById(R.id.tv_ques);
        optionGrid = findViewById(R.id.gv_options);
        titleText = findViewById(R.id.tv_title);
        newQuestion();
    }

    private void newQuestion() {
        // nextInt(6) gives 0 to 5, so each factor is 4 to 9; for example, 7 and 8 give an answer
        // of 56.
        leftFactor = new Random().nextInt(6) + 4;
        rightFactor = new Random().nextInt(6) + 4;
        answer = leftFactor * rightFactor;
        options = generateOptions(answer, 7);
        // The adapter reads the options field on each call, so after the first question a notify
        // is enough to show the new list.
        if (optionAdapter == null) {
            optionGrid.setAdapter(optionAdapter = new OptionAdapter());
        } else {
            optionAdapter.notifyDataSetChanged();
        }
        String format = getContext().getResources().getString(R.string.verify_ques);
        questionText.setText(String.format(format, leftFactor, rightFactor));
        optionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (optionListener != null) {
                    // options.get(i) is unboxed for the comparison with the int answer, so the
                    // numbers are compared by value.
                    optionListener.onOptionResult(options.get(i) == answer);
                }
                // Only a wrong pick replaces the question; after a right one the same factors stay
                // on screen.
                if (options.get(i) != answer) {
                    newQuestion();
                }
            }
        });
    }

    public void setOnOptionClickedListener(OnOptionClickedListener listener) {
        optionListener = listener;
    }

    public void setTitle(int titleResId) {
        titleText.setText(titleResId);
    }

    public static interface OnOptionClickedListener {
        public void onOptionResult(boolean verified);
    }

    private class OptionAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View v = LayoutInflater.from(getContext()).inflate(R.layout.item_option, parent, false);
            TextView option = (TextView) v;
            // Appending an empty string turns the number into text, because passing the int alone
            // would call the setText overload that takes a string resource id.
            option.setText(options.get(i) + "");
            return v;
        }
    }
}
