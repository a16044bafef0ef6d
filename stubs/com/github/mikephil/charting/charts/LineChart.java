// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves:
// a line chart view that keeps the data it is given and draws the set at index 0 as one plain
// line scaled to the view. It draws no axes, legend or description, and does not pan or zoom.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends ViewGroup {
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.BLUE);
        paint.setStrokeWidth(2F * getResources().getDisplayMetrics().density);
    }

    public Description getDescription() {
        return description;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    /**
     * In the library these setters turn touch, dragging, scaling, pinch zoom and the grid
     * background on or off; this stub ignores all of them.
     */
    public void setTouchEnabled(boolean enabled) {
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setDrawGridBackground(boolean enabled) {
    }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public LineData getData() {
        return data;
    }

    /**
     * The library recalculates the data's minimum, maximum and axes here; this stub only redraws.
     */
    public void notifyDataSetChanged() {
        invalidate();
    }

    /** The stand-in always shows all entries of the set. */
    public void setVisibleXRangeMaximum(float maxXRange) {
    }

    /**
     * The library scrolls so that xValue is at the left edge; this stub leaves the view where it
     * is.
     */
    public void moveViewToX(float xValue) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ILineDataSet set = data == null ? null : data.getDataSetByIndex(0);
        if (set == null || set.getEntryCount() == 0) {
            return;
        }
        float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
        for (int i = 0; i < set.getEntryCount(); i++) {
            xMin = Math.min(xMin, set.getEntryForIndex(i).getX());
            xMax = Math.max(xMax, set.getEntryForIndex(i).getX());
            yMin = Math.min(yMin, set.getEntryForIndex(i).getY());
            yMax = Math.max(yMax, set.getEntryForIndex(i).getY());
        }
        // a margin of one unit keeps a flat line off the edges
        yMin -= 1F;
        yMax += 1F;
        float xSpan = Math.max(1F, xMax - xMin);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        Path path = new Path();
        for (int i = 0; i < set.getEntryCount(); i++) {
            float x = getPaddingLeft() + (set.getEntryForIndex(i).getX() - xMin) / xSpan * width;
            float y = getPaddingTop() + (yMax - set.getEntryForIndex(i).getY()) / (yMax - yMin) * height;
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
