// Stand-in for MPAndroidChart 3.x (com.github.mikephil.charting), which no registry here serves:
// a y axis of the chart, on the left or the right of the plot.
package com.github.mikephil.charting.components;

public class YAxis extends ComponentBase {
    public enum AxisDependency { LEFT, RIGHT }

    private final AxisDependency side;

    public YAxis(AxisDependency side) {
        this.side = side;
    }

    public AxisDependency getAxisDependency() {
        return side;
    }
}
