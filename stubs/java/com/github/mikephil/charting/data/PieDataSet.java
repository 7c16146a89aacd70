// Stand-in for MPAndroidChart's PieDataSet.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {

    private float mSliceSpace = 0f;
    private float mShift = 18f;
    private ValuePosition mXValuePosition = ValuePosition.INSIDE_SLICE;
    private ValuePosition mYValuePosition = ValuePosition.INSIDE_SLICE;
    private float mValueLinePart1OffsetPercentage = 75f;
    private float mValueLinePart1Length = 0.3f;
    private float mValueLinePart2Length = 0.4f;
    private int mValueLineColor = Color.BLACK;

    public enum ValuePosition {
        INSIDE_SLICE, OUTSIDE_SLICE
    }

    public PieDataSet(List<PieEntry> yVals, String label) {
        super(yVals, label);
    }

    public float getSliceSpace() { return mSliceSpace; }

    /**
     * Stores the number as given; MPAndroidChart clamps it to 0–20 dp and converts it to pixels.
     */
    public void setSliceSpace(float spaceDp) { mSliceSpace = spaceDp; }

    public float getSelectionShift() { return mShift; }

    /**
     * Stores the number as given, where MPAndroidChart converts it from dp to pixels.
     */
    public void setSelectionShift(float shift) { mShift = shift; }

    public ValuePosition getXValuePosition() { return mXValuePosition; }

    public void setXValuePosition(ValuePosition position) { mXValuePosition = position; }

    public ValuePosition getYValuePosition() { return mYValuePosition; }

    public void setYValuePosition(ValuePosition position) { mYValuePosition = position; }

    public float getValueLinePart1OffsetPercentage() { return mValueLinePart1OffsetPercentage; }

    public void setValueLinePart1OffsetPercentage(float percent) { mValueLinePart1OffsetPercentage = percent; }

    public float getValueLinePart1Length() { return mValueLinePart1Length; }

    public void setValueLinePart1Length(float length) { mValueLinePart1Length = length; }

    public float getValueLinePart2Length() { return mValueLinePart2Length; }

    public void setValueLinePart2Length(float length) { mValueLinePart2Length = length; }

    public int getValueLineColor() { return mValueLineColor; }

    public void setValueLineColor(int color) { mValueLineColor = color; }
}
