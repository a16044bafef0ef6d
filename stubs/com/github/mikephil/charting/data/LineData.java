// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves:
// the data sets of a line chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<ILineDataSet> dataSets;

    public LineData(ILineDataSet... dataSets) {
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    /** Null when there is no set at that index. */
    public ILineDataSet getDataSetByIndex(int index) {
        if (index < 0 || index >= dataSets.size()) {
            return null;
        }
        return dataSets.get(index);
    }

    public void addDataSet(ILineDataSet set) {
        if (set != null) {
            dataSets.add(set);
        }
    }

    /** Adds the entry to the set at dataSetIndex; nothing happens when there is no such set. */
    public void addEntry(Entry entry, int dataSetIndex) {
        ILineDataSet set = getDataSetByIndex(dataSetIndex);
        if (set != null) {
            set.addEntry(entry);
        }
    }

    /** The stand-in keeps no range of the entries: the chart scales them when it draws. */
    public void notifyDataChanged() {
    }
}
