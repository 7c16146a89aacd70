// Stand-in for MPAndroidChart's PieChart, usable from layouts: keeps its settings and draws plain slices.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

public class PieChart extends Chart<PieData> {

    private boolean mUsePercentValues = false;
    private float mRotationAngle = 270f;
    private boolean mRotateEnabled = true;
    private boolean mDrawHole = true;
    private int mHoleColor = Color.WHITE;
    private float mHoleRadiusPercent = 50f;
    private boolean mDrawEntryLabels = true;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isUsePercentValuesEnabled() { return mUsePercentValues; }

    public void setUsePercentValues(boolean enabled) { mUsePercentValues = enabled; }

    public float getRotationAngle() { return mRotationAngle; }

    /**
     * Kept as given in this stub, unlike MPAndroidChart, which normalizes the rotation angle into
     * 0 to 360 degrees.
     */
    public void setRotationAngle(float angle) { mRotationAngle = angle; }

    public boolean isRotationEnabled() { return mRotateEnabled; }

    public void setRotationEnabled(boolean enabled) { mRotateEnabled = enabled; }

    public boolean isDrawHoleEnabled() { return mDrawHole; }

    public void setDrawHoleEnabled(boolean enabled) { mDrawHole = enabled; }

    public void setHoleColor(int color) { mHoleColor = color; }

    public float getHoleRadius() { return mHoleRadiusPercent; }

    public void setHoleRadius(float percent) { mHoleRadiusPercent = percent; }

    public boolean isDrawEntryLabelsEnabled() { return mDrawEntryLabels; }

    public void setDrawEntryLabels(boolean enabled) { mDrawEntryLabels = enabled; }

    /** Each entry a slice in its set's colour, from the rotation angle clockwise. */
    @Override
    protected void onDraw(Canvas canvas) {
        // This stub draws only the slices and the hole, unlike MPAndroidChart, which also draws
        // entry labels, values, centre text and the translucent ring around the hole.
        if (mData == null || mData.getDataSetCount() == 0) return;
        PieDataSet set = mData.getDataSetByIndex(0);
        float total = 0f;
        for (PieEntry e : set.getValues()) total += Math.abs(e.getY());
        if (total == 0f) return;
        RectF content = getContentRect();
        float radius = Math.min(content.width(), content.height()) / 2f;
        RectF circle = new RectF(content.centerX() - radius, content.centerY() - radius,
                content.centerX() + radius, content.centerY() + radius);
        mRenderPaint.setStyle(Paint.Style.FILL);
        float angle = mRotationAngle;
        for (int i = 0; i < set.getEntryCount(); i++) {
            float sweep = Math.abs(set.getEntryForIndex(i).getY()) / total * 360f;
            mRenderPaint.setColor(set.getColor(i));
            canvas.drawArc(circle, angle, sweep, true, mRenderPaint);
            angle += sweep;
        }
        if (mDrawHole) {
            mRenderPaint.setColor(mHoleColor);
            canvas.drawCircle(content.centerX(), content.centerY(), radius * mHoleRadiusPercent / 100f, mRenderPaint);
        }
    }
}
