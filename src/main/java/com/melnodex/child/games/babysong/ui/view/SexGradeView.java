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

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.melnodex.child.games.babysong.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection panel for a child's age group and sex, with the choices held in two int fields. Age
 * options are built from two parallel arrays into a grid. Tapping a cell stores its value and asks
 * the adapter to redraw, and each cell highlights itself by comparing its value with the stored
 * one. Sex is chosen from two layouts whose backgrounds are swapped directly, and the close button
 * forwards to an optional listener.
 */
public class SexGradeView extends ConstraintLayout {

    /**
     * -2 matches no value in ageValues, so no age cell starts highlighted.
     */
    private int selectedAgeId = -2;
    /**
     * Starts as neither 0 nor 1, so neither sex layout has been given a selected background yet.
     */
    private int selectedSexId = -1;
    private List<AgeOption> ages = new ArrayList<AgeOption>();
    private int[] ageLabelResIds = new int[]{
            R.string.tablet_selection_age1,
            R.string.tablet_selection_age2,
            R.string.tablet_selection_age3,
            R.string.tablet_selection_age4,
            R.string.tablet_selection_age5,
            R.string.tablet_selection_age6,
            R.string.tablet_selection_all
    };
    /**
     * This array runs parallel to ageLabelResIds by index, and -1 pairs with the "all" label. Both
     * arrays must keep the same length, since the loop in initView walks ageLabelResIds and
     * indexes this one.
     */
    private int[] ageValues = new int[]{
            0, 1, 2, 3, 4, 5, -1
    };
    private GridView ageGrid;
    private AgeAdapter ageAdapter;
    private LinearLayout boyLayout;
    private LinearLayout girlLayout;
    private OnCloseClickListener closeListener;

    public SexGradeView(Context context) {
        super(context);
        initView();
    }

    public SexGradeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SexGradeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_select_age, this);
        ageGrid = findViewById(R.id.gv_age);
        // Options are added before the adapter is created, and the adapter shares this same list,
        // so grid position i is ages index i.
        for (int i = 0; i < ageLabelResIds.length; i++) {
            AgeOption ageOption = new AgeOption();
            ageOption.ageId = ageValues[i];
            ageOption.labelResId = ageLabelResIds[i];
            ages.add(ageOption);
        }
        boyLayout = findViewById(R.id.ll_boy);
        girlLayout = findViewById(R.id.ll_girl);
        ageGrid.setAdapter(ageAdapter = new AgeAdapter(ages));
        boyLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Boy is stored as 1 and girl as 0, matching the branches in setSelectedSexId.
                setSelectedSexId(1);
            }
        });
        girlLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelectedSexId(0);
            }
        });
        ageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // For example, tapping the last cell gives position 6, whose ageId is -1.
                AgeOption ageOption = ages.get(i);
                setSelectedAgeId(ageOption.ageId);
            }
        });

        View closeButton = findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeListener != null) {
                    closeListener.onClose();
                }
            }
        });
    }

    public OnCloseClickListener getOnCloseClickListener() {
        return closeListener;
    }

    public int getSelectedAgeId() {
        return selectedAgeId;
    }

    public int getSelectedSexId() {
        return selectedSexId;
    }

    public void setOnCloseClickListener(OnCloseClickListener closeClickListener) {
        closeListener = closeClickListener;
    }

    public void setSelectedAgeId(int ageId) {
        // Only the value is stored here; the grid redraws through the adapter, and getView
        // compares each cell's ageId with it.
        selectedAgeId = ageId;
        if (ageAdapter != null) {
            ageAdapter.notifyDataSetChanged();
        }
    }

    // 0 = girl, 1 = boy
    public void setSelectedSexId(int sex) {
        selectedSexId = sex;
        // Any value other than 0 or 1 is stored but leaves both backgrounds as they were, so the
        // old highlight stays.
        if (sex == 0) {
            if (girlLayout != null) {
                girlLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_girl_selected));
            }
            if (boyLayout != null) {
                boyLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_sex_normal));
            }
        } else if (sex == 1) {
            if (girlLayout != null) {
                girlLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_sex_normal));
            }
            if (boyLayout != null) {
                boyLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_boy_selected));
            }
        }
    }

    public static interface OnCloseClickListener {
        public void onClose();
    }

    /**
     * Reads selectedAgeId from the outer view on every getView call, which is why a notify is
     * enough to move the highlight.
     */
    private class AgeAdapter extends BaseAdapter {
        private List<AgeOption> ages;

        public AgeAdapter(List<AgeOption> ages) {
            this.ages = ages;
        }

        @Override
        public int getCount() {
            return ages == null ? 0 : ages.size();
        }

        /**
         * getItem and getItemId return placeholders, and clicks are resolved by position against
         * the ages list instead.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh cell is inflated on every call, and convertView is not reused.
            View v = LayoutInflater.from(getContext()).inflate(R.layout.item_age, null);
            TextView ageText = v.findViewById(R.id.tv_age);
            AgeOption ageOption = ages.get(i);
            ageText.setText(ageOption.labelResId);
            if (selectedAgeId == ageOption.ageId) {
                ageText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_age_selected));
            } else {
                ageText.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_age_normal));
            }
            return v;
        }
    }
}
