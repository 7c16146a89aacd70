// Stand-in for MPAndroidChart's BarLineChartBase: two y axes, plain lines and bars, and a touch that highlights the nearest entry.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<? extends DataSet<? extends Entry>>> extends Chart<T> {

    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private float mMinOffset = 15f;
    private RectF mCustomViewPort = null;

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() { return mAxisLeft; }

    public YAxis getAxisRight() { return mAxisRight; }

    public boolean isDragEnabled() { return mDragEnabled; }

    public void setDragEnabled(boolean enabled) { mDragEnabled = enabled; }

    public void setScaleEnabled(boolean enabled) { mScaleEnabled = enabled; }

    public float getMinOffset() { return mMinOffset; }

    public void setMinOffset(float minOffset) { mMinOffset = minOffset; }

    /** Fixes the data area's distances from the view's edges, in pixels. */
    public void setViewPortOffsets(float left, float top, float right, float bottom) {
        mCustomViewPort = new RectF(left, top, right, bottom);
    }

    /** Works the axes' ranges out again from the data. */
    @Override
    public void notifyDataSetChanged() {
        if (mData == null) return;
        mXAxis.calculate(mData.getXMin(), mData.getXMax());
        mAxisLeft.calculate(mData.getYMin(YAxis.AxisDependency.LEFT), mData.getYMax(YAxis.AxisDependency.LEFT));
        mAxisRight.calculate(mData.getYMin(YAxis.AxisDependency.RIGHT), mData.getYMax(YAxis.AxisDependency.RIGHT));
    }

    @Override
    protected RectF getContentRect() {
        if (mCustomViewPort != null) {
            return new RectF(mCustomViewPort.left, mCustomViewPort.top,
                    getWidth() - mCustomViewPort.right, getHeight() - mCustomViewPort.bottom);
        }
        RectF content = super.getContentRect();
        float inset = mMinOffset * getResources().getDisplayMetrics().density;
        content.inset(inset, inset);
        return content;
    }

    private float pixelX(RectF content, float x) {
        return content.left + (x - mXAxis.mAxisMinimum) / mXAxis.mAxisRange * content.width();
    }

    private float pixelY(RectF content, float y, YAxis.AxisDependency axis) {
        YAxis yAxis = axis == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
        return content.bottom - (y - yAxis.mAxisMinimum) / yAxis.mAxisRange * content.height();
    }

    /** Width of a bar in x units. */
    protected float getBarWidth() {
        // Every bar gets this fixed width; in MPAndroidChart it comes from BarData, whose default
        // is also 0.85.
        return 0.85f;
    }

    /** The entry of a highlightable set drawn nearest to x, or null. */
    public Highlight getHighlightByTouchPoint(float x, float y) {
        if (mData == null) return null;
        RectF content = getContentRect();
        Highlight closest = null;
        float distance = Float.MAX_VALUE;
        List<? extends DataSet<? extends Entry>> sets = mData.getDataSets();
        for (int i = 0; i < sets.size(); i++) {
            DataSet<? extends Entry> set = sets.get(i);
            if (!set.isHighlightEnabled()) continue;
            for (Entry e : set.getValues()) {
                float xPx = pixelX(content, e.getX());
                if (Math.abs(xPx - x) < distance) {
                    distance = Math.abs(xPx - x);
                    closest = new Highlight(e.getX(), e.getY(), xPx,
                            pixelY(content, e.getY(), set.getAxisDependency()), i, set.getAxisDependency());
                }
            }
        }
        return closest;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No drag or pinch zoom is handled here whatever setDragEnabled and setScaleEnabled set,
        // unlike MPAndroidChart, whose touch listener pans and scales.
        if (!mTouchEnabled || mData == null) return false;
        int action = event.getActionMasked();
        if (isHighlightPerTapEnabled() && (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE)) {
            highlightValue(getHighlightByTouchPoint(event.getX(), event.getY()), true);
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Draws only the data: no axes, grid lines, labels, legend or description, which
        // MPAndroidChart draws.
        if (mData == null || mData.getEntryCount() == 0) return;
        RectF content = getContentRect();
        float density = getResources().getDisplayMetrics().density;
        for (DataSet<? extends Entry> set : mData.getDataSets()) {
            List<? extends Entry> values = set.getValues();
            if (values.isEmpty()) continue;
            YAxis.AxisDependency axis = set.getAxisDependency();
            if (set instanceof BarDataSet) {
                mRenderPaint.setStyle(Paint.Style.FILL);
                mRenderPaint.setColor(set.getColor());
                float half = getBarWidth() / 2f;
                for (Entry e : values) {
                    canvas.drawRect(pixelX(content, e.getX() - half), pixelY(content, e.getY(), axis),
                            pixelX(content, e.getX() + half), pixelY(content, 0f, axis), mRenderPaint);
                }
            } else if (set instanceof LineDataSet) {
                LineDataSet line = (LineDataSet) set;
                Path path = new Path();
                for (int i = 0; i < values.size(); i++) {
                    float xPx = pixelX(content, values.get(i).getX());
                    float yPx = pixelY(content, values.get(i).getY(), axis);
                    if (i == 0) path.moveTo(xPx, yPx); else path.lineTo(xPx, yPx);
                }
                if (line.isDrawFilledEnabled()) {
                    Path fill = new Path(path);
                    fill.lineTo(pixelX(content, values.get(values.size() - 1).getX()), content.bottom);
                    fill.lineTo(pixelX(content, values.get(0).getX()), content.bottom);
                    fill.close();
                    mRenderPaint.setStyle(Paint.Style.FILL);
                    mRenderPaint.setColor(line.getFillColor());
                    mRenderPaint.setAlpha(line.getFillAlpha());
                    canvas.drawPath(fill, mRenderPaint);
                }
                if (line.getLineWidth() > 0f) {
                    mRenderPaint.setStyle(Paint.Style.STROKE);
                    mRenderPaint.setColor(line.getColor());
                    mRenderPaint.setStrokeWidth(line.getLineWidth() * density);
                    canvas.drawPath(path, mRenderPaint);
                }
            }
        }
        if (mIndicesToHighlight == null) return;
        for (Highlight high : mIndicesToHighlight) {
            DataSet<? extends Entry> set = mData.getDataSets().get(high.getDataSetIndex());
            // Bars are never highlighted here, while MPAndroidChart redraws a highlighted bar in
            // the highlight colour.
            if (!(set instanceof LineDataSet)) continue;
            LineDataSet line = (LineDataSet) set;
            mRenderPaint.setStyle(Paint.Style.STROKE);
            mRenderPaint.setColor(line.getHighLightColor());
            mRenderPaint.setStrokeWidth(line.getHighlightLineWidth() * density);
            mRenderPaint.setPathEffect(line.getDashPathEffectHighlight());
            canvas.drawLine(high.getXPx(), content.top, high.getXPx(), content.bottom, mRenderPaint);
            if (line.isHorizontalHighlightIndicatorEnabled()) {
                canvas.drawLine(content.left, high.getYPx(), content.right, high.getYPx(), mRenderPaint);
            }
            mRenderPaint.setPathEffect(null);
        }
    }
}
