/*
 * Lays out a sentence's characters as square tiles in a grid inside a scroll area, marks each tile
 * as known or unknown to the user, and animates a reading-progress fill that follows per-character
 * audio timings. setSentence chooses the row and column counts, then rebuilds the tiles from a
 * pool of reusable views. startTimer schedules a 50 ms tick that hops onto the UI thread, advances
 * elapsedMs, converts it into a fractional character position, fills the tiles up to that position
 * and scrolls down a row when needed; stopTimer pauses and keeps the position. Characters whose id
 * is -1 have no timing entry and are skipped when positions are mapped onto tiles.
 */
package com.melnodex.games.aiword.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.melnodex.games.aiword.R;
import com.melnodex.games.aiword.ui.model.Sentence;
import com.melnodex.games.aiword.ui.model.ZiAudioTime;
import com.melnodex.games.aiword.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 格子汉字view，播放进度和跟读
 */

public class GridHanziView extends ConstraintLayout {

    private String text;
    private Sentence sentence;
    /**
     * Ids checked by isKnown; an empty or null list makes every tile count as known.
     */
    private List<Integer> unknownIds;
    /**
     * 目前播放的字的索引，整数表示第n个字的开头，小数表示字内时间进度
     */
    private float progress=0;
    private OnTextClickListener listener;

    /**
     * Grid dimensions; setSentence restarts them at 1 row and baseColumns columns and
     * calcRowAndColumn grows them.
     */
    private int rowCount = 1;
    private int columnCount = 5;

    private GridLayout gridLayout;
    private CustomScrollView scrollView;

    /**
     * 格子的最大高度
     */
    private int maxHeight = 200;
    /**
     * 基准列数
     */
    private int baseColumns = 5;
    /**
     * Gap size in dp at baseColumns columns, shrunk by 2 dp per extra column in calcGap.
     */
    private int baseFontSize = 8;
    private float baseGap = 8;
    /**
     * Upper limit for columnCount; once reached, extra rows are added and the grid scrolls.
     */
    private int maxColumns = 10;
    /**
     * 文字大小
     */
    private int textSize = 36;
    /**
     * 开始停顿的次数
     */
    private int blankCount = 0;
    /**
     * Tiles not currently in the grid; filled with 60 inflated items at start and topped up with
     * the grid's children each time the tiles are rebuilt.
     */
    private List<View> recycledViews=new ArrayList<>();
    /**
     * 已经过去的时间，ms
     */
    private int elapsedMs = 0;
    private boolean playing=false;

