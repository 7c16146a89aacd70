// Stand-in for MPAndroidChart's CombinedChart (lines over bars), usable from layouts.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.CombinedData;

public class CombinedChart extends BarLineChartBase<CombinedData> {

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float getBarWidth() {
        return mData != null && mData.getBarData() != null ? mData.getBarData().getBarWidth() : super.getBarWidth();
    }
}
