// Stand-in for AndroidPicker (cn.qqtheme.framework, gzu-liyujiang), which no registry serves.
package cn.qqtheme.framework.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of text items: the selected one sits between two divider lines with {@code offset} items
 * shown above and below it; dragging scrolls the wheel and releasing selects the nearest item.
 */
public class WheelView extends View {

    /** Told when the user has scrolled to another item. */
    public interface OnItemSelectListener {
        void onSelected(int index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<String> items = new ArrayList<>();
    private int selectedIndex;
    private float scrollOffset;
    private float lastY;
    private int offset = 1;
    private float lineSpaceMultiplier = 2.5f;
    private int textPadding;
    private int textColorFocus = 0xFF0288CE;
    private int textColorNormal = 0xFFBBBBBB;
    private int dividerColor = 0xFF83CDE6;
    private OnItemSelectListener listener;

    public WheelView(Context context) {
        super(context);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16);
    }

    public void setItems(List<String> newItems, int index) {
        items.clear();
        items.addAll(newItems);
        selectedIndex = Math.max(0, Math.min(index, items.size() - 1));
        scrollOffset = 0;
        requestLayout();
        invalidate();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    /** Text size in sp. */
    public void setTextSize(float sp) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getResources().getDisplayMetrics()));
        requestLayout();
    }

    /** Colour of the selected item; the others get it faded. */
    public void setTextColor(int color) {
        textColorFocus = color;
        textColorNormal = Color.argb(Color.alpha(color) * 2 / 5, Color.red(color), Color.green(color), Color.blue(color));
        invalidate();
    }

    public void setDividerColor(int color) {
        dividerColor = color;
        invalidate();
    }

    /** Number of items shown above and below the selected one. */
    public void setOffset(int offset) {
        this.offset = Math.max(1, offset);
        requestLayout();
    }

    /** Padding in px left and right of the text. */
    public void setTextPadding(int px) {
        textPadding = px;
        requestLayout();
    }

    /** Item height as a multiple of the text height. */
    public void setLineSpaceMultiplier(float multiplier) {
        lineSpaceMultiplier = multiplier;
        requestLayout();
    }

    private float itemHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return Math.max(fm.descent - fm.ascent, paint.getTextSize()) * lineSpaceMultiplier;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float maxWidth = 0;
        for (String item : items) {
            maxWidth = Math.max(maxWidth, paint.measureText(item));
        }
        int width = (int) Math.ceil(maxWidth) + 2 * textPadding + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(itemHeight() * (2 * offset + 1)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        float position = selectedIndex + scrollOffset / itemHeight;
        int nearest = Math.round(position);
        Paint.FontMetrics fm = paint.getFontMetrics();
        for (int i = 0; i < items.size(); i++) {
            float y = centerY + (i - position) * itemHeight;
            if (y < -itemHeight || y > getHeight() + itemHeight) {
                continue;
            }
            paint.setColor(i == nearest ? textColorFocus : textColorNormal);
            canvas.drawText(items.get(i), centerX, y - (fm.ascent + fm.descent) / 2, paint);
        }
        paint.setColor(dividerColor);
        float top = centerY - itemHeight / 2;
        float bottom = centerY + itemHeight / 2;
        canvas.drawLine(0, top, getWidth(), top, paint);
        canvas.drawLine(0, bottom, getWidth(), bottom, paint);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        float itemHeight = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += lastY - event.getY();
                lastY = event.getY();
                float min = -selectedIndex * itemHeight;
                float max = (items.size() - 1 - selectedIndex) * itemHeight;
                scrollOffset = Math.max(min, Math.min(max, scrollOffset));
                invalidate();
                return true;
            // A release here jumps straight to the nearest item, with no fling and no smooth
            // settling, and the listener hears of the new index at once; AndroidPicker's wheel
            // goes on scrolling with the fling's speed and settles on an item before it reports
            // the choice.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int index = Math.round(selectedIndex + scrollOffset / itemHeight);
                index = Math.max(0, Math.min(items.size() - 1, index));
                scrollOffset = 0;
                invalidate();
                if (index != selectedIndex) {
                    selectedIndex = index;
                    if (listener != null) {
                        listener.onSelected(index);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
