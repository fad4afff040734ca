// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry serves.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.List;

/**
 * Line chart: data sets drawn against a shared x axis and a left or right y axis each, with axis
 * labels, grid lines and a legend. A tap selects the nearest point (a vertical highlight line) and
 * tells the listener. There is no dragging or zooming.
 */
public class LineChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Only returned by its getter: onDraw never draws it, whereas MPAndroidChart draws an enabled
     * description's text near the chart's lower right corner.
     */
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private LineData data;
    private OnChartValueSelectedListener listener;
    private Highlight highlight;
    private boolean drawGridBackground = true;
    private boolean drawBorders;
    private int maxVisibleValueCount = 100;
    private float extraBottomOffset;

    // Content area and value ranges of the last layout, used for drawing and taps.
    private float contentLeft, contentTop, contentRight, contentBottom;
    private double xMin, xMax;
    private final double[] leftRange = new double[2];
    private final double[] rightRange = new double[2];

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /** Removes the data and any selection. */
    public void clear() {
        data = null;
        highlight = null;
        invalidate();
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        this.listener = listener;
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** A light grey background behind the content area. */
    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    /** A frame around the content area. */
    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    /** This chart can't be dragged, so there is nothing to switch. */
    public void setDragEnabled(boolean enabled) {
    }

    /** This chart can't be scaled, so there is nothing to switch. */
    public void setScaleEnabled(boolean enabled) {
    }

    /** This chart can't be pinch-zoomed, so there is nothing to switch. */
    public void setPinchZoom(boolean enabled) {
    }

    /** Without zoom the y range always covers all values, so there is nothing to switch. */
    public void setAutoScaleMinMaxEnabled(boolean enabled) {
    }

    /** Values are written at the points only while the chart has fewer points than this. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    /** Extra space in px below the chart. */
    public void setExtraBottomOffset(float offset) {
        // This stub stores and uses the offset as px unchanged, unlike MPAndroidChart, which
        // converts the given value from dp to px.
        extraBottomOffset = offset;
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSets().isEmpty()) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextSize(sp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, paint);
            return;
        }
        computeRanges();
        computeContentArea();
        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(contentLeft, contentTop, contentRight, contentBottom, paint);
        }
        boolean gridBehind = axisLeft.isDrawGridLinesBehindDataEnabled();
        if (gridBehind) {
            drawYAxes(canvas);
        }
        drawXAxis(canvas);
        for (LineDataSet set : data.getDataSets()) {
            drawDataSet(canvas, set);
        }
        if (!gridBehind) {
            drawYAxes(canvas);
        }
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(Color.BLACK);
            canvas.drawRect(contentLeft, contentTop, contentRight, contentBottom, paint);
        }
        if (highlight != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(1));
            paint.setColor(Color.rgb(255, 187, 115));
            canvas.drawLine(highlight.getDrawX(), contentTop, highlight.getDrawX(), contentBottom, paint);
        }
        drawLegend(canvas);
    }

    private void computeRanges() {
        double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE;
        double[] left = {Double.MAX_VALUE, -Double.MAX_VALUE};
        double[] right = {Double.MAX_VALUE, -Double.MAX_VALUE};
        for (LineDataSet set : data.getDataSets()) {
            double[] range = set.getAxisDependency() == YAxis.AxisDependency.LEFT ? left : right;
            for (Entry e : set.getEntries()) {
                minX = Math.min(minX, e.getX());
                maxX = Math.max(maxX, e.getX());
                range[0] = Math.min(range[0], e.getY());
                range[1] = Math.max(range[1], e.getY());
            }
        }
        xMin = xAxis.getAxisMinimumOrNull() != null ? xAxis.getAxisMinimumOrNull() : minX;
        xMax = xAxis.getAxisMaximumOrNull() != null ? xAxis.getAxisMaximumOrNull() : maxX;
        if (!(xMax > xMin)) {
            xMax = xMin + 1;
        }
        axisRange(axisLeft, left, leftRange);
        axisRange(axisRight, right, rightRange);
    }

    /** An axis shows its fixed bounds, else its data's range, widened to whole label steps. */
    private static void axisRange(AxisBase axis, double[] dataRange, double[] out) {
        double min = dataRange[0] == Double.MAX_VALUE ? 0 : dataRange[0];
        double max = dataRange[1] == -Double.MAX_VALUE ? 1 : dataRange[1];
        if (axis.getAxisMinimumOrNull() != null) {
            min = axis.getAxisMinimumOrNull();
        }
        if (axis.getAxisMaximumOrNull() != null) {
            max = axis.getAxisMaximumOrNull();
        }
        double step = labelStep(axis, min, max);
        if (axis.getAxisMaximumOrNull() == null) {
            // This stub adds no margin to a y range taken from data, unlike MPAndroidChart, which
            // pads it above and below by a percentage of the range (10% by default). Instead only
            // an unfixed maximum is raised to a whole label step: data 0..23 with 6 labels gives a
            // raw step of 23 / 5 = 4.6, rounded to 5, so the maximum becomes 25.
            max = Math.max(min + step, Math.ceil(max / step) * step);
        }
        out[0] = min;
        out[1] = max;
    }

    /** A round label step (1, 2 or 5 times a power of ten) of at least the axis granularity. */
    private static double labelStep(AxisBase axis, double min, double max) {
        double raw = (max - min) / Math.max(1, axis.getLabelCount() - 1);
        if (raw <= 0) {
            raw = 1;
        }
        double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
        double normalized = raw / magnitude;
        double step = (normalized <= 1 ? 1 : normalized <= 2 ? 2 : normalized <= 5 ? 5 : 10) * magnitude;
        return Math.max(step, axis.getGranularity());
    }

    private void computeContentArea() {
        paint.setTextSize(sp(axisLeft.getTextSize()));
        float leftLabels = axisLeft.isEnabled() ? paint.measureText(axisLeft.getFormattedLabel((float) leftRange[1])) + dp(6) : 0;
        paint.setTextSize(sp(axisRight.getTextSize()));
        float rightLabels = axisRight.isEnabled() ? paint.measureText(axisRight.getFormattedLabel((float) rightRange[1])) + dp(6) : 0;
        paint.setTextSize(sp(xAxis.getTextSize()));
        float xLabels = 0;
        if (xAxis.isEnabled()) {
            float width = paint.measureText(xAxis.getFormattedLabel((float) xMax));
            double angle = Math.toRadians(Math.abs(xAxis.getLabelRotationAngle()));
            xLabels = (float) (width * Math.sin(angle) + paint.getTextSize() * Math.cos(angle)) + dp(4);
        }
        float legendHeight = legend.isEnabled() && !legend.isDrawInsideEnabled() ? legendHeight() : 0;
        boolean legendTop = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP;
        boolean xTop = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        contentLeft = getPaddingLeft() + leftLabels + dp(4);
        contentRight = getWidth() - getPaddingRight() - rightLabels - dp(4);
        contentTop = getPaddingTop() + dp(8) + (legendTop ? legendHeight : 0) + (xTop ? xLabels : 0);
        contentBottom = getHeight() - getPaddingBottom() - extraBottomOffset - dp(4)
                - (legendTop ? 0 : legendHeight) - (xTop ? 0 : xLabels);
    }

    private float xToPx(double x) {
        return (float) (contentLeft + (x - xMin) / (xMax - xMin) * (contentRight - contentLeft));
    }

    private float yToPx(double y, double[] range) {
        return (float) (contentBottom - (y - range[0]) / (range[1] - range[0]) * (contentBottom - contentTop));
    }

    private void drawYAxes(Canvas canvas) {
        drawYAxis(canvas, axisLeft, leftRange, contentLeft, Paint.Align.RIGHT, -dp(3));
        drawYAxis(canvas, axisRight, rightRange, contentRight, Paint.Align.LEFT, dp(3));
    }

    private void drawYAxis(Canvas canvas, YAxis axis, double[] range, float x, Paint.Align align, float labelShift) {
        if (!axis.isEnabled()) {
            return;
        }
        double step = labelStep(axis, range[0], range[1]);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(sp(axis.getTextSize()));
        paint.setTextAlign(align);
        for (double v = Math.ceil(range[0] / step) * step; v <= range[1] + step / 1000; v += step) {
            float y = yToPx(v, range);
            if (axis.isDrawGridLinesEnabled()) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1);
                paint.setColor(Color.GRAY);
                paint.setPathEffect(axis.getGridDashPathEffect());
                Path grid = new Path();
                grid.moveTo(contentLeft, y);
                grid.lineTo(contentRight, y);
                canvas.drawPath(grid, paint);
                paint.setPathEffect(null);
                paint.setStyle(Paint.Style.FILL);
            }
            paint.setColor(axis.getTextColor());
            canvas.drawText(axis.getFormattedLabel((float) v), x + labelShift, y + paint.getTextSize() / 3, paint);
        }
        if (axis.isDrawZeroLineEnabled() && range[0] <= 0 && range[1] >= 0) {
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(dp(1));
            canvas.drawLine(contentLeft, yToPx(0, range), contentRight, yToPx(0, range), paint);
        }
        if (axis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(dp(1));
            canvas.drawLine(x, contentTop, x, contentBottom, paint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP;
        float axisY = top ? contentTop : contentBottom;
        int count = xAxis.getLabelCount();
        paint.setTextSize(sp(xAxis.getTextSize()));
        paint.setTextAlign(xAxis.getLabelRotationAngle() == 0 ? Paint.Align.CENTER : Paint.Align.RIGHT);
        for (int i = 0; i < count; i++) {
            // X labels are spread evenly from xMin to xMax, so the first and last always sit on
            // the range ends. Granularity and round steps are ignored here, unlike MPAndroidChart,
            // which computes x labels like y labels, as rounded steps of at least the granularity.
            double value = xMin + (xMax - xMin) * i / (count - 1);
            float x = xToPx(value);
            if (xAxis.isDrawGridLinesEnabled()) {
                paint.setColor(Color.GRAY);
                paint.setStrokeWidth(1);
                canvas.drawLine(x, contentTop, x, contentBottom, paint);
            }
            float labelY = top ? axisY - dp(4) : axisY + dp(4) + paint.getTextSize();
            canvas.save();
            canvas.rotate(xAxis.getLabelRotationAngle(), x, labelY);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(xAxis.getTextColor());
            canvas.drawText(xAxis.getFormattedLabel((float) value), x, labelY, paint);
            canvas.restore();
        }
        if (xAxis.isDrawAxisLineEnabled()) {
            paint.setColor(Color.GRAY);
            paint.setStrokeWidth(dp(1));
            canvas.drawLine(contentLeft, axisY, contentRight, axisY, paint);
        }
    }

    private double[] rangeOf(LineDataSet set) {
        return set.getAxisDependency() == YAxis.AxisDependency.LEFT ? leftRange : rightRange;
    }

    private void drawDataSet(Canvas canvas, LineDataSet set) {
        List<Entry> entries = set.getEntries();
        if (entries.isEmpty()) {
            return;
        }
        double[] range = rangeOf(set);
        Path line = new Path();
        for (int i = 0; i < entries.size(); i++) {
            float x = xToPx(entries.get(i).getX());
            float y = yToPx(entries.get(i).getY(), range);
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        if (set.getFillAlpha() > 0) {
            Path fill = new Path(line);
            fill.lineTo(xToPx(entries.get(entries.size() - 1).getX()), contentBottom);
            fill.lineTo(xToPx(entries.get(0).getX()), contentBottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            paint.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, paint);
            paint.setAlpha(255);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(set.getLineWidth()));
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);
        boolean drawValues = data.getValueTextSize() > 0 && pointCount() < maxVisibleValueCount;
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        for (Entry e : entries) {
            float x = xToPx(e.getX());
            float y = yToPx(e.getY(), range);
            paint.setColor(set.getCircleColor());
            canvas.drawCircle(x, y, dp(set.getCircleRadius()), paint);
            if (set.isDrawCircleHoleEnabled()) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(x, y, dp(set.getCircleRadius()) / 2, paint);
            }
            if (drawValues) {
                paint.setColor(data.getValueTextColor());
                paint.setTextSize(sp(data.getValueTextSize()));
                String value = e.getY() == (long) e.getY() ? String.valueOf((long) e.getY()) : String.valueOf(e.getY());
                canvas.drawText(value, x, y - dp(set.getCircleRadius()) - dp(2), paint);
            }
        }
    }

    private int pointCount() {
        int count = 0;
        for (LineDataSet set : data.getDataSets()) {
            count += set.getEntries().size();
        }
        return count;
    }

    private float formSize() {
        return dp(8);
    }

    private float legendHeight() {
        paint.setTextSize(sp(legend.getTextSize()));
        float row = Math.max(paint.getTextSize(), formSize()) + dp(6);
        return legend.getOrientation() == Legend.LegendOrientation.VERTICAL ? row * data.getDataSets().size() : row;
    }

    private void drawLegend(Canvas canvas) {
        if (!legend.isEnabled() || legend.getForm() == Legend.LegendForm.NONE) {
            return;
        }
        paint.setTextSize(sp(legend.getTextSize()));
        paint.setTextAlign(Paint.Align.LEFT);
        float form = formSize();
        float gap = dp(4);
        List<LineDataSet> sets = data.getDataSets();
        boolean vertical = legend.getOrientation() == Legend.LegendOrientation.VERTICAL;
        float total = 0;
        for (LineDataSet set : sets) {
            float w = form + gap + paint.measureText(set.getLabel() == null ? "" : set.getLabel());
            total = vertical ? Math.max(total, w) : total + w + legend.getXEntrySpace();
        }
        if (!vertical) {
            total -= legend.getXEntrySpace();
        }
        float x;
        switch (legend.getHorizontalAlignment()) {
            case CENTER:
                x = (getWidth() - total) / 2;
                break;
            case RIGHT:
                x = getWidth() - getPaddingRight() - total;
                break;
            default:
                x = getPaddingLeft();
        }
        float row = Math.max(paint.getTextSize(), form) + dp(6);
        float y = legend.getVerticalAlignment() == Legend.LegendVerticalAlignment.TOP
                ? getPaddingTop() + row / 2
                : getHeight() - getPaddingBottom() - extraBottomOffset - legendHeight() + row / 2;
        float startX = x;
        for (LineDataSet set : sets) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getColor());
            switch (legend.getForm()) {
                case CIRCLE:
                    canvas.drawCircle(x + form / 2, y, form / 2, paint);
                    break;
                case LINE:
                    paint.setStrokeWidth(dp(2));
                    canvas.drawLine(x, y, x + form, y, paint);
                    break;
                case EMPTY:
                    break;
                default:
                    canvas.drawRect(x, y - form / 2, x + form, y + form / 2, paint);
            }
            String label = set.getLabel() == null ? "" : set.getLabel();
            paint.setColor(legend.getTextColor());
            canvas.drawText(label, x + form + gap, y + paint.getTextSize() / 3, paint);
            if (vertical) {
                x = startX;
                y += row;
            } else {
                x += form + gap + paint.measureText(label) + legend.getXEntrySpace();
            }
        }
    }

    /** A tap selects the point nearest to it (in x), or clears the selection. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            return true;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(event);
        }
        performClick();
        Highlight found = null;
        Entry foundEntry = null;
        if (data != null && event.getX() >= contentLeft && event.getX() <= contentRight) {
            float best = Float.MAX_VALUE;
            List<LineDataSet> sets = data.getDataSets();
            for (int i = 0; i < sets.size(); i++) {
                for (Entry e : sets.get(i).getEntries()) {
                    float x = xToPx(e.getX());
                    float y = yToPx(e.getY(), rangeOf(sets.get(i)));
                    float distance = Math.abs(x - event.getX()) * 1000 + Math.abs(y - event.getY());
                    if (distance < best) {
                        best = distance;
                        foundEntry = e;
                        found = new Highlight(e.getX(), e.getY(), i, x, y);
                    }
                }
            }
        }
        highlight = found;
        invalidate();
        if (listener != null) {
            if (found != null) {
                listener.onValueSelected(foundEntry, found);
            } else {
                listener.onNothingSelected();
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
