// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves:
// what the chart, LineData and the app read from a line data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface ILineDataSet {
    int getEntryCount();

    Entry getEntryForIndex(int index);

    boolean addEntry(Entry entry);

    boolean removeFirst();
}
