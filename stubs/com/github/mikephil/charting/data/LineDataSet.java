// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves:
// a line data set. Like the library it keeps the caller's entry list itself, not a copy. The
// stand-in draws one plain line, so the label and the styling are not kept.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    private final List<Entry> entries;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
    }

    @Override
    public int getEntryCount() {
        return entries.size();
    }

    @Override
    public Entry getEntryForIndex(int index) {
        return entries.get(index);
    }

    @Override
    public boolean addEntry(Entry entry) {
        return entries.add(entry);
    }

    @Override
    public boolean removeFirst() {
        if (entries.isEmpty()) {
            return false;
        }
        entries.remove(0);
        return true;
    }

    public void setAxisDependency(YAxis.AxisDependency axisDependency) {
    }

    public void setColor(int color) {
    }

    public void setCircleColor(int circleColor) {
    }

    public void setLineWidth(float lineWidth) {
    }

    public void setCircleRadius(float circleRadius) {
    }

    public void setFillAlpha(int fillAlpha) {
    }

    public void setFillColor(int fillColor) {
    }

    public void setHighLightColor(int highLightColor) {
    }

    public void setValueTextSize(float valueTextSize) {
    }

    public void setValueTextColor(int valueTextColor) {
    }

    public void setDrawValues(boolean drawValues) {
    }
}
