// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which no registry serves.
package com.github.mikephil.charting.highlight;

/** A selected point: its values, its data set and where it is drawn in the chart (px). */
public class Highlight {

    private final float x;
    private final float y;
    private final int dataSetIndex;
    private final float drawX;
    private final float drawY;

    public Highlight(float x, float y, int dataSetIndex, float drawX, float drawY) {
        this.x = x;
        this.y = y;
        this.dataSetIndex = dataSetIndex;
        this.drawX = drawX;
        this.drawY = drawY;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public int getDataSetIndex() {
        return dataSetIndex;
    }

    public float getDrawX() {
        return drawX;
    }

    public float getDrawY() {
        return drawY;
    }
}
