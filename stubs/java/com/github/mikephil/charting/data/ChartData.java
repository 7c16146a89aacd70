// Stand-in for MPAndroidChart's ChartData: the data sets a chart shows; extremes are worked out when read.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ChartData<T extends DataSet<? extends Entry>> {

    protected final List<T> mDataSets;

    public ChartData() {
        mDataSets = new ArrayList<>();
    }

    @SafeVarargs
    public ChartData(T... dataSets) {
        mDataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public List<T> getDataSets() { return mDataSets; }

    public int getDataSetCount() { return getDataSets().size(); }

    public T getDataSetByIndex(int index) { return getDataSets().get(index); }

    public void addDataSet(T d) {
        if (d != null) mDataSets.add(d);
    }

    public boolean removeDataSet(int index) {
        if (index < 0 || index >= mDataSets.size()) return false;
        mDataSets.remove(index);
        return true;
    }

    /** The extremes are worked out whenever they are read, so there is nothing to refresh. */
    public void notifyDataChanged() {
    }

    public int getEntryCount() {
        int count = 0;
        for (T set : getDataSets()) count += set.getEntryCount();
        return count;
    }

    public float getYMin() {
        float min = Float.MAX_VALUE;
        for (T set : getDataSets()) min = Math.min(min, set.getYMin());
        return min;
    }

    public float getYMax() {
        float max = -Float.MAX_VALUE;
        for (T set : getDataSets()) max = Math.max(max, set.getYMax());
        return max;
    }

    /** Over the sets drawn against that axis; over all sets when none is. */
    public float getYMin(YAxis.AxisDependency axis) {
        float min = Float.MAX_VALUE;
        boolean any = false;
        for (T set : getDataSets()) {
            if (set.getAxisDependency() == axis) {
                any = true;
                min = Math.min(min, set.getYMin());
            }
        }
        return any ? min : getYMin();
    }

    public float getYMax(YAxis.AxisDependency axis) {
        float max = -Float.MAX_VALUE;
        boolean any = false;
        for (T set : getDataSets()) {
            if (set.getAxisDependency() == axis) {
                any = true;
                max = Math.max(max, set.getYMax());
            }
        }
        return any ? max : getYMax();
    }

    public float getXMin() {
        float min = Float.MAX_VALUE;
        for (T set : getDataSets()) min = Math.min(min, set.getXMin());
        return min;
    }

    public float getXMax() {
        float max = -Float.MAX_VALUE;
        for (T set : getDataSets()) max = Math.max(max, set.getXMax());
        return max;
    }

    /** The entry of the highlighted set at the highlight's x and y, or null. */
    public Entry getEntryForHighlight(Highlight highlight) {
        List<T> sets = getDataSets();
        if (highlight.getDataSetIndex() >= sets.size()) return null;
        // This stub needs an exact x and y match, unlike MPAndroidChart, which looks up the entry
        // in that set closest to the highlight's x.
        for (Entry e : sets.get(highlight.getDataSetIndex()).getValues()) {
            if (e.getX() == highlight.getX() && e.getY() == highlight.getY()) return e;
        }
        return null;
    }
}