    public GridHanziView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public GridHanziView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GridHanziView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        // Tablets get larger characters; calcFontSize subtracts from this base.
        if (DisplayUtils.isPad(context)) {
            textSize = 50;
        }
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_grid_hanzi, this, true);
        gridLayout =  root.findViewById(R.id.gl_hanzi);
        scrollView = root.findViewById(R.id.scroll_view);
        // 缓存view
        for (int index = 0; index < 60; index++) {
            // Inflated without a parent so each can be added to the grid later.
            View child = LayoutInflater.from(context).inflate(R.layout.item_zi, null, false);
            recycledViews.add(child);
        }
    }

    /**
     * Rebuilds every tile's text, background and click handling; does nothing before a sentence is
     * set.
     */
    private void refreshItems() {
        if (sentence == null || gridLayout == null) {
            return;
        }
        // Current tiles go back into the pool before removeAllViews clears the grid; removal
        // detaches them, so they can be added to the grid again.
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            View child = gridLayout.getChildAt(i);
            recycledViews.add(child);
        }
        gridLayout.removeAllViews();
        layoutItems();
        int fTextSize = calcFontSize();
        for (int index = 0; index < gridLayout.getChildCount(); index++) {
            View item = gridLayout.getChildAt(index);
            final ProgressTextView textView = item.findViewById(R.id.tv_hanzi);
            ImageView bg = item.findViewById(R.id.iv_hanzi_bg);
            textView.setTextSize(DisplayUtils.scaleTextSize(getContext(), fTextSize));
            if (!TextUtils.isEmpty(text) && index < text.length()) {
                final String textStr = text.charAt(index) + "";
                // textIdArr is indexed in step with text, so it needs an entry for every
                // character.
                final int textId = sentence.textIdArr[index];
                textView.setText(textStr);
                if (isKnown(textId)) {
                    bg.setImageResource(R.drawable.bg_hanzi_known);
                } else {
                    bg.setImageResource(R.drawable.bg_hanzi_unknown);
                }
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tiles with id -1 are not click targets, so the listener never receives
                        // -1.
                        if (textId == -1) {
                            return;
                        }
                        // A tap during or after playback stops the timer and clears every fill
                        // before the tapped tile alone is filled.
                        if (progress > 0) {
                            stopTimer();
                            resetProgress();
                        }
                        textView.setProgress(1f);
                        if (listener != null) {
                            listener.onTextClick(textId);
                        }
                    }
                });
            } else {
                // Cells past the end of the text stay empty and inert.
                textView.setText(null);
                bg.setImageResource(R.drawable.bg_hanzi_known);
                item.setOnClickListener(null);
            }
        }
    }

    private boolean isKnown(int wordId) {
        if (wordId == -1) {
            return true;
        }
        // No unknown list means nothing is marked unknown; otherwise a tile is unknown only when
        // its id appears in the list.
        if (unknownIds == null || unknownIds.size() == 0) {
            return true;
        }
        for (int i = 0; i < unknownIds.size(); i++) {
            int unId = unknownIds.get(i);
            if (unId == wordId) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取已经播放到的行的行号
     */
    private int getScrolledRowIndex() {
        float itemSize = calcItemSize();
        float vGap = getVerticalGap();
        // Whole rows scrolled past: for a 100 px tile and 20 px gap, scrollY 250 gives row 2.
        int scrollRowIndex = (int) (scrollView.getScrollY() / (itemSize + vGap));
        return scrollRowIndex;
    }

    /**
     * 没有隐藏部分显示出来的行数。
     */
    private int getVisibleRowCount() {
        float itemSize = calcItemSize();
        float vGap = getVerticalGap();
        // Only rows that fit completely in the scroll view's height are counted.
        int rowNumInWindow = (int) (scrollView.getHeight() / (itemSize + vGap));
        return rowNumInWindow;
    }

    private void scrollToNextRow() {
        float itemSize = calcItemSize();
        float vGap = getVerticalGap();
        // One row pitch, animated over 1000 ms by CustomScrollView's own Scroller.
        int dy = (int) (itemSize + vGap);
        scrollView.smoothScrollBy(0, dy, 1000);
    }

    /**
     * Clears the time position and every tile's fill without stopping the timer.
     */
    public void resetProgress() {
        elapsedMs = 0;
        progress = 0;
        lastTickTime = 0;
        for (int index = 0; index < gridLayout.getChildCount(); index++) {
            View item = gridLayout.getChildAt(index);
            ProgressTextView textView = item.findViewById(R.id.tv_hanzi);
            textView.setProgress(0);
        }
    }

    /**
     * autoScrolling blocks further auto scrolls until the row animation ends, which the tick
     * detects when scrollY is the same on two successive ticks; lastScrollY -1 keeps the first
     * tick from matching.
     */
    private boolean autoScrolling = false;
    private int lastScrollY = -1;

    /**
     * Timer runs on a background thread, so each tick posts its work to the UI thread, where all
     * fields and tiles are touched.
     */
    class ProgressTimerTask extends TimerTask {
        @Override
        public void run() {
           post(new Runnable() {
               @Override
               public void run() {
                   if (autoScrolling) {
                       int curY = scrollView.getScrollY();
                       if (lastScrollY == curY) {
                           autoScrolling = false;
                           lastScrollY = -1;
                       }
                       lastScrollY = curY;
                   }
                   // Time advances by the nominal 50 ms per tick; lastTickTime lets stopTimer add
                   // the part of a tick that passed before a pause.
                   elapsedMs += 50;
                   lastTickTime = System.currentTimeMillis();
                   // The position is recomputed first so the fill and the scroll check both use
                   // this tick's value.
                   updateCurrentIndex();
                   updateProgress();
                   checkAutoScroll();
               }
           });
        }
    }

    private Timer timer = null;

    public void startTimer() {
        // Cancelling any earlier timer keeps a single tick stream running.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new ProgressTimerTask(), 50, 50);//每隔50ms扫描
        // Playback always starts with the list at the top and touch scrolling disabled; elapsedMs
        // is not reset here, so a paused position resumes.
        scrollView.stopScrolling();
        scrollView.scrollTo(0, 0);
        scrollView.setCanScroll(false);
        playing = true;
    }

    private long lastTickTime=0;

    public void stopTimer() {
        playing = false;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Adds wall time since the last tick, e.g. a stop 30 ms after a tick adds 30 ms;
        // lastTickTime 0 means no tick since the last reset.
        if (lastTickTime != 0) {
            elapsedMs += System.currentTimeMillis() - lastTickTime;
        }
        scrollView.setCanScroll(true);
    }

    private void updateProgress() {
        if (gridLayout == null) {
            return;
        }
        // stopIndex counts -1 tiles seen so far, so tile index minus stopIndex is the timed
        // character index. For ids [a, -1, b] and progress 1.4: tile 0 is full, tile 1 empty, tile
        // 2 gets 1.4 - 2 + 1 = 0.4.
        int stopIndex = 0;
        for (int index = 0; index < gridLayout.getChildCount(); index++) {
            View item = gridLayout.getChildAt(index);
            int wordId = -1;
            // Tiles beyond textIdArr are treated as -1.
            if (index < sentence.textIdArr.length) {
                wordId = sentence.textIdArr[index];
            }
            final ProgressTextView textView = item.findViewById(R.id.tv_hanzi);
            if (wordId == -1) {
                textView.setProgress(0);
                stopIndex++;
                continue;
            }
            if (index < (int) progress + stopIndex) {
                textView.setProgress(1);
            } else if (index == (int) progress + stopIndex) {
                textView.setProgress(progress - index + stopIndex);
            } else {
                textView.setProgress(0);
            }
        }
    }

    private void updateCurrentIndex() {
        long preEt = 0;
        // progress is rebuilt from scratch each tick from the timing list.
        progress = 0;
        for (int index = 0; index < sentence.ziAudioTimeList.size(); index++) {
            ZiAudioTime ziAudioTime = sentence.ziAudioTimeList.get(index);
            // Before the first character starts, nothing is filled.
            if (index == 0 && ziAudioTime.st > elapsedMs) {
                progress = 0;
                break;
            }
            if (ziAudioTime.st <= elapsedMs && ziAudioTime.et >= elapsedMs ) {
                // Inside a character's span the fraction is the share of its duration that has
                // passed: span 400-700 at 550 ms with index 1 gives 1.5.
                progress = index + (float)(elapsedMs - ziAudioTime.st) / (ziAudioTime.et - ziAudioTime.st);
                break;
            }
            // After the last span ends, progress equals the list size, so every timed character is
            // full.
            if (index == sentence.ziAudioTimeList.size() - 1 && ziAudioTime.et < elapsedMs) {
                progress = sentence.ziAudioTimeList.size();
                break;
            }
            // In a silence between spans the next character sits at its start: spans 0-300 and
            // 400-700 at 350 ms give 1.
            if (ziAudioTime.st > elapsedMs && preEt < elapsedMs) {
                progress = index;
                break;
            }
            preEt = ziAudioTime.et;
        }
        // Playback ends once progress plus the -1 entries covers the text: length 6 with one -1
        // stops when progress reaches 5.
        if (progress + blankCount >= text.length()) {
            stopTimer();
        }
    }

    private void checkAutoScroll() {
        // No auto scroll while the grid is shorter than maxHeight or a previous row scroll is
        // still running.
        if (gridLayout.getHeight() < maxHeight || autoScrolling) {
            return;
        }
        int itemIndex = 0;
        int stopIndex = 0;
        // Finds the tile under the current position with the same -1 skipping as updateProgress;
        // if none matches, itemIndex stays 0.
        for (int index = 0; index < gridLayout.getChildCount(); index++) {
            int wordId = -1;
            if (index < sentence.textIdArr.length) {
                wordId = sentence.textIdArr[index];
            }
            if (wordId == -1) {
                stopIndex++;
                continue;
            }
            if (index == (int) progress + stopIndex) {
                itemIndex = index;
                break;
            }
        }
        int rowIndex = itemIndex / columnCount;
        int visibleRowNum = getVisibleRowCount();
        // Scrolls once the current row passes the middle of the window: with 3 visible rows and
        // row 0 at the top, it triggers at row 2.
        if (rowIndex > getScrolledRowIndex() + visibleRowNum / 2) {
            autoScrolling = true;
            lastScrollY = -1;
            scrollToNextRow();
        }
    }

    /**
     * Stops playback and fills every tile that has a real id; -1 tiles stay empty.
     */
    public void revealAll() {
        stopTimer();
        if (gridLayout == null) {
            return;
        }
        for (int index = 0; index < gridLayout.getChildCount(); index++) {
            View item = gridLayout.getChildAt(index);
            int wordId = -1;
            if (index < sentence.textIdArr.length) {
                wordId = sentence.textIdArr[index];
            }
            final ProgressTextView textView = item.findViewById(R.id.tv_hanzi);
            if (wordId == -1) {
                textView.setProgress(0);
            } else {
                textView.setProgress(1);
            }
        }
    }

    /**
     * Returns the first tile with a real id, else the first tile, or null when the grid has no
     * tiles.
     */
    public View getHintItem() {
        if  (gridLayout.getChildCount() > 0) {
            for (int index = 0; index < sentence.textIdArr.length; index++) {
                if (sentence.textIdArr[index] != -1) {
                    return gridLayout.getChildAt(index);
                }
            }
            return gridLayout.getChildAt(0);
        } else {
            return null;
        }
    }

    private int calcFontSize() {
        // Loses 2 per column above baseColumns: 36 at 5 columns, 26 at 10.
        return textSize - (columnCount - baseColumns) * 2;
    }

    private void layoutItems() {
        float itemSize = calcItemSize();
        float gap = calcGap();
        float v_gap = getVerticalGap();
        gridLayout.setColumnCount(columnCount);
        int maxCount = columnCount * rowCount;
        for (int index = 0; index < maxCount; index++) {
            View item = obtainItemView();
            // addView keeps this same params object, so the sizes and margins set next are read at
            // the following layout pass.
            final GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
            gridLayout.addView(item, lp);
            lp.height = lp.width = (int) itemSize;
            // The first column gets the side margin and the rest the horizontal gap; every row
            // after the first gets the vertical gap.
            if (index % columnCount != 0) {
                lp.leftMargin = (int) gap;
            } else {
                lp.leftMargin = (int) calcStartMargin();
            }
            if (index >= columnCount) {
                lp.topMargin = (int) v_gap;
            } else {
                lp.topMargin = 0;
            }
            ProgressTextView textView = item.findViewById(R.id.tv_hanzi);
            if (!TextUtils.isEmpty(text) && index < text.length()) {
                String itemText = text.charAt(index) + "";
                textView.setText(itemText);
            } else {
                textView.setText(null);
            }
        }
        int contentHeight = (int) calcContentHeight(itemSize, v_gap);
        // The scroll view wraps short content and is capped at maxHeight otherwise, which is when
        // scrolling becomes possible.
        if (maxHeight > contentHeight) {
            scrollView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            scrollView.getLayoutParams().height = maxHeight;
        }
        scrollView.scrollTo(0, 0);
    }

    private View obtainItemView() {
        View item;
        // Takes from the front of the pool, inflating a new tile only when the pool is empty.
        if (recycledViews.size() > 0) {
            item = recycledViews.remove(0);
        } else {
            item = LayoutInflater.from(getContext()).inflate(R.layout.item_zi, null, false);
        }
        return item;
    }

    private float calcContentHeight(float itemSize, float v_gap) {
        // E.g. 3 rows of 100 px with a 20 px gap give 340 px.
        return rowCount * itemSize + (rowCount - 1) * v_gap;
    }

    /**
     * Grows the grid until it has a cell per character: adds a row while one more row (tile plus
     * gap) still fits under maxHeight, otherwise adds a column, which shrinks tiles and may let
     * another row fit. At maxColumns it sets rows to ceil(length / columns), e.g. 23 characters at
     * 10 columns give 3 rows, and the content may then exceed maxHeight. It uses the grid's
     * current width, so it depends on the view being laid out.
     */
    private void calcRowAndColumn() {
        int maxCount = sentence.text.length();
        if (rowCount * columnCount < maxCount) {
            float itemSize = calcItemSize();
            float v_gap = getVerticalGap();
            float contentHeight = calcContentHeight(itemSize, v_gap);
            if (maxHeight - contentHeight > itemSize + v_gap) {
                rowCount ++;
                calcRowAndColumn();
            } else {
                if (columnCount < maxColumns) {
                    columnCount ++;
                    calcRowAndColumn();
                } else {
                    rowCount = (int) Math.ceil((double) sentence.text.length() / columnCount);
                }
            }
        }
        Log.i("calItemRowAndColumn", rowCount + "  " + columnCount);
    }

    private float calcItemSize() {
        float gap = calcGap();
        // Side margins come off both edges before the width is split: 1000 px wide, 50 px margins,
        // 20 px gaps and 5 columns give (900 - 80) / 5 = 164 px tiles.
        int parentWidth = (int) (gridLayout.getWidth() - calcStartMargin() * 2);
        float itemSize = (parentWidth - (columnCount - 1) * gap) / columnCount;
        Log.i("calItemSize", gap + "  " + itemSize + "  " + columnCount + "  " + gridLayout.getWidth());
        return itemSize;
    }

    private float calcGap() {
        // 8 dp at 5 columns, 2 dp less per extra column, never under 2 dp: 6 dp at 6 columns, 2 dp
        // from 8 columns on.
        float calculatedFontSize = baseFontSize - (columnCount - baseColumns) * 2f;
        if (calculatedFontSize < 2f) {
            calculatedFontSize = 2f;
        }
        return DisplayUtils.dp2px(getContext(), calculatedFontSize);
    }

    /**
     * The margin at each side shrinks as columns grow: at 10 columns it is 20 dp on tablets and 10
     * dp on phones.
     */
    private float calcStartMargin() {
        if (DisplayUtils.isPad(getContext())) {
            float v_margin = 40 - (columnCount - baseColumns) * 4;
            return DisplayUtils.dp2px(getContext(), v_margin);
        } else {
            float v_margin = 20 - (columnCount - baseColumns) * 2;
            return DisplayUtils.dp2px(getContext(), v_margin);
        }
    }

    private float getVerticalGap() {
        if (DisplayUtils.isPad(getContext())) {
            return DisplayUtils.dp2px(getContext(), 16);
        } else {
            return DisplayUtils.dp2px(getContext(), 8);
        }
    }

    /**
     * Replaces ConstraintLayout's max height without calling it; the value is only the tile-area
     * cap in pixels, and the row count and scroll area height pick it up on the next setSentence.
     */
    @Override
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    /**
     * @param sentence 要显示的句子
     * @param unknownIds 当前用户不认识的字的id数组
     * @param listener item点击监听
     */
    public void setSentence(Sentence sentence, List<Integer> unknownIds, OnTextClickListener
        listener) {
        this.sentence = sentence;
        this.unknownIds = unknownIds;
        this.listener = listener;

        // Layout state restarts from 1 row and baseColumns columns before being regrown for this
        // sentence.
        blankCount = 0;
        rowCount = 1;
        columnCount = baseColumns;
        calcRowAndColumn();
        for (int index = 0; index < sentence.textIdArr.length; index++) {
            if (sentence.textIdArr[index] == -1) {
                blankCount++;
            }
        }
        this.text = sentence.text;
        refreshItems();
        // stopTimer may add time to elapsedMs, so the timing fields are zeroed after it.
        stopTimer();
        elapsedMs = 0;
        progress = 0;
        lastTickTime = 0;
    }

    public Sentence getSentence() {
        return sentence;
    }

    /**
     * Empties the pool; it refills when tiles are next rebuilt.
     */
    public void clearRecycled() {
        recycledViews.clear();
    }

    /**
     * Receives the id of a tapped character; tiles with id -1 never call it.
     */
    public interface OnTextClickListener {
        void onTextClick(int wordId);
    }
}
