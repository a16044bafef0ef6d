// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves:
// the data sets of a line chart and the range of their entries.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    public LineData(ILineDataSet... dataSets) {
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
        notifyDataChanged();
    }

    public List<ILineDataSet> getDataSets() {
        return dataSets;
    }

    /** Null when there is no set at that index. */
    public ILineDataSet getDataSetByIndex(int index) {
        if (index < 0 || index >= dataSets.size()) {
            return null;
        }
        return dataSets.get(index);
    }

    public void addDataSet(ILineDataSet set) {
        if (set == null) {
            return;
        }
        dataSets.add(set);
        notifyDataChanged();
    }

    /** Adds the entry to the set at dataSetIndex; nothing happens when there is no such set. */
    public void addEntry(Entry entry, int dataSetIndex) {
        ILineDataSet set = getDataSetByIndex(dataSetIndex);
        if (set != null && set.addEntry(entry)) {
            include(entry);
        }
    }

    /** Recomputes the range of all entries after the sets changed. */
    public void notifyDataChanged() {
        xMin = Float.MAX_VALUE;
        xMax = -Float.MAX_VALUE;
        yMin = Float.MAX_VALUE;
        yMax = -Float.MAX_VALUE;
        for (ILineDataSet set : dataSets) {
            for (int i = 0; i < set.getEntryCount(); i++) {
                include(set.getEntryForIndex(i));
            }
        }
    }

    private void include(Entry entry) {
        xMin = Math.min(xMin, entry.getX());
        xMax = Math.max(xMax, entry.getX());
        yMin = Math.min(yMin, entry.getY());
        yMax = Math.max(yMax, entry.getY());
    }

    public int getEntryCount() {
        int count = 0;
        for (ILineDataSet set : dataSets) {
            count += set.getEntryCount();
        }
        return count;
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }
}
