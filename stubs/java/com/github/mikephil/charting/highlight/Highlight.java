// Stand-in for MPAndroidChart's Highlight: a selected value and where it is drawn.
package com.github.mikephil.charting.highlight;

import com.github.mikephil.charting.components.YAxis;

public class Highlight {

    private final float mX;
    private final float mY;
    private final float mXPx;
    private final float mYPx;
    private final int mDataSetIndex;
    private final YAxis.AxisDependency axis;

    public Highlight(float x, float y, float xPx, float yPx, int dataSetIndex, YAxis.AxisDependency axis) {
        this.mX = x;
        this.mY = y;
        this.mXPx = xPx;
        this.mYPx = yPx;
        this.mDataSetIndex = dataSetIndex;
        this.axis = axis;
    }

    public float getX() { return mX; }

    public float getY() { return mY; }

    public float getXPx() { return mXPx; }

    public float getYPx() { return mYPx; }

    public int getDataSetIndex() { return mDataSetIndex; }

    public YAxis.AxisDependency getAxis() { return axis; }
}
