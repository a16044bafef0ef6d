// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves:
// a line chart view that keeps the data it is given and draws it plainly (lines, points, axis
// labels, legend) over the x window set by setVisibleXRangeMaximum and moveViewToX. Touch,
// drag and zoom settings are kept but the stand-in does not pan or zoom.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends ViewGroup {
    private final Description description = new Description();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis axisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private boolean touchEnabled = true;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom = false;
    private boolean drawGridBackground = true;
    /** Widest x span shown; 0 shows all entries. */
    private float visibleXRangeMaximum = 0F;
    /** Lowest x shown; NaN starts at the smallest x of the data. */
    private float viewX = Float.NaN;
    private float xMin;
    private float xMax;
    private float yMin;
    private float yMax;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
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

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        this.dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        this.scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        this.pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        this.drawGridBackground = enabled;
    }

    public void setData(LineData data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public LineData getData() {
        return data;
    }

    /** Takes the axis ranges from the data, as they stand now. */
    public void notifyDataSetChanged() {
        if (data == null || data.getEntryCount() == 0) {
            return;
        }
        xMin = data.getXMin();
        xMax = data.getXMax();
        yMin = data.getYMin();
        yMax = data.getYMax();
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        this.visibleXRangeMaximum = maxXRange;
    }

    public void moveViewToX(float xValue) {
        this.viewX = xValue;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setTextSize(dp(10F));
        if (data == null || data.getEntryCount() == 0) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2F, getHeight() / 2F, paint);
            return;
        }

        float left = Float.isNaN(viewX) ? xMin : viewX;
        float span = visibleXRangeMaximum > 0F ? visibleXRangeMaximum : xMax - xMin;
        if (span <= 0F) {
            span = 1F;
        }
        float low = yMin;
        float high = yMax;
        float margin = Math.max(1F, (high - low) * 0.1F);
        low -= margin;
        high += margin;

        float textHeight = paint.getTextSize();
        float labelWidth = paint.measureText("-000");
        RectF plot = new RectF(
                getPaddingLeft() + (axisLeft.isEnabled() ? labelWidth + dp(4F) : dp(4F)),
                getPaddingTop() + dp(4F) + (xAxis.isEnabled() && xAxis.getPosition() == XAxis.XAxisPosition.TOP ? textHeight + dp(4F) : 0F),
                getWidth() - getPaddingRight() - (axisRight.isEnabled() ? labelWidth + dp(4F) : dp(4F)),
                getHeight() - getPaddingBottom() - dp(4F)
                        - (xAxis.isEnabled() && xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? textHeight + dp(4F) : 0F)
                        - (legend.isEnabled() ? textHeight + dp(8F) : 0F));
        if (plot.width() <= 0F || plot.height() <= 0F) {
            return;
        }

        if (drawGridBackground) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(240, 240, 240));
            canvas.drawRect(plot, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(1F));
        paint.setColor(Color.GRAY);
        canvas.drawRect(plot, paint);

        paint.setStyle(Paint.Style.FILL);
        for (YAxis axis : new YAxis[]{axisLeft, axisRight}) {
            if (!axis.isEnabled()) {
                continue;
            }
            paint.setColor(axis.getTextColor());
            boolean onLeft = axis.getAxisDependency() == YAxis.AxisDependency.LEFT;
            paint.setTextAlign(onLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = onLeft ? plot.left - dp(2F) : plot.right + dp(2F);
            for (int i = 0; i <= 4; i++) {
                float value = low + (high - low) * i / 4F;
                canvas.drawText(String.valueOf(Math.round(value)), x,
                        plot.bottom - plot.height() * i / 4F + textHeight / 3F, paint);
            }
        }
        if (xAxis.isEnabled()) {
            paint.setColor(xAxis.getTextColor());
            paint.setTextAlign(Paint.Align.CENTER);
            float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM
                    ? plot.bottom + textHeight + dp(2F) : plot.top - dp(4F);
            for (int i = 0; i <= 4; i++) {
                canvas.drawText(String.valueOf(Math.round(left + span * i / 4F)),
                        plot.left + plot.width() * i / 4F, y, paint);
            }
        }

        canvas.save();
        canvas.clipRect(plot);
        for (ILineDataSet set : data.getDataSets()) {
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = plot.left + (entry.getX() - left) / span * plot.width();
                float y = plot.bottom - (entry.getY() - low) / (high - low) * plot.height();
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.getLineWidth()));
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry entry = set.getEntryForIndex(i);
                float x = plot.left + (entry.getX() - left) / span * plot.width();
                float y = plot.bottom - (entry.getY() - low) / (high - low) * plot.height();
                paint.setColor(set.getCircleColor());
                canvas.drawCircle(x, y, dp(set.getCircleRadius()), paint);
                if (set.isDrawValuesEnabled()) {
                    paint.setColor(set.getValueTextColor());
                    paint.setTextSize(dp(set.getValueTextSize()));
                    canvas.drawText(String.valueOf(Math.round(entry.getY())), x, y - dp(6F), paint);
                    paint.setTextSize(textHeight);
                }
            }
        }
        canvas.restore();

        if (legend.isEnabled()) {
            float x = plot.left;
            float y = getHeight() - getPaddingBottom() - dp(4F);
            paint.setTextAlign(Paint.Align.LEFT);
            for (ILineDataSet set : data.getDataSets()) {
                paint.setColor(set.getColor());
                canvas.drawRect(x, y - textHeight * 0.8F, x + textHeight * 0.8F, y, paint);
                x += textHeight + dp(2F);
                paint.setColor(legend.getTextColor());
                String label = set.getLabel() == null ? "" : set.getLabel();
                canvas.drawText(label, x, y, paint);
                x += paint.measureText(label) + dp(10F);
            }
        }
    }
}
