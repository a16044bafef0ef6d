// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves:
// a line data set. Like the library it keeps the caller's entry list itself, not a copy.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet implements ILineDataSet {
    private final List<Entry> entries;
    private final String label;
    private YAxis.AxisDependency axisDependency = YAxis.AxisDependency.LEFT;
    private int color = Color.rgb(140, 234, 255);
    private int circleColor = Color.rgb(140, 234, 255);
    private float lineWidth = 2.5F;
    private float circleRadius = 8.0F;
    private int fillAlpha = 85;
    private int fillColor = Color.rgb(140, 234, 255);
    private int highLightColor = Color.rgb(255, 187, 115);
    private float valueTextSize = 17.0F;
    private int valueTextColor = Color.BLACK;
    private boolean drawValues = true;

    public LineDataSet(List<Entry> entries, String label) {
        this.entries = entries == null ? new ArrayList<>() : entries;
        this.label = label;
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

    @Override
    public String getLabel() {
        return label;
    }

    public void setAxisDependency(YAxis.AxisDependency axisDependency) {
        this.axisDependency = axisDependency;
    }

    @Override
    public YAxis.AxisDependency getAxisDependency() {
        return axisDependency;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public int getColor() {
        return color;
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
    }

    @Override
    public int getCircleColor() {
        return circleColor;
    }

    /** In dp. */
    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    @Override
    public float getLineWidth() {
        return lineWidth;
    }

    /** In dp. */
    public void setCircleRadius(float circleRadius) {
        this.circleRadius = circleRadius;
    }

    @Override
    public float getCircleRadius() {
        return circleRadius;
    }

    /** Kept for a filled line; the stand-in draws the line only, as the library does by default. */
    public void setFillAlpha(int fillAlpha) {
        this.fillAlpha = fillAlpha;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    /** Kept for a touched point; the stand-in draws no highlight. */
    public void setHighLightColor(int highLightColor) {
        this.highLightColor = highLightColor;
    }

    /** In dp. */
    public void setValueTextSize(float valueTextSize) {
        this.valueTextSize = valueTextSize;
    }

    @Override
    public float getValueTextSize() {
        return valueTextSize;
    }

    public void setValueTextColor(int valueTextColor) {
        this.valueTextColor = valueTextColor;
    }

    @Override
    public int getValueTextColor() {
        return valueTextColor;
    }

    public void setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
    }

    @Override
    public boolean isDrawValuesEnabled() {
        return drawValues;
    }
}
