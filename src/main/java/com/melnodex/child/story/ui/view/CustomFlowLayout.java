/*
 * A ViewGroup that places children left to right and wraps to a new row when the next child would
 * pass the available width. onMeasure measures each child, wraps against the spec width and sums
 * row heights for its own size. onLayout repeats the wrapping against the actual width, records
 * rows in lines and lineHeights, then positions each row below the previous one. Both passes stop
 * after maxLines wraps, so later children are left unmeasured or unplaced. Padding and margins are
 * not taken into account.
 */
package com.melnodex.child.story.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.base.log.Logger;
import com.melnodex.child.games.babysong.R;

import java.util.ArrayList;
import java.util.List;

public class CustomFlowLayout extends ViewGroup {
    private static final String TAG = CustomFlowLayout.class.getSimpleName();
    /**
     * The default of 5 is replaced only when the max_line_cfl attribute is present in XML.
     */
    private int maxLines = 5;
    private List<List<View>> lines = new ArrayList<>();
    private List<Integer> lineHeights = new ArrayList<>();
    /**
     * Integer.MAX_VALUE means no cap, and onMeasure narrows the child width spec only when this
     * has been changed.
     */
    private int itemMaxWidth = Integer.MAX_VALUE;

    public CustomFlowLayout(Context context) {
        this(context, null);
    }

    public CustomFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFlowLayout);
        if (typedArray.hasValue(R.styleable.CustomFlowLayout_max_line_cfl)) {
            maxLines = typedArray.getInteger(R.styleable.CustomFlowLayout_max_line_cfl, maxLines);
        }

        typedArray.recycle();
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Both lists are rebuilt on every layout pass, so they only ever describe the current
        // children.
        lines.clear();
        lineHeights.clear();

        int width = getWidth();
        int lineWidth = 0;
        int lineHeight = 0;
        int lineCount;

        List<View> lineViews = new ArrayList<>();
        int cCount = getChildCount();
        lineCount = 0;
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);
            int cWidth = child.getMeasuredWidth();
            int cHeight = child.getMeasuredHeight();

            /**
             * 如果需要换行
             */
            if (cWidth + lineWidth > width) {
                lineHeights.add(lineHeight);
                lines.add(lineViews);
                lineWidth = 0;
                lineViews = new ArrayList<>();
                lineCount++;
                // Once maxLines wraps have happened, the child that caused the wrap and every
                // child after it are left out of all rows, so layout() is never called on them.
                if (lineCount >= maxLines) {
                    break;
                }
            }
            /**
             * 叠加行宽
             */
            lineWidth += cWidth;
            lineHeight = Math.max(lineHeight, cHeight);
            lineViews.add(child);

        }
        /**
         * 记录最后一行
         */
        lineHeights.add(lineHeight);
        lines.add(lineViews);

        int left = 0;
        int top = 0;

        /**
         * 得到总行数
         */
        int lineNum = lines.size();
        for (int i = 0; i < lineNum; i++) {
            /**
             * 每一行的所有的views
             */
            lineViews = lines.get(i);
            // 当前行的最大高度
            lineHeight = lineHeights.get(i);

            // 打印出每行的高度
            Logger.d(TAG, "" + i + "" + lineViews.size() + "" + lineViews);
            Logger.d(TAG, "" + i + "" + lineHeight);

            //	遍历所有的
            left = 0;
            for (int j = 0; j < lineViews.size(); j++) {
                View child = lineViews.get(j);
                // GONE children get no position, but their measured width was already counted when
                // the rows were built above.
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                // 计算childView的left,top,right,bottom
                int lc = left;
                int tc = top;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();
                Logger.d(TAG, child + "" + lc + "" + t + "" + rc + "" + bc);
                child.layout(lc, tc, rc, bc);
                left += child.getMeasuredWidth();
            }
            // Each row starts below the previous one by that row's recorded height, so rows never
            // overlap.
            top += lineHeight;
        }
    }


    /**
     * The width cap goes only into the spec passed to children. Row wrapping still compares
     * against the full sizeWidth.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        Logger.d(TAG, sizeWidth + "" + sizeHeight);
        if (modeWidth == MeasureSpec.AT_MOST || modeWidth == MeasureSpec.EXACTLY) {
            if (itemMaxWidth != Integer.MAX_VALUE) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(sizeWidth, itemMaxWidth), MeasureSpec.AT_MOST);
            }
        }

        int width = 0;
        int height = 0;

        int lineWidth = 0;
        int lineHeight = 0;

        int cCount = getChildCount();
        int lineCount = 0;
        for (int i = 0; i < cCount; i++) {
            View child = getChildAt(i);

            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();

            /**
             * 如果需要换行
             */
            if (lineWidth + childWidth > sizeWidth) {
                // 对比得到最大宽度
                width = Math.max(lineWidth, childWidth);
                // For example, with sizeWidth 100 and children 60 and 50 wide: the second child
                // wraps, width becomes max(60, 50) = 60, and the new row starts at 50. At the last
                // child, width stays 60 and height is the sum of both row heights.
                lineWidth = childWidth;
                // 叠加当前高度
                height += lineHeight;
                // 开启记录下一行的高度
                lineHeight = childHeight;
                lineCount++;
                // Breaking here skips the last-child branch below, so the height of the row
                // started by this child is not added to the total.
                if (lineCount >= maxLines) {
                    break;
                }

            } else {
                /**
                 * 未换行
                 */
                lineWidth += childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }

            /**
             * 如果已经是最后一个,则+1
             */
            if (i == cCount - 1) {
                width = Math.max(width, lineWidth);
                height += lineHeight;
            }
        }

        // EXACTLY specs keep their given size. AT_MOST and UNSPECIFIED use the computed content
        // size.
        setMeasuredDimension(modeWidth == MeasureSpec.EXACTLY ? sizeWidth
                : width, modeHeight == MeasureSpec.EXACTLY ? sizeHeight
                : height);
    }

    public void setItemMaxWidth(int max) {
        this.itemMaxWidth = max;
    }

}
