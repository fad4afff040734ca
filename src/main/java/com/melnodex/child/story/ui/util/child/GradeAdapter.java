/*
 * Binds child records to cells of a horizontal list, with each cell sized so about 3.7 fit across
 * the width minus 10dp. The first cell gets an 8dp left margin and the last an 8dp right margin. A
 * record with time 0 is drawn as the add cell. The record whose time equals selectedId gets the
 * highlight background and the tag, and its name is colored by sex. refreshSelected sends a
 * payload that makes onBindViewHolder rebind only the name.
 */
package com.melnodex.child.story.ui.util.child;

import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.games.babysong.R;
import com.melnodex.child.story.AppEnvironment;
import com.melnodex.child.story.util.DensityUtil2;
import history.PlayHistory;

import java.util.List;

public class GradeAdapter extends BaseQuickAdapter<PlayHistory, BaseViewHolder> {

    /**
     * selectedId is compared with each record's time. selectedPosition is its index in the data,
     * starts at 0 and is used by refreshSelected.
     */
    private long selectedId;
    private int selectedPosition;
    private final int selectPayload = 101;
    /**
     * For example, a 1080 px width with dip2px(10f) giving 30 yields 1050 / 3.7 ≈ 283.8, truncated
     * to 283. updateItemWidth replaces this screen-based guess with the measured list width.
     */
    private int itemWidth = (int) ((AppEnvironment.WIDTH - DensityUtil2.dip2px(10f)) / (3.7));

    public GradeAdapter() {
        super(R.layout.item_grade_child);
    }

    /**
     * An empty name is built from sex and age. For example, index 1 with age group 2 gives
     * "男宝1-3岁", and index -1 with an unknown age leaves "" and then "宝宝". Only a selected cell
     * with a known sex gets the sex color.
     */
    private void bindName(BaseViewHolder helper, PlayHistory item, boolean selected) {
        String name = item.getName();

        if (TextUtils.isEmpty(name)) {
            if (item.getIndex() >= 0) {
                name = item.getIndex() == 0 ? "女宝" : "男宝";
            } else {
                name = "";
            }

            if (item.getAgeGroup() >= 0) {
                name += ChildManager.ageLabel(item.getAgeGroup());
            }

            if (TextUtils.isEmpty(name)) {
                name = "宝宝";
            }

        }

        helper.setText(R.id.tv_name, name);

        if (selected && item.getIndex() >= 0) {
            int color = item.getIndex() == 0 ? R.color.grade_child_girl : R.color.grade_child_boy;
            helper.setTextColor(R.id.tv_name, mContext.getResources().getColor(color));
        } else {
            helper.setTextColor(R.id.tv_name, mContext.getResources().getColor(R.color.default_black));
        }
    }

    @Override
    protected void convert(@NonNull BaseViewHolder helper, PlayHistory item) {
        // Registering the container lets the popup's item child click listener receive taps.
        helper.addOnClickListener(R.id.v_container);
        int position = helper.getLayoutPosition();

        View vlayout = helper.getView(R.id.v_layout);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) vlayout.getLayoutParams();
        lp.width = itemWidth;
        // In a one-item list, position 0 is also the last, and this first branch wins, so only the
        // left margin is applied.
        if (position == 0) {
            lp.leftMargin = DensityUtil2.dip2px(8);
            lp.rightMargin = DensityUtil2.dip2px(0);
        } else if (position == getItemCount() - 1) {
            lp.leftMargin = DensityUtil2.dip2px(0);
            lp.rightMargin = DensityUtil2.dip2px(8);
        } else {
            lp.leftMargin = DensityUtil2.dip2px(0);
            lp.rightMargin = DensityUtil2.dip2px(0);
        }
        vlayout.setLayoutParams(lp);

        if (item.getTime() == 0) {

            helper.setText(R.id.tv_name, "添加");
            helper.setImageResource(R.id.iv_avatar, R.drawable.ic_child_add);
            return;
        }

        // Highlight background and tag both follow whether this record's time matches selectedId.
        boolean isSelected = item.getTime() == selectedId;
        bindName(helper, item, isSelected);
        int background = isSelected ? R.drawable.bg_child_choosed : 0;
        helper.setBackgroundRes(R.id.iv_avatar, background);
        helper.setGone(R.id.iv_tag, isSelected);

        helper.setImageResource(R.id.iv_avatar, PlayHistory.defaultCoverOf(item));
    }

    /**
     * Notifies only the stored position with selectPayload, so the payload branch of
     * onBindViewHolder rebinds just the name instead of the whole cell.
     */
    public void refreshSelected() {
        if (selectedPosition >= 0 && selectedPosition < getItemCount()) {
            PlayHistory unselected = getItem(selectedPosition);
            notifyItemChanged(selectedPosition, selectPayload);
        }
    }


    /**
     * Takes the first record whose time matches. When none matches, selectedPosition keeps its
     * previous value. Every cell is rebound afterwards.
     */
    public void setSelectedId(long time) {
        this.selectedId = time;
        List<PlayHistory> data = getData();
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).getTime() == time) {
                    selectedPosition = i;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A width of 0 or less, as before layout, is ignored and keeps the current width.
     */
    public void updateItemWidth(int listWidth) {
        if (listWidth > 0) {
            this.itemWidth = (int) ((listWidth - DensityUtil2.dip2px(10f)) / (3.7));
            notifyDataSetChanged();
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payload, a full bind runs through convert. Otherwise only the first payload is
        // read, and only selectPayload is acted on.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            int payload = (Integer) payloads.get(0);
            PlayHistory child = getItem(position);
            if (child == null) return;
            if (payload == selectPayload) {
                bindName(holder, child, child.getTime() == selectedId);
            }
        }
    }
}
